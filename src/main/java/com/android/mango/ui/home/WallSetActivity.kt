/*
 * Lets the user preview a dark or light version of a wallpaper guide screen, then sends them into
 * the system live wallpaper flow and reports whether a live wallpaper ended up set. A tap on
 * either use button or the close icon starts the flow, first through a wallpaper watcher and
 * otherwise through a settings request with code 20000. Each successful start sets awaitingReturn,
 * stamps lastClickTime, shows a guide toast and logs a "show" event. On the next qualifying
 * onResume the result is checked once, success is logged and posted as a sticky event, and the
 * screen leaves through onBackPressed. onActivityResult logs and posts the same success for
 * request 20000 without leaving the screen.
 */
package com.android.mango.ui.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.ui.BaseActivity
import app.guide.toast.GuideToast
import app.feature.core.notify.TaggedValue
import app.prefs.AppConfigStore
import app.system.helper.SettingsHelper
import app.system.helper.StatusBarUtils
import app.feature.core.umeng.UmengEventManager
import com.enjoy.wifi.king.R
import org.greenrobot.eventbus.EventBus

class WallSetActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_wall_set
    }

    /**
     * 记录进入设置页时间，用于防止结果误回调
     */
    private var lastClickTime: Long = 0

    /**
     * Set to true once onResume has handled a return and never reset here, so the return branch
     * runs at most once for each instance.
     */
    private var resultHandled: Boolean = false

    /**
     * True only after a launch call in onClick succeeds, so the resume that follows onCreate does
     * nothing.
     */
    private var awaitingReturn: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts with the black status bar, the same call the dark card applies, so the screen
        // opens in its dark look.
        StatusBarUtils.setStatusBar(this, Color.parseColor("#000000"), false)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // 如果刚刚进设置，很快就触发 onResume，说明结果可能误触发，忽略
        if (lastClickTime != 0L && System.currentTimeMillis() - lastClickTime < 250) {
            // Example: launch at t=1000 and resume at t=1200 gives 200 < 250, so this returns with
            // both flags untouched and a later resume still handles the return.
            return
        }
        // Both flags are cleared before the wallpaper check, so a failed set is not retried on
        // later resumes.
        if (awaitingReturn && !resultHandled) {
            GuideToast.dismiss(this)
            resultHandled = true
            awaitingReturn = false
            if (SettingsHelper.isLiveWallpaperSet(this)) {
                // 用户回到应用且壁纸已设置上 -> 成功
                val firstStart = AppConfigStore.instance.isAppFirstStart()
                // First-start users log two success events, one of them under new_install;
                // everyone else logs one.
                if (firstStart) {
                    UmengEventManager.instance
                        .trackEventPairs("wallpaper", Pair("set", "newuser_guide"))
                    UmengEventManager.instance
                        .trackEventPairs("new_install", Pair("wallpaper", "succ"))
                } else {
                    UmengEventManager.instance.trackEventPairs("wallpaper", Pair("set", "app_open_guide"))
                }
                // Sticky, so an EventBus subscriber that registers after this post still receives
                // the last TaggedValue.
                EventBus.getDefault().postSticky(TaggedValue("set_wallpaper_success", "set_wallpaper_success"))
            }
            // Runs whether or not the wallpaper was set, so every handled return leaves for
            // MainActivity.
            onBackPressed()
        }
    }

    /**
     * Only these five views are routed to onClick; the titles and subtitles are only recolored
     * there.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.iv_wall_set_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wall_set_use_low_cost).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wall_set_use_normal_cost).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.view_wall_set_black).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.view_wall_set_white).setOnClickListener(this)
    }

    /**
     * Called right after a successful launch, so onResume's 250 ms window is measured from that
     * moment.
     */
    private fun setLastClickTime() {
        lastClickTime = System.currentTimeMillis()
    }

    /**
     * super is not called: back, the failed-launch path and a handled return all open MainActivity
     * and then finish this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this@WallSetActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Dark theme: black background, white title, dark close icon, selection frame on the
            // black card, and the white card's frame removed.
            R.id.view_wall_set_black -> {
                StatusBarUtils.setStatusBar(this, Color.parseColor("#000000"), false)
                findViewById<ConstraintLayout>(R.id.view_wall_set_bg).background =
                    resources.getDrawable(R.color.black)
                findViewById<TextView>(R.id.tv_wall_set_title).setTextColor(resources.getColor(R.color.white))
                findViewById<ImageView>(R.id.iv_wall_set_close).background =
                    resources.getDrawable(R.mipmap.bg_wall_set_close)
                findViewById<ConstraintLayout>(R.id.view_wall_set_black).background =
                    resources.getDrawable(R.drawable.bg_wall_set_select)
                findViewById<ConstraintLayout>(R.id.view_wall_set_white).background = null

                findViewById<TextView>(R.id.tv_wall_set_low_title)
                    .setTextColor(resources.getColor(R.color.color_1083F9))
                findViewById<TextView>(R.id.tv_wall_set_low_sub_title)
                    .setTextColor(resources.getColor(R.color.color_CCFFFFFF))
                findViewById<TextView>(R.id.tv_wall_set_normal_title)
                    .setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.tv_wall_set_normal_sub_title)
                    .setTextColor(resources.getColor(R.color.color_CCFFFFFF))
                findViewById<TextView>(R.id.tv_wall_set_low_sub_tips)
                    .setTextColor(resources.getColor(R.color.color_CCFFFFFF))
                findViewById<TextView>(R.id.tv_wall_set_use_low_cost)
                    .setTextColor(resources.getColor(R.color.white))
            }

            // Light theme mirrors the dark branch: the status bar flag turns true, the frame moves
            // to the white card and the texts switch to grey shades.
            R.id.view_wall_set_white -> {
                StatusBarUtils.setStatusBar(this, Color.parseColor("#FFFFFF"), true)
                findViewById<ConstraintLayout>(R.id.view_wall_set_bg).background =
                    resources.getDrawable(R.color.white)
                findViewById<TextView>(R.id.tv_wall_set_title)
                    .setTextColor(resources.getColor(R.color.color_333333))
                findViewById<ImageView>(R.id.iv_wall_set_close)
                    .background = resources.getDrawable(R.mipmap.bg_wall_set_close_white)
                findViewById<ConstraintLayout>(R.id.view_wall_set_black).background = null
                findViewById<ConstraintLayout>(R.id.view_wall_set_white).background =
                    resources.getDrawable(R.drawable.bg_wall_set_select)

                findViewById<TextView>(R.id.tv_wall_set_low_title)
                    .setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.tv_wall_set_low_sub_title)
                    .setTextColor(resources.getColor(R.color.color_1083F9))
                findViewById<TextView>(R.id.tv_wall_set_normal_title)
                    .setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.tv_wall_set_normal_sub_title)
                    .setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.tv_wall_set_low_sub_tips)
                    .setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.tv_wall_set_use_low_cost)
                    .setTextColor(resources.getColor(R.color.color_999999))
            }

            // The close icon shares this branch, so closing also tries to start the wallpaper flow
            // before it would ever exit.
            R.id.tv_wall_set_use_low_cost,
            R.id.iv_wall_set_close,
            R.id.tv_wall_set_use_normal_cost -> {
                val context = this@WallSetActivity
                // The watcher is tried first; only when it returns false is the settings request
                // tried, and only when both fail does the screen exit.
                if (SettingsHelper.startWallpaperWatcher(context, MainActivity::class.java)) {
                    GuideToast.repeat(context)
                    setLastClickTime()
                    awaitingReturn = true
                    val isFirstStart = AppConfigStore.instance.isAppFirstStart()
                    if (isFirstStart) {
                        UmengEventManager.instance
                            .trackEventPairs("wallpaper", Pair("show", "newuser_guide"))
                        UmengEventManager.instance
                            .trackEventPairs("new_install", Pair("wallpaper", "show"))
                    } else {
                        UmengEventManager.instance.trackEventPairs("wallpaper", Pair("show", "app_open_guide"))
                    }
                } else if (SettingsHelper.requestWallpaperSetting(context, 20000)) {
                    GuideToast.repeat(context)
                    // The flag and the time stamp are set in the other order here, but both are
                    // set before any resume can read them.
                    awaitingReturn = true
                    setLastClickTime()
                    val isFirstStart = AppConfigStore.instance.isAppFirstStart()
                    if (isFirstStart) {
                        UmengEventManager.instance
                            .trackEventPairs("wallpaper", Pair("show", "newuser_guide"))
                        UmengEventManager.instance
                            .trackEventPairs("new_install", Pair("wallpaper", "show"))
                    } else {
                        UmengEventManager.instance.trackEventPairs("wallpaper", Pair("show", "app_open_guide"))
                    }
                } else {
                    // Nothing was launched, so no return is awaited and the screen leaves
                    // immediately.
                    onBackPressed()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; success is judged only by whether a live wallpaper is now
        // set. resultHandled is neither read nor set here, and the screen does not finish.
        if (requestCode == 20000 && SettingsHelper.isLiveWallpaperSet(this)) {
            val isFirstStart = AppConfigStore.instance.isAppFirstStart()
            if (isFirstStart) {
                UmengEventManager.instance
                    .trackEventPairs("wallpaper", Pair("set", "newuser_guide"))
                UmengEventManager.instance
                    .trackEventPairs("new_install", Pair("wallpaper", "succ"))
            } else {
                UmengEventManager.instance.trackEventPairs("wallpaper", Pair("set", "app_open_guide"))
            }
            EventBus.getDefault().postSticky(TaggedValue("set_wallpaper_success", "set_wallpaper_success"))
        }
    }

    companion object
}
