/*
 * Shows the device's battery details and keeps them current from battery broadcasts, then plays
 * preloaded ads on back presses before leaving. In onCreate, initView registers the receiver and
 * draws the first values from the sticky battery intent. processBackAdTypes then turns the launch
 * intent's "type" extra into an ordered key list and starts loading one ad per key into adMap.
 * Each back press runs showNextAd, which takes the next key, passes its ad to a show helper and
 * finishes the page once the keys or the loaded ads run out. onDestroy unregisters the receiver
 * and returns ads that were never shown to AdCacheManager.
 */
package com.android.mango.ui.result

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.BatteryManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.ui.BaseActivity
import app.ad.base.ActivityAdStarter
import app.ad.base.ActivityAdTask
import app.ad.base.AdBase
import app.ad.callback.AdListener
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.ad.result.AdResultUtil
import app.feature.core.umeng.UmengEventManager
import app.lib.core.system.BatteryHelper
import app.system.helper.StatusBarUtils
import com.android.mango.base.App
import com.android.mango.ui.activity.PhoneCoolActivity
import com.enjoy.wifi.king.R
import java.text.DecimalFormat

/**
 *@description 电池检测结果页面
 */

class BatteryInfoResultActivity : BaseActivity(), View.OnClickListener {
    /**
     * Default capacity in mAh, replaced in initView by BatteryHelper's reading; the displayed
     * current capacity is this value scaled by the level.
     */
    private var totalCapacity = 3600
    /**
     * Level from the last handled update; -1 matches no real level, so the first skipping update
     * still renders.
     */
    private var lastLevel = -1
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    // Only battery-changed broadcasts skip repeated levels; power connect and
                    // disconnect always refresh the plug state.
                    updateBattery(intent, true)
                }
                Intent.ACTION_POWER_CONNECTED -> updateBattery(intent, false)
                Intent.ACTION_POWER_DISCONNECTED -> updateBattery(intent, false)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_info_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        processBackAdTypes()
        UmengEventManager.instance.trackPageView("battery_detect_result", "battery_detect")
    }

    private fun initView() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        // registerReceiver returns the current sticky battery-changed intent, or null, which feeds
        // the first render before any live broadcast.
        val mBatteryIntent = App.app.registerReceiver(batteryReceiver, intentFilter)
        // toInt drops any fractional mAh.
        totalCapacity =
            BatteryHelper.getBatteryCapacity(App.context).toInt()

        findViewById<TextView>(R.id.tv_total_capacity).text = "$totalCapacity mAh"
        // Passing false forces the first render and sets lastLevel.
        updateBattery(mBatteryIntent, false)
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.btn_bottom_action).setOnClickListener(this)

        StatusBarUtils.setStatusBarColor(
            this,
            Color.parseColor("#1382FF"),
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver was registered on App.app, so it has to be removed here or it outlives this
        // page.
        App.app.unregisterReceiver(batteryReceiver)
        try {
            // Ads loaded but never shown are still in adMap; each goes back to the cache under the
            // same id it was loaded with, and any exception is swallowed so destruction completes.
            for ((adSort, backAd) in adMap) {
                if (adSort == "back_vid") {
                    AdCacheManager.cacheAds("118005", arrayListOf(backAd))
                }
                if (adSort == "back_ins") {
                    AdCacheManager.cacheAds("118002", arrayListOf(backAd))
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun updateBattery(mIntent: Intent?, skipSameLevel: Boolean) {
        // A null intent shows 100%, while an intent without the extra shows 0%.
        val level = mIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 100
        // Repeated battery broadcasts with an unchanged level are ignored
        if (skipSameLevel && level == lastLevel) {
            return
        }
        lastLevel = level

        val health: Int? = mIntent?.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        val plugged: Int? = mIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        // Any nonzero plug type counts as charging; with a null intent plugged is null, which also
        // compares unequal to 0.
        val charging = plugged != 0
        // A null intent falls back to 2800 mV.
        val voltage = mIntent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 2800
        val temperature = mIntent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0

        // A plug value of 0, null or unlisted falls to the not-connected label.
        val chargeState = when (plugged) {
            BatteryManager.BATTERY_PLUGGED_USB -> "USB充电"
            BatteryManager.BATTERY_PLUGGED_AC -> "充电器充电"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "无线充电"
            else -> "未连接"
        }

        // The good label stays for GOOD, UNKNOWN, null and any unlisted health code.
        var healthState = "健康"
        when (health) {
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> healthState = "电池过热"
            BatteryManager.BATTERY_HEALTH_COLD -> healthState = "电池过冷"
            BatteryManager.BATTERY_HEALTH_DEAD -> healthState = "电池损坏"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> healthState = "电压过高"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> healthState = "电池故障"
        }

        // Any code other than GOOD or UNKNOWN switches both images to the error art, including
        // null from a missing intent.
        if (health != BatteryManager.BATTERY_HEALTH_GOOD && health != BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            findViewById<ImageView>(R.id.bg_battery_state).setImageResource(R.mipmap.bg_battery_error)
            findViewById<ImageView>(R.id.icon_battery_state).setImageResource(R.mipmap.icon_battery_error)
        }

        findViewById<TextView>(R.id.tv_battery_state).text = healthState

        if (charging) {
            findViewById<TextView>(R.id.tv_top_charge_state).text = "正在充电"
        } else {
            findViewById<TextView>(R.id.tv_top_charge_state).text = "正在放电"
        }

        findViewById<TextView>(R.id.tv_battery_level).text = ("当前电量百分比 ${level}%")
        findViewById<TextView>(R.id.tv_battery_health).text = healthState

        // Example: 3600 mAh at level 45 gives 3600 * 0.45 = 1620 mAh.
        val cur = (totalCapacity * (level / 100f)).toInt()
        findViewById<TextView>(R.id.tv_cur_capacity).text = "$cur mAh"

        findViewById<TextView>(R.id.tv_charge_state).text = chargeState
        val df = DecimalFormat("0.00")
        // EXTRA_VOLTAGE is in millivolts, so 3850 becomes 3.85 and shows as "3.85V".
        val volts = voltage.toFloat() / 1000
        findViewById<TextView>(R.id.tv_battery_voltage).text = df.format(volts) + "V"
        // EXTRA_TEMPERATURE is in tenths of a degree, and integer division drops the fraction: 356
        // shows as "35 ℃".
        findViewById<TextView>(R.id.tv_battery_tem).text = "${temperature / 10} ℃"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_bottom_action -> {
                startActivity(Intent(this, PhoneCoolActivity::class.java))
                // Finishing here means back from the next page does not return to this result.
                finish()
            }
        }
    }


    /**
     * Ad keys in show order, consumed from the front by showNextAd.
     */
    private var adSortList: ArrayList<String>? = ArrayList()
    /**
     * Loaded ads keyed by ad key; filled asynchronously by the load callbacks and drained by
     * showNextAd or onDestroy.
     */
    private var adMap: HashMap<String, AdBase> = HashMap()
    private val tag = "BatteryInfoResult"

    private var insLoading = false
    /**
     * Each "back_vid" or "back_ins" key starts one load; other keys stay in the list but load
     * nothing.
     */
    private fun processBackAdTypes() {
        adSortList?.addAll(getBackListFromIntent(intent))
        adSortList?.forEach {
            if (it == "back_vid") {
                loadVideoAd()
            }
            if (it == "back_ins") {
                loadInsAd()
            }
        }
    }

    private fun loadVideoAd() {
        val request = AdLoadSlot.Builder(this)
            .withScene("result_out_video")
            .build()
        AdCacheManager(App.context)
            .loadAd("118005", request, object : AdListener {
                override fun onAdError(code: Int, msg: String?, requestId: String) {
                    super.onAdError(code, msg, requestId)
                }

                override fun onAdSuccess(ad: AdBase?, requestId: String) {
                    super.onAdSuccess(ad, requestId)
                    // Only a successful, non-null load adds an entry; errors leave the key without
                    // an ad.
                    ad?.let {
                        adMap["back_vid"] = it
                    }
                }
            })
    }

    private fun loadInsAd() {
        // Set while the load is in flight and cleared on both success and error.
        insLoading = true
        val request = AdLoadSlot.Builder(this)
            .withScene("result_out_its")
            .build()
        AdCacheManager(App.context)
            .loadAd("118002", request, object : AdListener {
                override fun onAdError(code: Int, msg: String?, requestId: String) {
                    super.onAdError(code, msg, requestId)
                    insLoading = false
                }

                override fun onAdSuccess(ad: AdBase?, requestId: String) {
                    super.onAdSuccess(ad, requestId)
                    insLoading = false
                    ad?.let {
                        adMap["back_ins"] = it
                    }
                }
            })
    }

    private fun getBackListFromIntent(mIntent: Intent): ArrayList<String> {
        val adType = mIntent.getStringExtra("type") ?: ""
        // The launch intent's "type" extra selects the key list through AdResultUtil.
        return AdResultUtil().getBackList(adType)
    }

    private fun showNextAd() {
        try {
            // canShowNext blocks re-entry until the current key has been handled.
            if (!canShowNext) {
                return
            }
            canShowNext = false
            val message = "showAdBySort: 当前 adSort:$adSortList   hashMapAds:$adMap"
            // Example: keys [back_vid, back_ins] with only the video loaded; the first back press
            // shows the video and empties adMap, and the second finishes the page.
            if (adSortList?.isEmpty() == true || adMap.isEmpty()) {
                finish()
                return
            }
            // The key is removed even if its ad never loaded; the show helper then gets null.
            val currAdKey = adSortList?.removeAt(0)
            when (currAdKey) {
                "back_vid" -> {
                    showAdItem(adMap[currAdKey])
                    adMap.remove(currAdKey)
                    canShowNext = true
                }
                "back_ins" -> {
                    showInsAd(adMap[currAdKey])
                    adMap.remove(currAdKey)
                    canShowNext = true
                }
            }
        } catch (e: Exception) {
            // Any failure while showing ends the page instead of leaving it stuck.
            finish()
        }
    }

    private var canShowNext = true
    private fun showInsAd(ad: AdBase?): Boolean {
        return false
    }

    /**
     * Returns false only for null; ActivityAdTask ads are shown, ActivityAdStarter ads are
     * started, and any other type still returns true.
     */
    private fun showAdItem(ad: AdBase?): Boolean {
        if (ad == null) {
            return false
        }
        if (ad is ActivityAdTask) {
            ad.showAd(this)
        } else if (ad is ActivityAdStarter) {
            ad.startAd(this)
        }
        return true
    }

    /**
     * super is not called, so the page closes only through finish in showNextAd.
     */
    override fun onBackPressed() {
        showNextAd()
    }

}
