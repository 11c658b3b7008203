/*
 * Wraps home-screen settings together with a key and version number.
 */
package com.android.mango.http.bean.cloud

data class HomeConfig(
    val config: Config,
    val key: String,
    val ver: Int
) {
    /**
     * All seven settings are nullable strings that fall back to "0" when not passed to the
     * constructor.
     */
    data class Config(
        val tab_ad_show: String? = "0",
        val feed_tab: String? = "0",
        val video_tab: String? = "0",
        val time: String? = "0",
        val first: String? = "0",
        val ad_close: String? = "0",
        val free_connect: String? = "0"
    )
}
