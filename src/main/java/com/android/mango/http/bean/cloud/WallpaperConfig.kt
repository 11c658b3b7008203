/*
 * Holds a keyed, versioned config with nested settings; every property is a val, so instances
 * cannot be changed after construction.
 */
package com.android.mango.http.bean.cloud

data class WallpaperConfig(
    val config: Config,
    val key: String,
    val ver: Int
) {
    /**
     * Settings are nullable strings, and all default to "0" except right_top.
     */
    data class Config(
        val show: String?= "0",
        val wallpaper_icon: String?= "0",
        val nums: String?= "0",
        val right_top: String?= "",
        val guide: String?= "0",
        val out: String?= "0"
    )
}
