/*
 * Pairs a nullable keyword list with a key and version number.
 */
package com.android.mango.http.bean.cloud

data class CompetKeyConfig(
    var config: Config,
    var key: String,
    var ver: Int
) {
    data class Config(
        var keyword: List<String>?
    )
}
