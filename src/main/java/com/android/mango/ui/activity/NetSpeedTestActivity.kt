/*
 * Runs a speed-test web page inside a WebView that is created at runtime, and watches for the
 * page's result-store request. When that request appears, a script is injected into the page to
 * read the download and upload figures from its DOM and pass them back through a JavaScript
 * bridge. The same event starts the ad sequence inherited from BaseAdActivity. When the ads
 * finish, the result screen opens and this activity closes.
 */
package com.android.mango.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.airbnb.lottie.LottieAnimationView
import com.android.mango.base.App
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R

import app.ad.page.BaseAdActivity
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.analytics.EventTracker
import app.feature.core.umeng.UmengEventManager

class NetSpeedTestActivity : BaseAdActivity(), View.OnClickListener {
    private var webView: WebView? = null
    private var webSettings: WebSettings? = null
    /**
     * Every loaded resource URL is prefix-matched against this value, and the first match is
     * treated as the test having finished.
     */
    private val resultUrl = "https://forge.speedtest.cn/api/v2/result/store"
    /**
     * Holds the page's innerHTML text as given, and stays "0" until the bridge reports.
     */
    private var downloadSpeed = "0"
    private var uploadSpeed = "0"
    /**
     * Once set it is never reset, so the script injection and the ad start happen at most once per
     * activity, even if the result request fires again.
     */
    private var resultSent = false  // 防止多次发送结果

    /**
     * Must run after setContentView, because it looks up container and layout_back in the inflated
     * layout.
     */
    fun initWebView() {
        webView = WebView(this)
        findViewById<FrameLayout>(R.id.container).addView(webView)
        webSettings = webView?.settings
        webView?.webViewClient = webViewClient
        val url = "http://speed.example/speed_test/#/"
        if (!TextUtils.isEmpty(url)) {
            webView?.loadUrl(url)
        } else {
            finish()
        }
        webSettings?.javaScriptEnabled = true
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        webSettings?.useWideViewPort = false
        // The bridge name must match the identifier that the injected script calls.
        webView?.addJavascriptInterface(JsInterface(), "jsInterface")
        findViewById<LinearLayout>(R.id.layout_back).setOnClickListener(this)
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            // onLoadResource fires for every subresource, so both the URL prefix and the one-shot
            // flag are checked.
            if (url?.startsWith(resultUrl) == true && !resultSent) {
                // The script reads the 2nd and 4th elements of class 'duty-info-content' as
                // download and upload. If fewer exist, the script throws before calling the
                // bridge, and both speeds stay "0".
                webView?.loadUrl("javascript:(function() {" +
                        "var download=document.getElementsByClassName('duty-info-content')[1].innerHTML;\n" +
                        "var upload=document.getElementsByClassName('duty-info-content')[3].innerHTML;\n" +
                        "jsInterface.onTestFinish(download,upload)" +
                        "})()")
                resultSent = true  // 标记只发送一次

                // 结果页加载完成后再显示广告
                if (!isDestroyed) {
                    // The callback can arrive after teardown, so ads are only started on a live
                    // activity.
                    showAdBySort()
                }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            findViewById<LottieAnimationView>(R.id.loading).visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The loading animation is shown on each page start and hidden again in
            // onPageFinished.
            findViewById<LottieAnimationView>(R.id.loading).visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null) {
                view?.loadUrl(url)
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    inner class JsInterface {
        @JavascriptInterface
        fun onTestFinish(download: String, upload: String) {
            val msg = "download-> $download upload ->$upload"
            downloadSpeed = download
            uploadSpeed = upload
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.layout_back) {
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_speed_test)
        // A missing page_source extra is sent as an empty string.
        UmengEventManager.instance.trackPageView("speedtest", intent?.getStringExtra("page_source").orEmpty())
        initWebView()
        // Prepares ads under "security" so they are ready when the result triggers showAdBySort.
        loadSecurityAd()
        initExtras()
        
        // Pre-load ad
        AdCacheManager(App.context).preloadAd(
            "118004",
            AdLoadSlot.Builder(this)
                .withSize(328, 0)
                .withScene("")
                .build()
        )

        EventTracker.instance.sendEvent("in_func_view")
    }

    fun initExtras() {
    }


    override fun onDestroy() {
        super.onDestroy()
        // The view is blanked, stopped, detached, cleared and destroyed, then nulled so later
        // callbacks that use webView?. do nothing.
        if (webView != null) {
            webView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView!!.stopLoading()
            (webView!!.parent as ViewGroup).removeView(webView)
            webView!!.clearHistory()
            webView!!.destroy()
            webView = null
        }
        clearAdState()
    }

    fun loadSecurityAd() {
        prepareAds("security")
    }

    override fun getAdContainer(): ViewGroup {
        return findViewById<FrameLayout>(com.android.mango.R.id.result_native_express_ad)
    }

    override fun onResume() {
        super.onResume()
        // On return from a shown ad, the flag is cleared and showAdBySort runs again to continue
        // the sequence.
        if (isAdShown()) {
            setAdShown(false)
            showAdBySort()
        }
    }

    override fun onStart() {
        super.onStart()
        updateRecentPage("speedtest")
    }

    override fun isOutAnimBannerEnabled(): Boolean {
        return true
    }

    /**
     * Only the type "speedtest" is passed to ResultActivity; the measured speeds are not put in
     * the intent.
     */
    override fun onAdsFinished() {
        val intent = Intent(this, ResultActivity::class.java).apply {
            putExtra("type", "speedtest")
        }
        startActivity(intent)
        finish()
    }
}
