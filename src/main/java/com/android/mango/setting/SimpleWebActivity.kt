/*
 * Shows a web page whose address arrives in the intent, inside a WebView built at runtime and
 * placed into a layout container, with an optional title bar above it. onCreate reads the "title"
 * extra (hiding the bar when it is empty) and the "url" extra (finishing when it is empty), then
 * configures the view. The nested client keeps every link inside the same WebView. onDestroy
 * clears, detaches and destroys the view.
 */
package com.android.mango.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.base.ui.BaseActivity
import com.enjoy.wifi.king.R

class SimpleWebActivity : BaseActivity(), View.OnClickListener {
    /**
     * Clicks from any view other than the back layout are ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.layout_back) {
            finish()
        }
    }

    private var webView: WebView? = null
    private val webClient: WebViewClient = InPageWebViewClient()
    var webSettings: WebSettings? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("title")
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title).text = title
        } else {
            findViewById<LinearLayout>(R.id.ll_title_bar).visibility = View.GONE
        }
        // Because the WebView is added to the container in code, onDestroy must remove it from
        // that parent itself before destroying it.
        webView = WebView(this)
        findViewById<FrameLayout>(R.id.fl_web_container).addView(webView)
        webSettings = webView?.settings
        webView?.webViewClient = webClient
        val url = intent.getStringExtra("url")
        if (!TextUtils.isEmpty(url)) {
            url?.let { webView?.loadUrl(it) }
        } else {
            // finish() does not return from onCreate, so the settings and click listener below are
            // still applied when the url is missing.
            finish()
        }
        webSettings?.javaScriptEnabled = true
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        webSettings?.useWideViewPort = false
        findViewById<LinearLayout>(R.id.layout_back).setOnClickListener(this)
    }

    class InPageWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            if (url != null) {
                // Every link is loaded in this same WebView, so navigation never leaves the page
                // for another app; true tells the WebView not to load it a second time.
                view?.loadUrl(url)
            }
            return true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_simple_web_view
    }

    override fun onDestroy() {
        webView?.apply {
            // An empty HTML document replaces the current page before loading stops. The view is
            // then detached, its history cleared and destroyed. Nulling the field afterwards
            // leaves the activity holding no reference to the destroyed view.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            stopLoading()
            (parent as ViewGroup).removeView(webView)
            clearHistory()
            destroy()
        }
        webView = null
        super.onDestroy()
    }
}
