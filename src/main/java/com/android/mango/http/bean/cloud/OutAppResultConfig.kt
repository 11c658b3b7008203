/*
 * Read-only keyed, versioned cloud config; show, time, first and nums settings repeat under its_
 * and video_ prefixes.
 */
package com.android.mango.http.bean.cloud

data class OutAppResultConfig(
    val config: Config,
    val key: String,
    val ver: Int
) {
    /**
     * Each setting's constructor default is "0".
     */
    data class Config(
        val its_show: String?="0",
        val its_time: String? = "0",
        val its_first: String? = "0",
        val its_nums: String? = "0",
        val video_show: String? = "0",
        val video_time: String? = "0",
        val video_first: String? = "0",
        val video_nums: String? = "0",
    )
}
