/*
 * Tries to join the Wi-Fi network passed in as the "wifi" ScanResult extra, plays a connecting
 * animation, shows whether the join worked, then opens ResultActivity. onCreate starts the join on
 * a worker thread. A network whose capabilities mention WPA2-PSK or WPA-PSK uses its saved
 * configuration. Any other network goes through wifiMonitor. When the connecting animation ends,
 * the current SSID is compared with the requested one to fill the result texts and play the result
 * animation. That animation's end shows ads and, five seconds later, a close button that calls
 * onAdsFinished.
 */
package com.android.mango.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Color
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ad.page.BaseAdActivity
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.analytics.EventTracker
import app.feature.core.umeng.UmengEventManager
import app.system.helper.StatusBarUtils
import app.util.toSpanned
import app.wifi.monitor.WifiScanMonitor
import app.wifi.monitor.WifiStateListener
import com.airbnb.lottie.LottieAnimationView
import com.android.mango.R.id as MangoId
import com.android.mango.base.App
import com.android.mango.ui.result.ResultActivity
import com.android.mango.utils.WifiUtils
import com.enjoy.wifi.king.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AceFreeActivity : BaseAdActivity(), View.OnClickListener, WifiStateListener {
    private var scanResult: ScanResult? = null
    private var secured = true
    private lateinit var wifiMonitor: WifiScanMonitor

    override fun onAdsFinished() {
        // Builds the hand-off to ResultActivity: value is 0L when the current SSID, with its
        // quotes stripped, equals the requested SSID, and 1L otherwise, including when no scan
        // result was passed.
        findViewById<LottieAnimationView>(MangoId.lav_connecting).cancelAnimation()
        val info = WifiUtils.getWifiInfo(this)
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type", "freeconnect")

        // 0 when the device ended up on the requested network, 1 otherwise
        if (info.ssid.replace("\"", "") == scanResult?.SSID) {
            intent.putExtra("value", 0L)
        } else {
            intent.putExtra("value", 1L)
        }

        startActivity(intent)
        finish()
    }

    /**
     * No call to super, so the back key does nothing on this screen.
     */
    override fun onBackPressed() {
    }

    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spider_free)
        UmengEventManager.instance.trackPageView(
            "freeconnect",
            this.intent?.getStringExtra("page_source") ?: ""
        )
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#4974FF"), true)

        // Stays null when the extra is absent, so the name shows "" and the open-network branch
        // runs with a null scan result.
        scanResult = intent?.getParcelableExtra("wifi")
        findViewById<TextView>(R.id.tv_conn_ing_name).text = scanResult?.SSID ?: ""

        wifiMonitor = WifiScanMonitor(this, this)
        val capabilities = scanResult?.capabilities
        // For example, "[WPA2-PSK-CCMP][ESS]" gives true and "[ESS]" gives false. Null
        // capabilities also count as open.
        secured = capabilities != null && (
                capabilities.contains("WPA2-PSK", ignoreCase = true) ||
                        capabilities.contains("WPA-PSK", ignoreCase = true))

        if (secured) {
            val config = WifiUtils.getConfiguration(scanResult?.SSID, this)
            // A secured network with no saved configuration gets no join attempt here.
            if (config != null) {
                // Joining runs off the main thread so the animations and ad setup below are not
                // blocked.
                Thread {
                    connectSavedWifi(config)
                }.start()
            }
        } else {
            Thread {
                connectNewWifi()
            }.start()
        }

        prepareFreeConnectAds()
        startConnectAnimation()
        // Must run before the connecting animation ends, because that end is what plays
        // lav_connect_result and this registers its end listener.
        scheduleCloseButton()

        // Preloads an ad for the "result_card" scene with width 328 and height 0.
        AdCacheManager(App.context).preloadAd(
            "118004",
            AdLoadSlot.Builder(this)
                .withSize(328, 0)
                .withScene("result_card")
                .build()
        )

        EventTracker.instance.sendEvent("in_func_view")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The close-button coroutine runs in GlobalScope, which is not tied to this activity, so
        // it is cancelled here.
        job?.cancel()
        wifiMonitor.unregister()
        clearAdState()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before showAdBySort, so later resumes repeat this only if the flag
        // is set again.
        if (isAdShown()) {
            setAdShown(false)
            showAdBySort()
        }
    }

    override fun onStart() {
        super.onStart()
        updateRecentPage("freeconnect")
    }

    override fun isOutAnimBannerEnabled(): Boolean = true

    /**
     * These Wi-Fi callbacks do nothing; the outcome is read from the current SSID when the
     * animation ends instead.
     */
    override fun onWifiConnected() {
    }

    override fun onWifiDisconnected() {
    }

    override fun onWifiDisabled() {
    }

    override fun onWifiEnabled() {
    }

    override fun onWifiAssociating() {
    }

    /**
     * Registers the end listener on the result animation. It shows ads, then keeps the close
     * button hidden for 5000 ms before wiring it to onAdsFinished.
     */
    fun scheduleCloseButton() {
        findViewById<LottieAnimationView>(MangoId.lav_connect_result).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                findViewById<LottieAnimationView>(MangoId.lav_connect_result).cancelAnimation()
                showAdBySort()
                // The close button only appears after a five second wait
                job = GlobalScope.launch(Dispatchers.Main) {
                    delay(5000L)
                    // Guards against touching views if the activity was destroyed during the
                    // delay.
                    if (!this@AceFreeActivity.isDestroyed) {
                        findViewById<ImageView>(MangoId.iv_connect_close).setOnClickListener {
                            onAdsFinished()
                        }
                        findViewById<ImageView>(MangoId.iv_connect_close).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onScanResultsAvailable() {
    }

    override fun getAdContainer(): ViewGroup = findViewById<FrameLayout>(MangoId.result_native_express_ad)

    fun prepareFreeConnectAds() {
        prepareAds("freeconnect")
    }

    /**
     * On end, picks the success or failure texts by the same SSID check as onAdsFinished,
     * recolours the status bar, reveals the result layout and plays its animation.
     */
    fun startConnectAnimation() {
        findViewById<LottieAnimationView>(MangoId.lav_connecting).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                findViewById<LottieAnimationView>(MangoId.lav_connecting).cancelAnimation()
                val info = WifiUtils.getWifiInfo(this@AceFreeActivity)

                if (info.ssid.replace("\"", "") == scanResult?.SSID) {
                    findViewById<TextView>(MangoId.tv_connect_result_title).text = "连接成功"
                    findViewById<TextView>(MangoId.tv_connect_result_desc).text = "WIFI已连接".toSpanned()
                } else {
                    findViewById<TextView>(MangoId.tv_connect_result_title).text = "连接失败"
                    findViewById<TextView>(MangoId.tv_connect_result_desc).text = "连接超时，请稍后再试".toSpanned()
                }

                StatusBarUtils.setStatusBarColor(this@AceFreeActivity, Color.parseColor("#2A89FE"), true)
                findViewById<View>(MangoId.layout_connect_result).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(MangoId.lav_connect_result).playAnimation()
            }
        })

        // Lottie plays repeatCount + 1 times, so the animation runs four times before
        // onAnimationEnd fires once.
        findViewById<LottieAnimationView>(MangoId.lav_connecting).repeatCount = 3
        findViewById<LottieAnimationView>(MangoId.lav_connecting).playAnimation()
    }

    private fun connectSavedWifi(configuration: WifiConfiguration) {
        WifiUtils.connectConfiguration(configuration, this)
    }

    private fun connectNewWifi() {
        wifiMonitor.connect(scanResult, null)
    }

    /**
     * Holds the delayed close-button coroutine so onDestroy can cancel it.
     */
    private var job: Job? = null
}
