/*
 * Shows a battery home screen with the current charge level, voltage and temperature, a Lottie
 * battery animation, the chosen power-save mode, and buttons that open tool activities.
 * onViewCreated registers a receiver on the application context. The sticky battery-changed intent
 * it returns seeds the charging flag and the first readings, and later broadcasts feed
 * updateBatteryInfo and updateChargingState until onDestroyView unregisters it. While charging,
 * the animation plays freely; otherwise it is paused at a frame scaled from the level.
 * Storage-dependent buttons check permissions first and otherwise open PermissionDialog, which
 * calls back through requestPermissions and dismiss.
 */
package app.battery.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.base.ui.BaseMvpFragment
import app.base.ui.BaseView
import app.junk.detail.base.JunkPresenter
import app.junk.detail.base.JunkView
import app.notify.clean.NotifySettings
import app.permission.dialog.PermissionDialog
import app.permission.dialog.PermissionDialogCallback
import app.prefs.AppConfigStore
import app.system.helper.SettingsHelper
import com.airbnb.lottie.LottieAnimationView
import com.android.mango.base.App
import com.android.mango.notify.NotifiCleanActivity
import com.android.mango.notify.NotifiGuideActivity
import com.android.mango.setting.SettingActivity
import com.android.mango.ui.activity.PhoneCoolActivity
import com.android.mango.ui.activity.PowerSaveModeActivity
import com.android.mango.ui.fragment.tall.antivirus.DuckVirusActivity
import com.android.mango.ui.fragment.tall.funct.DuckBatteryActivity
import com.android.mango.ui.fragment.tall.funct.DuckDectecActivity
import com.android.mango.ui.fragment.tall.funct.DuckSeeActivity
import com.android.mango.ui.fragment.tall.music.ui.MusicSweepActivity
import com.android.mango.ui.fragment.tall.wchat.ui.WxSweepActivity
import com.enjoy.wifi.king.R
import java.text.DecimalFormat

/**
 * Acts as the MVP view for JunkPresenter, as the click listener for every button in the layout,
 * and as the callback target of its own PermissionDialog.
 */
