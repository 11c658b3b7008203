/*
 * Pairs a key and an integer version with nested string settings.
 */
package com.android.mango.http.bean.cloud

data class VideoTabAdConfig(
    var config: Config,
    var key: String,
    var ver: Int
) {
    /**
     * Each setting defaults to "0" and may be null.
     */
    data class Config(
        var show: String?= "0",
        var interval: String?= "0",
        var time: String?= "0",
        var nums: String?= "0",
        var first: String?= "0"
    )
}
