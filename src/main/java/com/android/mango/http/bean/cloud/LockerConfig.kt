/*
 * Describes a keyed, versioned cloud config whose nested settings are all nullable strings.
 */
package com.android.mango.http.bean.cloud

data class LockerConfig(
    var config: Config,
    var key: String,
    var ver: Int
) {
    /**
     * Constructor defaults are "0", except clean ("1"), feed_id and the empty screenon.
     */
    data class Config(
        var show: String?="0",
        var is_feed: String? ="0",
        var time: String?="0",
        val clean: String? = "1",
        var nums: String? = "0",
        var setting_ad:String?="0",
        var is_template: String?="0",
        var feed_id: String? = "1022",
        var first:String?="0",
        var timing_ad:String?="0",
        var timing_ad_nums:String?="0",
        var screenon :String? ="",
        var locker_card_ad:String?="0"
    )
}
