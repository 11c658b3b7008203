/*
 * Shows the About screen with the version label, a back button, and two links that open
 * SimpleWebActivity with a url and a title.
 */
package com.android.mango.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import app.base.ui.BaseActivity
import app.feature.core.config.AppConfig

import com.android.mango.base.App
import com.enjoy.wifi.king.R

class AboutActivity : BaseActivity(), View.OnClickListener {
    /**
     * Gives BaseActivity the layout id; initViews looks up views in this layout after
     * super.onCreate has run.
     */
    override fun getLayoutId(): Int = R.layout.activity_about

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    fun initViews() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.tv_privacy).setOnClickListener(this)
        findViewById<View>(R.id.tv_user_term).setOnClickListener(this)
        // Shows the version with a "v" prefix, as read from App at creation time.
        findViewById<TextView>(R.id.tv_version_name).text =
            "v" + App.app.versionName
    }

    /**
     * One listener serves all three views and dispatches on view id; a null view or any other id
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            // Both web links send a url and a localized title as extras to the same
            // SimpleWebActivity.
            R.id.tv_privacy -> startActivity(Intent(this, SimpleWebActivity::class.java).apply {
                putExtra("url", AppConfig.privacyPolicyUrl)
                putExtra("title", getString(R.string.privacy_policy))
            })
            R.id.tv_user_term -> startActivity(Intent(this, SimpleWebActivity::class.java).apply {
                putExtra("url", AppConfig.termOfUseUrl)
                putExtra("title", getString(R.string.user_term))
            })
        }
    }
}
