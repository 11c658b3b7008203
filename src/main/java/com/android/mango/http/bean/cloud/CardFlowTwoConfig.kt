/*
 * Holds a keyed configuration as nested immutable data classes, where Config groups five sections
 * and each section keeps its settings as strings. Only unlock is a required section; the other
 * four may be null and need checking before use.
 */
package com.android.mango.http.bean.cloud

data class CardFlowTwoConfig(
    val config: Config,
    val key: String
){
    data class Config(
        val life_news: LifeNews?,
        val locker: Locker?,
        val time_card_out: TimeCardOut?,
        val touch_card_out: TouchCardOut?,
        val unlock: Unlock
    )

    /**
     * Only time is non-null here; first and show may be absent.
     */
    data class LifeNews(
        val first: String?,
        val show: String?,
        val time: String
    )

    /**
     * Every field is a nullable string except timing.
     */
    data class Locker(
        val ad: String?,
        val first: String?,
        val interval: String?,
        val show: String?,
        val style: String?,
        val clean: String?,
        val exposure: String?,
        val repeat: String?,
        val timing: String
    )

    /**
     * Has the same thirteen fields and types as TouchCardOut; x_delay is the only non-null one.
     */
    data class TimeCardOut(
        val countdown: String?,
        val exit_ad: String?,
        val first: String?,
        val flush_ad: String?,
        val flush_ad_nums: String?,
        val native_ad: String?,
        val nums: String?,
        val show: String?,
        val style: String?,
        val time: String?,
        val x_delay: String,
        val x_show: String?,
        val countdown_show: String?
    )

    data class TouchCardOut(
        val countdown: String?,
        val exit_ad: String?,
        val first: String?,
        val flush_ad: String?,
        val flush_ad_nums: String?,
        val native_ad: String?,
        val nums: String?,
        val show: String?,
        val style: String?,
        val time: String?,
        val x_delay: String,
        val x_show: String?,
        val countdown_show: String?
    )

    /**
     * Matches LifeNews field for field, with only time required.
     */
    data class Unlock(
        val first: String?,
        val show: String?,
        val time: String
    )

}