class BatteryHomeFragment:
    BaseMvpFragment<JunkView, JunkPresenter>(),
    JunkView,
    View.OnClickListener,
    PermissionDialogCallback {

    private val pageTag = "BatteryHome"
    /**
     * Runs at most once, after the permission dialog is dismissed or a permission result arrives,
     * and is then cleared so it cannot run twice.
     */
    private var pendingAction: Runnable? = null
    /**
     * Last level drawn. It starts at -1, a value a real level never has, so the first reading
     * after the view is created always reaches the screen.
     */
    private var lastPowerCount = -1
    private val permissionDialog = PermissionDialog(this)
    private val permissionRequestCode = 102
    /**
     * Decides whether the animation plays freely (true) or is held at the level's frame (false);
     * updateBatteryInfo reads it before it moves the animation.
     */
    private var isCharging = false

    /**
     * A missing context makes the let yield null, which is not PERMISSION_GRANTED, so the result
     * is false. An empty array yields true.
     */
    private fun hasAllPermissions(perms: Array<String>): Boolean {
        return perms.all { perm ->
            context?.let { ContextCompat.checkSelfPermission(it, perm) } == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Returns true only when everything is already granted. On older SDKs it returns false without
     * asking, so callers cannot treat false as meaning a request was shown.
     */
    private fun requestPermissionsIfNeeded(
        perms: Array<String>,
        type: Int,
        requestCode: Int,
    ): Boolean {
        if (hasAllPermissions(perms)) {
            return true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, requestCode)
        }
        return false
    }

    private fun showPermissionDialog(perm: Array<String>) {
        // The dialog is shown on the activity's fragment manager with an empty tag and is given
        // the permissions to explain.
        permissionDialog.showWithPermissions(requireActivity().supportFragmentManager, "", perm)
    }

    private fun updateSaveModeView() {
        val mode = AppConfigStore.instance.powerSaveMode
        // Mode 1 and mode 3 have their own icon and title; every other stored value, including 2,
        // falls back to the standard icon and title.
        val (iconRes, title) = when (mode) {
            1 -> R.mipmap.icon_home_mode_1 to "睡眠模式"
            3 -> R.mipmap.icon_home_mode_3 to "超强模式"
            else -> R.mipmap.icon_home_mode_2 to "标准模式"
        }
        rootView.findViewById<ImageView>(R.id.icon_home_save_mode).setImageResource(iconRes)
        rootView.findViewById<TextView>(R.id.tv_home_save_mode).text = title
    }

    private fun updateBatteryInfo(newPowerCount: Int, newTem: Int, voltage: Int) {
        // The skip depends only on the level, so a voltage or temperature change at an unchanged
        // level is not shown until the level moves.
        if (newPowerCount == lastPowerCount) {
            return
        }
        lastPowerCount = newPowerCount
        val countView = rootView.findViewById<TextView>(R.id.tv_power_count)
        val stateView = rootView.findViewById<TextView>(R.id.tv_battery_state)
        countView.text = newPowerCount.toString()
        // The broadcast reports millivolts; for example, 3850 becomes 3.85, and "0.##" prints it
        // as "3.85" but prints 4000 as "4".
        val volts = voltage.toFloat() / 1000
        stateView.text = "当前电压：" + DecimalFormat("0.##").format(volts) + "V" +
                "  电池温度：" + newTem + " ℃"
        // While charging, the free-running animation is left alone; the level frame is applied
        // again by updateChargingState when power is disconnected.
        if (!isCharging) {
            updateBatteryAnimation(lastPowerCount)
        }
    }

    private fun updateBatteryAnimation(newPowerCount: Int) {
        val animationView = rootView.findViewById<LottieAnimationView>(R.id.anim_battery_home)
        // The animation is paused before its progress is set so that it stays on the level frame
        // instead of playing on from it.
        animationView.pauseAnimation()
        // scale the battery level into the animation's progress range
        animationView.setProgress((newPowerCount.toFloat() / 100) * 0.82f)
    }

    /**
     * Called through PermissionDialogCallback. It closes the dialog first and then runs any queued
     * action once.
     */
    override fun dismiss() {
        permissionDialog.dismiss()
        pendingAction?.run()
        pendingAction = null
    }

    /**
     * Called with true, it resumes playback from the current frame. Called with false, it snaps
     * back to the frame for the last level drawn.
     */
    private fun updateChargingState(isCharge: Boolean) {
        isCharging = isCharge
        val animationView = rootView.findViewById<LottieAnimationView>(R.id.anim_battery_home)
        if (isCharging) {
            animationView.resumeAnimation()
        } else {
            updateBatteryAnimation(lastPowerCount)
        }
    }

    /**
     * The dialog is closed before the system prompt is shown, and the result comes back through
     * onRequestPermissionsResult with permissionRequestCode.
     */
    override fun requestPermissions(requestPerms: Array<String>) {
        permissionDialog.dismiss()
        requestPermissionsIfNeeded(requestPerms, 1, permissionRequestCode)
    }

    override fun createPresenter(view: BaseView?): JunkPresenter = JunkPresenter(this)

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    // Level is read without dividing by the scale extra, so the display and
                    // animation treat it as a 0 to 100 percentage.
                    val newPowerCount: Int = intent.getIntExtra("level", 0)
                    // Temperature arrives in tenths of a degree Celsius, and integer division
                    // truncates, so 356 becomes 35.
                    val newTem: Int = intent.getIntExtra("temperature", 0) / 10
                    val voltage: Int = intent.getIntExtra("voltage", 0)
                    updateBatteryInfo(newPowerCount, newTem, voltage)
                    val sb = StringBuilder("电池电量变化  ")
                    sb.append("电量:" + newPowerCount)
                        .append("  温度" + newTem)
                }

                Intent.ACTION_POWER_CONNECTED -> {
                    updateChargingState(true)
                }

                Intent.ACTION_POWER_DISCONNECTED -> {
                    updateChargingState(false)
                }

                Intent.ACTION_BATTERY_OKAY -> {
                }

                Intent.ACTION_BATTERY_LOW -> {
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_battery_save
    }

    override fun initView() {
        rootView.findViewById<View>(R.id.btn_setting).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_battery).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_video_clean).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_wechat_clean).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_virus).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_notify_clean).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_scan_camera).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_power_save_mode).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_battery_detection).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_battery_cool).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_setting -> {
                val intent = Intent(context, SettingActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }

            R.id.btn_battery -> {
                val intent = Intent(activity, DuckBatteryActivity::class.java)
                intent.putExtra("page_source", "battery_home")
                startActivity(intent)
            }

            R.id.btn_notify_clean -> {
                // The clean screen opens only when the notification listener is enabled and the
                // app's own setting is on; otherwise the guide screen opens.
                val enabled =
                    SettingsHelper.isNotificationListenerEnabled(App.context) &&
                        NotifySettings.INSTANCE.isEnabled
                if (enabled) {
                    val intent = Intent(activity, NotifiCleanActivity::class.java)
                    intent.putExtra("page_source", "battery_home")
                    activity?.startActivity(intent)
                } else {
                    val intent = Intent(activity, NotifiGuideActivity::class.java)
                    intent.putExtra("page_source", "battery_home")
                    activity?.startActivity(intent)
                }
            }

            R.id.btn_video_clean -> {
                // Both the video and the WeChat clean buttons require every storage permission
                // from PermissionDialog; if any is missing, the dialog opens instead.
                if (hasAllPermissions(PermissionDialog.getStoragePermissions())) {
                    val videoIntent = Intent(activity, MusicSweepActivity::class.java)
                    videoIntent.putExtra("page_source", "battery_home")
                    startActivity(videoIntent)
                } else {
                    showPermissionDialog(PermissionDialog.getStoragePermissions())
                }
            }

            R.id.btn_wechat_clean -> {
                if (hasAllPermissions(PermissionDialog.getStoragePermissions())) {
                    val intent = Intent(activity, WxSweepActivity::class.java)
                    intent.putExtra("page_source", "battery_home")
                    startActivity(intent)
                } else {
                    showPermissionDialog(PermissionDialog.getStoragePermissions())
                }
            }

            R.id.btn_virus -> {
                val duckVirusIntent = Intent(activity, DuckVirusActivity::class.java)
                duckVirusIntent.putExtra("page_source", "battery_home")
                startActivity(duckVirusIntent)
            }

            R.id.btn_scan_camera -> {
                val duckSeeActivityIntent = Intent(activity, DuckSeeActivity::class.java)
                duckSeeActivityIntent.putExtra("page_source", "battery_home")
                startActivity(duckSeeActivityIntent)
            }

            R.id.btn_power_save_mode -> {
                val intent = Intent(activity, PowerSaveModeActivity::class.java)
                intent.putExtra("page_source", "battery_home")
                startActivity(intent)
            }

            R.id.btn_battery_detection -> {
                val intent = Intent(activity, DuckDectecActivity::class.java)
                intent.putExtra("page_source", "battery_home")
                startActivity(intent)
            }

            R.id.btn_battery_cool -> {
                val cool = Intent(activity, PhoneCoolActivity::class.java)
                cool.putExtra("page_source", "battery_home")
                startActivity(cool)
            }
        }
    }

    private fun registerBatteryReceiver() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_BATTERY_LOW)
            addAction(Intent.ACTION_BATTERY_OKAY)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // The receiver is registered on the application context, not the fragment. It therefore
        // outlives the view until it is unregistered in onDestroyView.
        val batteryStatus = App.app.registerReceiver(batteryReceiver, filter)
        // A missing intent gives null, which is not 0, so the flag is true in that case.
        isCharging = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
        val chargeMessage = "判断电源是否接通 " + isCharging
        val nowPowerCount = batteryStatus?.getIntExtra("level", 0) ?: 0
        val voltage = batteryStatus?.getIntExtra("voltage", 0) ?: 12
        val nowTem = (batteryStatus?.getIntExtra("temperature", 0) ?: 0) / 10
        // The charging flag is applied before the battery readings so that updateBatteryInfo
        // already knows whether to leave the animation running.
        updateChargingState(isCharging)
        updateBatteryInfo(nowPowerCount, nowTem, voltage)
        // The dialog style is set on each view creation, before any button can open the dialog.
        permissionDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {
                // The queued action runs for any result with this request code, whether or not the
                // permissions were granted.
                pendingAction?.run()
                pendingAction = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This must pair with the registration in onViewCreated. The application context otherwise
        // keeps delivering to this fragment after its view is destroyed.
        App.app.unregisterReceiver(batteryReceiver)
        // The next view starts at the layout's defaults, so its first reading must draw.
        lastPowerCount = -1
    }

    override fun onStart() {
        super.onStart()
        // It runs on each start, so the mode icon and title reflect a change made in
        // PowerSaveModeActivity when the user returns.
        updateSaveModeView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The receiver is registered once per view, so a recreated view registers again after
        // onDestroyView has unregistered it.
        registerBatteryReceiver()
    }


}
