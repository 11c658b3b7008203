/*
 * Lets the user choose one of three power-save modes and confirm the choice. On start, the stored
 * mode is loaded and drawn. Each mode button redraws the selection icons, the background and the
 * status bar through selectMode. The choice is only in memory until confirm saves it to
 * AppConfigStore and opens DuckBatteryActivity.
 */
package com.android.mango.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.base.ui.BaseActivity
import app.feature.core.umeng.UmengEventManager
import app.prefs.AppConfigStore
import app.system.helper.StatusBarUtils
import com.android.mango.ui.fragment.tall.funct.DuckBatteryActivity
import com.enjoy.wifi.king.R

class PowerSaveModeActivity : BaseActivity(), View.OnClickListener {
    // 保存当前模式状态
    var selectedMode = 2 // 默认为模式 2
    /**
     * The list order maps index i to mode i + 1, and selectMode relies on this.
     */
    val modeViewIds = listOf(
        R.id.img_save_mode_1,
        R.id.img_save_mode_2,
        R.id.img_save_mode_3
    )
    override fun getLayoutId() = R.layout.activity_power_save_mode
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindClickListeners()
        // 埋点
        UmengEventManager.instance.trackPageView("powermode", intent?.getStringExtra("page_source") ?: "")
    }

    fun bindClickListeners() {
        findViewById<View>(R.id.btn_save_mode_1).setOnClickListener(this)
        findViewById<View>(R.id.btn_save_mode_2).setOnClickListener(this)
        findViewById<View>(R.id.btn_save_mode_3).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<View>(R.id.btn_back).setOnClickListener(this)

        // 初始化时选中已保存的模式并保存到成员变量
        selectedMode = AppConfigStore.instance.getPowerSaveMode()
        selectMode(selectedMode)
    }
    fun selectMode(mode: Int) {
        selectedMode = mode
        // 更新所有模式的选择状态
        modeViewIds.forEachIndexed { index, id ->
            if (index == mode - 1) {
                // 当前选择的模式
                findViewById<ImageView>(id).setImageResource(R.mipmap.icon_save_mode_selected)
            } else {
                // 其他模式
                findViewById<ImageView>(id).setImageResource(R.mipmap.icon_save_mode_unselected)
            }
        }

        // Any value other than 1, 2 or 3 falls to the else branch, which applies its own colour.
        when(selectedMode) {
            1 -> {
                StatusBarUtils.setStatusBarColor(this,Color.parseColor("#050636"),false)
                findViewById<View>(R.id.layout_save_mode).setBackgroundResource(R.color.color_050636)
            }
            2 -> {
                StatusBarUtils.setStatusBarColor(this,Color.parseColor("#009B39"),false)
                findViewById<View>(R.id.layout_save_mode).setBackgroundResource(R.color.color_009B39)
            }
            3 -> {
                StatusBarUtils.setStatusBarColor(this,Color.parseColor("#1583FF"),false)
                findViewById<View>(R.id.layout_save_mode).setBackgroundResource(R.color.color_1583FF)
            }
            else -> {
                StatusBarUtils.setStatusBarColor(this,Color.parseColor("#1C90FF"),false)
                findViewById<View>(R.id.layout_save_mode).setBackgroundResource(R.color.color_1C90FF)
            }
        }

    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_save_mode_1 -> selectMode(1)
            R.id.btn_save_mode_2 -> selectMode(2)
            R.id.btn_save_mode_3 -> selectMode(3)
            R.id.btn_back -> finish()
            R.id.tv_confirm -> {
                // Only confirm persists selectedMode; back just finishes, so an unconfirmed change
                // is lost.
                AppConfigStore.instance.setPowerSaveMode(selectedMode)

                startActivity(Intent(this, DuckBatteryActivity::class.java))
                finish()
            }
        }
    }
}
