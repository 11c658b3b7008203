package com.android.mango.http.bean.umeng

/**
 * An analytics event waiting to be sent (the element type of UmengEventManager.pendingEvents).
 */
class UmengEventBean
