/*
 * Configures the phone-speed screen for BaseFunctionActivity. onCreate marks speed as used in
 * ResetConfigStore. onStart compares the stored speed time with the current time to set
 * recentlyChecked, and that flag picks the progress texts and decides whether ResultActivity gets
 * value 0. Before the result screen starts, a TaggedValue boost_nomal event is posted on EventBus
 * for any subscriber. The back key is ignored for the whole screen.
 */
package com.android.mango.ui.fragment.tall.funct

import org.greenrobot.eventbus.EventBus
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import app.ad.result.AdResultUtil
import app.feature.core.notify.TaggedValue
import app.feature.core.umeng.UmengEventManager
import app.prefs.ResetConfigStore
import app.system.helper.StatusBarUtils
import app.ui.function.ad.BaseFunctionActivity
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R

/**
 * 手机加速
 */
class DuckRunActivity : BaseFunctionActivity() {
    override fun getFunctionTitle(): String {
        return resources.getString(R.string.function_phone_speed)
    }

    override fun getFunctionDescription(): String {
        return resources.getString(R.string.function_phone_speed_describe)
    }

    /**
     * False until the first onStart, and read by getProgressTexts and onAdFlowReady.
     */
    private var recentlyChecked = false

    override fun getProgressTexts(): Pair<String, String> {
        return if (recentlyChecked) {
            Pair("\u624b\u673a\u901f\u5ea6\u5df2\u8fbe\u6700\u4f18", "\u5feb\u53bb\u4f53\u9a8c\u66f4\u591a\u529f\u80fd")
        } else {
            Pair("\u5185\u5b58\u5df2\u4f18\u5316", "\u624b\u673a\u5feb\u5982\u98de")
        }
    }

    override fun getAnimationFileName(): String = "fun_speed_lottie/data.json"
    override fun getProgressDuration(): Long = 5000L

    override fun initData() {
        StatusBarUtils.setStatusBar(this, Color.parseColor("#8B90FF"), true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the speed feature as used on every creation, whether or not the run reaches the
        // result screen.
        ResetConfigStore.instance.setUsed("speed", true)
    }

    override fun getAdSortList(): ArrayList<String> {
        return AdResultUtil().getPreList("speed")
    }

    /**
     * Example: with a stored speed time 10 minutes ago, the current time minus it is 600000, which
     * is at most 900000, so recentlyChecked is true. The same speed key also tags the page view.
     */
    override fun onStart() {
        super.onStart()
        UmengEventManager.instance
            .trackPageView("speed",intent?.getStringExtra("page_source") ?: "")
        // 15 分钟内已加速过则视为最优状态
        recentlyChecked = System.currentTimeMillis() - ResetConfigStore.instance.getTime("speed") <= 900000L
    }

    override fun onAdFlowReady() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type", "speed")
        // Unlike the battery screen, no desc is added when the check is not recent, so
        // ResultActivity then gets only the type.
        if (recentlyChecked) {
            intent.putExtra("value", 0L)
        }
        // Posted before the result screen starts. Both strings of the TaggedValue are boost_nomal.
        EventBus.getDefault().post(TaggedValue("boost_nomal","boost_nomal"))
        startActivity(intent)
        finish()
    }

    override fun getImageAssetsFolder(): String = "fun_speed_lottie/image"

    // 屏蔽返回键
    override fun onBackPressed() {
    }
}
