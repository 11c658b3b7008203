/*
 * Configures the virus-scan screen for BaseFunctionActivity with fixed texts, a fixed 5000 ms
 * duration and the virus Lottie assets. Unlike the battery and speed screens it keeps no state, so
 * every run ends the same way. When the base class reports the ad flow ready, it opens
 * ResultActivity with type virus and value 0L, then closes itself.
 */
package com.android.mango.ui.fragment.tall.funct

import android.content.Intent
import android.graphics.Color
import app.ad.result.AdResultUtil
import app.system.helper.StatusBarUtils
import app.ui.function.ad.BaseFunctionActivity
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R

class DuckCovinActivity : BaseFunctionActivity() {
    override fun getFunctionTitle(): String {
        return resources.getString(R.string.function_virus)
    }

    override fun getFunctionDescription(): String {
        return resources.getString(R.string.function_virus_describe)
    }

    override fun getProgressTexts(): Pair<String, String> {
        return Pair("\u624b\u673a\u4fdd\u62a4\u4e2d", "\u624b\u673a\u5df2\u5904\u4e8e\u5b89\u5168\u72b6\u6001")
    }

    override fun getAnimationFileName(): String = "fun_virus_lottie/data.json"

    override fun getProgressDuration(): Long = 5000L

    override fun initData() {
        StatusBarUtils.setStatusBar(this, Color.parseColor("#8B90FF"), true)
    }

    override fun getAdSortList(): ArrayList<String> {
        return AdResultUtil().getPreList("virus")
    }

    override fun onAdFlowReady() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type", "virus")
        // Value is always 0L here, and no desc extra is ever added.
        intent.putExtra("value", 0L)
        startActivity(intent)
        finish()
    }

    override fun getImageAssetsFolder(): String ="fun_virus_lottie/image"
}
