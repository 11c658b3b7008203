/*
 * Configures the camera-detection screen for BaseFunctionActivity, with a status-bar colour that
 * differs from the sibling screens. Its description is built at call time from the current Wi-Fi
 * SSID, while the progress texts are fixed. When the ad flow is ready, it opens ResultActivity
 * with type camera and value 0L and finishes.
 */
package com.android.mango.ui.fragment.tall.funct

import android.content.Intent
import android.graphics.Color
import app.ad.result.AdResultUtil
import app.system.helper.StatusBarUtils
import app.ui.function.ad.BaseFunctionActivity
import com.android.mango.ui.result.ResultActivity
import com.android.mango.utils.WifiUtils
import com.enjoy.wifi.king.R

class DuckSeeActivity : BaseFunctionActivity() {

    override fun getFunctionTitle(): String {
        return resources.getString(R.string.duck_see_title)
    }

    override fun getFunctionDescription(): String {
        val wifiInfo = WifiUtils.getCurrentWifi(this)
        val ssid = wifiInfo.ssid
        // Android commonly reports an SSID wrapped in double quotes, so every quote character is
        // stripped. For example, "Home" in quotes becomes Home.
        val currentSsid = ssid.replace("\"", "")
        return "\u5f53\u524d\u8fde\u63a5\u7f51\u7edc:$currentSsid"
    }

    override fun getProgressTexts(): Pair<String, String> {
        return Pair("\u68c0\u6d4b\u5b8c\u6210", "\u5f53\u524d\u7f51\u7edc\u4e2d\u6682\u672a\u53d1\u73b0\u6444\u50cf\u5934")
    }

    override fun getAnimationFileName(): String = "fun_carmer_lottie/lottie_anim_camera_detect.json"
    override fun getProgressDuration(): Long = 5000L

    override fun initData() {
        StatusBarUtils.setStatusBar(this, Color.parseColor("#3884FB"), true)
    }

    override fun getAdSortList(): ArrayList<String> {
        return AdResultUtil().getPreList("camera")
    }

    override fun onAdFlowReady() {
        //这里启动一个页面
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type", "camera")
        intent.putExtra("value", 0L)
        startActivity(intent)
        finish()
    }

    override fun getImageAssetsFolder(): String ="fun_carmer_lottie/image"
}
