/*
 * Immutable record of one event name, its string parameters and its ts value.
 */
package com.android.mango.http.bean.track

data class CacheTrackBean(
    val event: String,
    val event_param: Map<String, String>,
    val ts: Long
)
