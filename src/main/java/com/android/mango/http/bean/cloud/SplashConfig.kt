/*
 * Holds a keyed, versioned config that wraps a nested set of nullable string settings.
 */
package com.android.mango.http.bean.cloud

data class SplashConfig(
    var `config`: Config,
    var key: String,
    var ver: Int
) {

    /**
     * Defaults differ by setting: show is "1", flush_time is "10", and the rest are "0".
     */
    data class Config(
        var show: String?= "1",
        var newuser: String?= "0",
        var only_hot: String?= "0",
        var download_popup: String?= "0",
        var flush_time: String?= "10"
    )
}
