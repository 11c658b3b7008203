/*
 * Configures a battery-detection screen for BaseFunctionActivity. Its title and description are
 * inline strings rather than resources, and the second progress text is empty. Once the ad flow is
 * ready, it hands off to BatteryInfoResultActivity instead of ResultActivity and finishes. Ad
 * ordering and page-view tracking both use the battery_detect key.
 */
package com.android.mango.ui.fragment.tall.funct

import android.content.Intent
import android.graphics.Color
import app.ad.result.AdResultUtil
import app.feature.core.umeng.UmengEventManager
import app.system.helper.StatusBarUtils
import app.ui.function.ad.BaseFunctionActivity
import com.android.mango.ui.result.BatteryInfoResultActivity

class DuckDectecActivity : BaseFunctionActivity() {
    override fun getFunctionTitle(): String {
        return "\u7535\u6c60\u68c0\u6d4b"
    }

    override fun getFunctionDescription(): String {
        return "\u7535\u6c60\u68c0\u6d4b\u4e2d..."
    }

    override fun getProgressTexts(): Pair<String, String> {
        return Pair("\u68c0\u6d4b\u5b8c\u6210", "")
    }

    override fun getAnimationFileName(): String = "fun_battery_c_lottie/data.json"
    override fun getProgressDuration(): Long = 5000L

    override fun initData() {
        StatusBarUtils.setStatusBar(this, Color.parseColor("#8C91FF"), true)
    }

    override fun getAdSortList(): ArrayList<String> {
        return AdResultUtil().getPreList("battery_detect")
    }

    override fun onStart() {
        super.onStart()
        UmengEventManager.instance
            .trackPageView("battery_detect",intent?.getStringExtra("page_source") ?: "")
    }

    override fun onAdFlowReady() {
        //这里启动一个页面
        val intent = Intent(this, BatteryInfoResultActivity::class.java)
        // The extras are type camera and value 0L, the same pair that DuckSeeActivity sends to
        // ResultActivity.
        intent.putExtra("type", "camera")
        intent.putExtra("value", 0L)
        startActivity(intent)
        finish()
    }

    override fun getImageAssetsFolder(): String ="fun_battery_c_lottie/images"
}
