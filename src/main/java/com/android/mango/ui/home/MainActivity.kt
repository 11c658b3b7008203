/*
 * Hosts the home screen as a two-tab pager, with a Wi-Fi home at index 0 and a battery home at
 * index 1, and routes notification taps to feature screens. At start it clears the first-launch
 * flag, handles the launching intent, starts the cleanup scan and the foreground notification
 * service. Each tab change recolours the status bar and may request a tab-switch ad, gated by
 * cloud config and timestamps. Each resume may schedule a one-time video ad load, and the back key
 * opens an in-layout exit overlay instead of closing the activity.
 */
package com.android.mango.ui.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.base.ui.TabBaseActivity
import app.ad.base.ActivityAdTask
import app.ad.callback.AdListener
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.cloud.CloudConfig
import app.guide.toast.GuideToast
import app.system.helper.StatusBarUtils
import app.system.helper.WifiPermissions
import app.clean.category.ScanEngine
import app.battery.home.BatteryHomeFragment
import app.home.wifi.WifiHomeFragment
import app.prefs.AppConfigStore
import app.prefs.PureModeStore
import app.prefs.ResetConfigStore
import app.feature.core.umeng.UmengEventManager
import com.android.mango.base.App
import com.android.mango.service.NotificationForegroundService
import com.android.mango.ui.activity.AceBoostActivity
import com.android.mango.ui.activity.NetSpeedTestActivity
import com.android.mango.ui.activity.PhoneCoolActivity
import com.android.mango.ui.activity.device.AceDeviceActivity
import com.android.mango.ui.fragment.tall.antivirus.DuckVirusActivity
import com.android.mango.ui.fragment.tall.funct.DuckRunActivity
import com.android.mango.ui.fragment.tall.funct.SweepYouActivity
import com.enjoy.wifi.king.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : TabBaseActivity() {

    /**
     * Starts at -1 so the first page callback only records the tab and does not count as a switch
     * that could trigger an ad.
     */
    private var currentTab = -1 // 用于记录当前tab
    private var adHolder: ActivityAdTask? = null
    private var adSkippedOnResume = false
    /**
     * Set before the first video ad request and not cleared here, so repeated resumes request that
     * ad at most once per activity instance.
     */
    private var mainVideoLoading = false
    private var paused = false
    /**
     * Latches after the first tab-switch ad request, so later tab changes skip loading even when
     * every other gate passes.
     */
    private var tabAdLoaded = false

    override fun getLayoutId() = R.layout.activity_main

    override fun getViewPagerId() = R.id.vp

    override fun getTabLayoutId() = R.id.tab_layout

    /**
     * Picks label and icon by fragment type; any fragment that is neither the battery nor the
     * Wi-Fi home gets the fallback resources.
     */
    override fun createTabView(tab: Fragment?): View {
        val view = LayoutInflater.from(this).inflate(R.layout.main_tablayout_item, null)
        val nameTv = view.findViewById<TextView>(R.id.tv_tab_name)
        val iconView = view.findViewById<ImageView>(R.id.tv_tab_icon)
        when {
            tab is BatteryHomeFragment -> {
                nameTv.text = resources.getString(R.string.battery)
                iconView.background = resources.getDrawable(R.drawable.main_tab_battery)
            }

            tab is WifiHomeFragment -> {
                nameTv.text = resources.getString(R.string.ace)
                iconView.background = resources.getDrawable(R.drawable.main_tab_spider)
            }

            else -> {
                nameTv.text = resources.getString(R.string.lsp)
                iconView.background = resources.getDrawable(R.drawable.main_tab_lsp)
            }
        }
        return view
    }

    /**
     * Runs with the page index from the base class and looks up the fragment at that index in the
     * list filled by populateFragments.
     */
    override fun onTabPageScrolled(position: Int) {
        super.onTabPageScrolled(position)
        // 更换状态栏颜色
        val tab = fragments[position]
        when {
            // 电池
            tab is BatteryHomeFragment -> {
                StatusBarUtils.setStatusBarColor(this, Color.parseColor("#1382FF"), false)
            }

            // wifi
            tab is WifiHomeFragment -> {
                StatusBarUtils.setStatusBarColor(this, Color.parseColor("#00A0FF"), true)
            }

            else -> {
                StatusBarUtils.setStatusBarColor(this, Color.parseColor("#000000"), false)
            }
        }
        // Only a change from a previously recorded tab counts, so staying on one page or the
        // initial -1 state never asks for an ad.
        if (currentTab != position && currentTab != -1) {
            // 切换tab时尝试展示广告
            showTabSwitchAd()
        }
        currentTab = position
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GuideToast.dismiss(this)
        // Clearing the flag on the first entry means later reads of isAppFirstStart return false
        // once this screen has opened.
        if (AppConfigStore.instance.isAppFirstStart) {
            // 标志重置
            AppConfigStore.instance.isAppFirstStart = false
        }
        // The launching intent goes through the same routing as onNewIntent, so a cold start from
        // a notification opens the target screen too.
        handleIntent(intent)
        UmengEventManager.instance.trackPageView("home", "")

        setPreloadState(true)
        setTabsEnabled(true)
        // 启动清理扫描引擎
        ScanEngine.instance.startScan(App.context)
        startService(Intent(this, NotificationForegroundService::class.java))
    }

    /**
     * Order sets the page indices: Wi-Fi home is 0 and battery home is 1, which the
     * notification_connect branch relies on when it selects item 0.
     */
    override fun populateFragments(fragments: MutableList<Fragment>?) {
        fragments?.add(WifiHomeFragment())
        fragments?.add(BatteryHomeFragment())

    }

    fun setPreloadState(preload: Boolean) {}
    fun setTabsEnabled(enabled: Boolean) {}

    /**
     * The listener overrides no callbacks, so this request's outcome is not acted on here.
     */
    private fun loadTabSwitchAd() {
        val slot = AdLoadSlot.Builder(this)
            .withScene("tab_switch")
            .build()

        AdCacheManager(App.context)
            .loadAd("118006", slot, object : AdListener {})
    }

    private fun loadMainVideoAd() {
        if (mainVideoLoading) {
            return
        }
        mainVideoLoading = true
        val slot = AdLoadSlot.Builder(this)
            .withScene("main_video")
            .build()

        AdCacheManager(App.context)
            .loadAd("118021", slot, object : AdListener {})
    }

    /**
     * Gates run in order and the first failing one returns: pure mode, Wi-Fi permission, the cloud
     * tab_ad_show switch, a grace period after install, a gap since the last tab ad, then the
     * one-time latch.
     */
    private fun showTabSwitchAd() {
        if (PureModeStore.instance.isPureMode) {
            return
        }
        if (!WifiPermissions.hasWifiPermission(App.context)) {
            return
        }
        val config = CloudConfig.instance.homeConfig?.config
        if (config?.tab_ad_show == "0") {
            return
        }
        // first is seconds after install; with first "60" and an install 30 seconds ago, 30000 ms
        // is below 60000 ms, so no ad. A missing config gives 0, which passes.
        val first = config?.first?.toLong() ?: 0L
        if (System.currentTimeMillis() - AppConfigStore.instance.appInstallTime < first * 1000L) {
            return
        }
        // time is the minimum gap in seconds since the stored tab-ad show time; both values are in
        // milliseconds once multiplied. Config strings must hold digits for toLong to parse.
        val time = config?.time?.toLong() ?: 0L
        if (System.currentTimeMillis() - ResetConfigStore.instance
                .getAdShowTime("tab_switch_ad") < time * 1000
        ) {
            return
        }
        if (tabAdLoaded) {
            return
        }
        // Set before loading so a fast second tab change cannot start another request.
        tabAdLoaded = true
        loadTabSwitchAd()
    }

    override fun onResume() {
        super.onResume()
        paused = false
        if (adSkippedOnResume) {
            return
        }
        val holder = adHolder
        // With no holder, the load is delayed 2000 ms on the main thread; mainVideoLoading stops
        // later resumes from loading again.
        if (holder == null) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(2000)
                loadMainVideoAd()
            }
        } else {
            holder.showAd(this)
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * super is not called, so back never finishes the activity directly; only the quit button in
     * the overlay does.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showExitDialog() {
        val mPopRoot = findViewById<View>(R.id.layout_bye_bye)
        // An already visible overlay returns early, so repeated back presses do not rebind the
        // buttons.
        if (mPopRoot.visibility == View.VISIBLE) {
            return
        }
        mPopRoot.visibility = View.VISIBLE
        // The empty listener consumes taps on the overlay background so they do not reach the
        // views beneath it.
        mPopRoot.setOnClickListener {
            // consume
        }
        // Stay hides the overlay and restores the preload state that was switched off when it
        // opened.
        findViewById<View>(R.id.tv_dialog_stay).setOnClickListener {
            mPopRoot.visibility = View.GONE
            setPreloadState(true)
        }
        findViewById<View>(R.id.tv_dialog_quit).setOnClickListener {
            finish()
        }

        setPreloadState(false)
    }

    /**
     * A null intent or missing extras become empty strings, which match no branch, so nothing
     * opens.
     */
    fun handleIntent(intent: Intent?) {
        val source = intent?.getStringExtra("page_source") ?: ""
        val target = intent?.getStringExtra("page_target") ?: ""
        val contact =
            "onNewIntent: 来源：$source" + " -- 目标：" + target
        // Every branch that opens a screen forwards page_source to it, and unknown targets are
        // ignored.
        when (target) {
            // 通知检测垃圾 -》垃圾扫描
            "notification_clean" -> {
                startActivity(Intent(this, SweepYouActivity::class.java).apply {
                    putExtra("page_source", source)
                })
            }
            // 通知检测网络 -》 网络wifi
            "notification_speed" -> {
                startActivity(Intent(this, AceBoostActivity::class.java).apply {
                    putExtra("page_source", source)
                })
            }
            // 通知检测病毒 -》病毒检测
            "notification_virus" -> {
                startActivity(Intent(this, DuckVirusActivity::class.java).apply {
                    putExtra("page_source", source)
                })
            }
            // 通知提速 -》手机加速
            "notification_phone_speed" -> {
                startActivity(Intent(this, DuckRunActivity::class.java).apply {
                    putExtra("page_source", source)
                })
            }
            // 通知冷却 ->手机散热
            "notification_phone_cool" -> {
                startActivity(Intent(this, PhoneCoolActivity::class.java).apply {
                    putExtra("page_source", source)
                })
            }
            // 监测网速->网速检测
            "notification_phone_test" -> {
                startActivity(Intent(this, NetSpeedTestActivity::class.java).apply {
                    putExtra("page_source", source)
                })
            }
            // wifi连接 -》切换到第一个tab
            "notification_connect" -> {
                // Selecting item 0 shows the Wi-Fi home page because it was added first.
                if (currentTab != 0) {
                    findViewById<ViewPager>(com.android.mango.R.id.vp).currentItem = 0
                }
            }
            // 设备检测
            "notification_phone_detect" -> {
                startActivity(Intent(this, AceDeviceActivity::class.java).apply {
                    putExtra("page_source", source)
                })
            }
        }

    }
}
