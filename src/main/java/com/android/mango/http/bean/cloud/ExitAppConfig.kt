/*
 * Wraps exit-related settings together with a key and version number.
 */
package com.android.mango.http.bean.cloud

data class ExitAppConfig(
    val config: Config,
    val key: String,
    val ver: Int
) {
    /**
     * Every setting is a nullable string that falls back to "0" when not passed to the
     * constructor.
     */
    data class Config(
        val show: String? = "0",
        val is_home_show: String? = "0",
        val nums: String? = "0",
        val time: String? = "0",
        val home_wait: String? = "0",
        val first: String? = "0"
    )
}
