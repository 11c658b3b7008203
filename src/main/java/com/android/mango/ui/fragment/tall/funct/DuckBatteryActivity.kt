/*
 * Runs the battery-saving screen within the flow driven by BaseFunctionActivity, which pulls
 * texts, timing, animation assets and ad ordering from these overrides and calls onAdFlowReady at
 * the end. onStart sets recentlyChecked from the last stored battery time, and that flag then
 * selects both the progress texts and the extras sent to ResultActivity. The random killedAppCount
 * is chosen in getProgressTexts and reused in the result description, so the two match only when
 * getProgressTexts runs before onAdFlowReady.
 */
package com.android.mango.ui.fragment.tall.funct

import android.content.Intent
import android.graphics.Color
import app.ad.result.AdResultUtil
import app.feature.core.umeng.UmengEventManager
import app.prefs.ResetConfigStore
import app.system.helper.StatusBarUtils
import app.ui.function.ad.BaseFunctionActivity
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R
import kotlin.random.Random

class DuckBatteryActivity : BaseFunctionActivity() {
    /** 本次清理数量 */
    private var killedAppCount = 0

    /**
     * Recomputed on every onStart and stays false until the first one.
     */
    private var recentlyChecked = false

    override fun getProgressDuration(): Long {
        // A fresh random duration from 5000 to 8000 ms inclusive on each call.
        return (5000L..8000L).random(Random)
    }

    override fun getFunctionTitle(): String {
        return resources.getString(R.string.function_battery)
    }

    override fun getFunctionDescription(): String {
        return resources.getString(R.string.function_battery_describe)
    }

    override fun getProgressTexts(): Pair<String, String> {
        return if (recentlyChecked) {
            Pair("\u7701\u7535\u4fdd\u62a4\u4e2d", "\u624b\u673a\u5df2\u5904\u4e8e\u6700\u4f73\u72b6\u6001")
        } else {
            // The upper bound of nextInt is exclusive, so the count runs from 5 to 14.
            killedAppCount = Random.nextInt(5, 15)
            Pair("\u7701\u7535\u4fdd\u62a4\u4e2d", "\u5df2\u5173\u95ed${killedAppCount}\u4e2a\u540e\u53f0\u8017\u7535\u5e94\u7528")
        }
    }

    override fun getAnimationFileName(): String = "fun_battery_lottie/data.json"
    override fun getImageAssetsFolder(): String ="fun_battery_lottie/image"


    override fun initData() {
        StatusBarUtils.setStatusBar(this, Color.parseColor("#8B90FF"), true)
    }

    override fun getAdSortList(): ArrayList<String> {
        return AdResultUtil().getPreList("battery")
    }

    /**
     * Example: if the stored battery time is 600000 ms ago, the difference is at most 900000 and
     * recentlyChecked becomes true. At 900001 ms it becomes false.
     */
    override fun onStart() {
        super.onStart()
        // Logs a battery page view tagged with the caller's page_source extra, or with an empty
        // string when that extra is absent.
        UmengEventManager.instance
            .trackPageView("battery",intent?.getStringExtra("page_source") ?: "")
        // 15 分钟内已优化过则视为最佳状态
        recentlyChecked = System.currentTimeMillis() - ResetConfigStore.instance.getTime("battery") <= 900000L
    }
    override fun onAdFlowReady() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type", "battery")
        // Only the recent case sends value 0. Otherwise the desc carries the same killedAppCount
        // shown during progress.
        if (recentlyChecked) {
            intent.putExtra("value", 0L)
        }
        if (!recentlyChecked) {
            intent.putExtra("desc", "\u5df2\u5173\u95ed${killedAppCount}\u4e2a\u540e\u53f0\u8017\u7535\u5e94\u7528")
        }
        startActivity(intent)
        // Finishing here leaves the result screen in this screen's place on the back stack.
        finish()
    }
}
