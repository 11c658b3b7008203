/*
 * Models a keyed, versioned settings payload whose Config holds string flags plus six feature
 * groups sharing the Common shape.
 */
package com.android.mango.http.bean.cloud

class OutAppWindowConfig(
    val config: Config,
    val key: String,
    val ver: Int
) {
    /**
     * Each default applies only when its argument is omitted; an explicit null stays null.
     * auto_card_order and the six Common groups have no default, so direct construction must pass
     * them.
     */
    data class Config(
        val countdown: String? = "0",
        val x_delay: String? = "0",
        val clean: String? = "1",
        val later_splash: String? = "0",
        val resultad_show: String? = "0",
        val cardad_show: String? = "0",
        val install_open_splash: String? = "0",
        val result_auto_close: String? = "0",
        val time: String? = "0",
        val exit_no_card_time: String? = "0",
        val style: String? = "0",
        val anim_behind_ad_show: String? = "0",
        val anim_banner_ad_show: String? = "0",
        val output_show: String? = "0",
        val out_fullresultad_show: String? = "0",
        val auto_card_order: String?,
        val auto_windows: Common?,
        val charge: Common?,
        val install_uninstall: Common?,
        val wifi: Common?,
        val battery: Common?,
        val unlock_feed: Common?
    )

    /**
     * All five fields default to "0" when omitted.
     */
    data class Common(
        val show: String? = "0",
        val nums: String? = "0",
        val first: String? = "0",
        val time: String? = "0",
        val is_inapp: String? = "0"
    )
}
