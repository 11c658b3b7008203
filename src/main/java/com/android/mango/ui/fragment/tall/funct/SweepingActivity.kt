/*
 * Runs the cleaning animation screen that follows the scan results, then opens the clean result
 * page. BaseFunctionActivity drives it through these overrides: animation asset paths, title,
 * description, progress duration and texts, ad ordering, and onAdFlowReady. isRecentlyCleaned is
 * set in onStart and decides whether the progress texts and the result value report the junk_size
 * extra or an already-clean state.
 */
package com.android.mango.ui.fragment.tall.funct

import android.content.Intent
import android.graphics.Color
import app.ad.result.AdResultUtil
import app.feature.core.notify.TaggedValue
import app.prefs.ResetConfigStore
import app.system.helper.FormatUtils
import app.system.helper.StatusBarUtils
import app.ui.function.ad.BaseFunctionActivity
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R
import org.greenrobot.eventbus.EventBus

class SweepingActivity : BaseFunctionActivity() {
    var isRecentlyCleaned = false

    override fun getAnimationFileName(): String {
        return "fun_clean_lottie/data.json"
    }

    override fun getImageAssetsFolder(): String {
        return "fun_clean_lottie/image"
    }

    override fun getFunctionTitle(): String {
        return resources.getString(R.string.function_clean)
    }

    override fun getFunctionDescription(): String {
        return resources.getString(R.string.function_clean_describe)
    }

    override fun getProgressDuration(): Long {
        return 4500
    }

    override fun initData() {
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#000000"), false)
    }

    override fun onBackPressed() {
        // The back key is ignored unless the caller passed can_exit true. The no-junk path passes
        // false.
        if (intent.getBooleanExtra("can_exit", false)) {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // True when the time stored under "clean" is at most 15 minutes (900000 ms) ago. For
        // example, a time 10 minutes ago gives 600000 ≤ 900000, so the result is true.
        isRecentlyCleaned = 15 * 60 * 1000 >= System.currentTimeMillis() - ResetConfigStore.instance.getTime("clean")
    }

    override fun getProgressTexts(): Pair<String, String> {
        if (isRecentlyCleaned) {
            return Pair("手机很干净", "快去体验更多功能")
        } else {
            // Formats the junk_size extra, which is 0 when absent.
            return Pair(FormatUtils.INSTANCE.formatSize(intent.getLongExtra("junk_size", 0)) + "已清理", "每天清理2次，释放手机空间")
        }
    }

    override fun onAdFlowReady() {
        // Posted sticky, so a subscriber that registers later still gets the clean_complete event.
        EventBus.getDefault().postSticky(TaggedValue("clean_complete", "clean_complete"))
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type", "clean")
        if (isRecentlyCleaned) {
            // A recent clean reports 0 whatever junk_size was passed.
            intent.putExtra("value", 0L)
        } else {
            intent.putExtra("value", this.intent.getLongExtra("junk_size", 0L))
        }
        startActivity(intent)
        finish()
    }

    override fun getAdSortList(): ArrayList<String> {
        return AdResultUtil().getPreList("clean")
    }
}
