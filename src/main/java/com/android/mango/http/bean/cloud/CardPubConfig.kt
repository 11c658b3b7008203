/*
 * Holds four nullable string settings; none has a default value.
 */
package com.android.mango.http.bean.cloud

data class CardPubConfig(
    val show: String?,
    val first: String?,
    val nums: String?,
    val time: String?
)
