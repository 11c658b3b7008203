/*
 * Shows the settings menu. Its rows open the about screen or the feedback screen, answer the
 * update check with a latest-version toast, or close the screen. All four clicks go through one
 * onClick keyed on view id, and the listeners are attached in onCreate.
 */
package com.android.mango.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.base.ui.BaseActivity
import com.android.mango.base.App
import com.enjoy.wifi.king.R
import app.widget.toast.ToastUtils

class SettingActivity : BaseActivity(), View.OnClickListener {

    private fun initClickListeners() {
        //关于我们
        findViewById<View>(R.id.item_about_us).setOnClickListener(this)
        //意见反馈
        findViewById<View>(R.id.item_feed_back).setOnClickListener(this)
        //检查更新
        findViewById<View>(R.id.item_check_update).setOnClickListener(this)
        //返回键
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.item_about_us -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.item_feed_back -> {
                startActivity(Intent(this, FeedBackActivity::class.java))
            }
            // The update check sends no request here; it shows the latest_version_hint toast on
            // every tap.
            R.id.item_check_update -> {
                ToastUtils.makeText(App.context, getString(R.string.latest_version_hint)).show()
            }
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initClickListeners()
    }
}
