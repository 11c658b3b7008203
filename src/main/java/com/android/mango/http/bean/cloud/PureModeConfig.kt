/*
 * Wraps a single mutable flag, active, that can be changed after construction.
 */
package com.android.mango.http.bean.cloud

data class PureModeConfig(
    var active: Boolean
)
