/*
 * Robolectric tests of the home screen's battery tab: it shows a sticky battery broadcast on open
 * and follows later ones, a detached tab's old view stops updating while the re-attached one shows
 * current values, each button opens its screen, and the cleaning buttons ask for storage
 * permission first. open sends the sticky battery intent before launching the home, since a sticky
 * intent reaches a receiver as soon as it registers; close shuts the home after each test. The
 * helpers reach the single BatteryHomeFragment in MainActivity and read views from its root.
 */
package app.battery.home

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.notify.clean.NotifySettings
import app.permission.dialog.PermissionDialog
import app.prefs.AppConfigStore
import com.airbnb.lottie.LottieAnimationView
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
import com.android.mango.ui.home.MainActivity
import com.android.mango.ui.home.TestPhone
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryHomeFragmentTest {

    @After
    fun close() = TestPhone.closeHome()

    private lateinit var main: MainActivity
    /**
     * single() fails the test unless exactly one battery tab exists.
     */
    private val tab get() = main.supportFragmentManager.fragments.filterIsInstance<BatteryHomeFragment>().single()
    private fun view(id: Int): View = tab.rootView.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * The class name of the intent the tap started; null when the tap gives no intent or the
     * intent has no component.
     */
    private fun opens(id: Int) = TestPhone.tap(main, view(id))?.component?.className

    /**
     * Voltage is in millivolts and temperature in tenths of a degree: 4123 shows as 4.12V and 315
     * as 31 ℃; plugged 0 means on battery.
     */
    private fun battery(level: Int, voltage: Int, temperature: Int) = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra("level", level).putExtra("voltage", voltage).putExtra("temperature", temperature)
        .putExtra(BatteryManager.EXTRA_PLUGGED, 0)

    private fun open() {
        TestPhone.context.sendStickyBroadcast(battery(76, 4123, 315))
        main = TestPhone.openHome().get()
    }

    @Test
    fun showsTheBatteryAndTheSavedPowerMode() {
        // The mode is saved before open so the tab reads it on creation; 3 shows 超强模式 and
        // icon_home_mode_3.
        AppConfigStore.instance.powerSaveMode = 3
        open()
        assertEquals("76", text(R.id.tv_power_count))
        assertEquals("当前电压：4.12V  电池温度：31 ℃", text(R.id.tv_battery_state))
        assertEquals("超强模式", text(R.id.tv_home_save_mode))
        assertEquals(R.mipmap.icon_home_mode_3, shadowOf((view(R.id.icon_home_save_mode) as ImageView).drawable).createdFromResId)

        // A plain broadcast to the running receiver; idling the main looper runs the queued work
        // before the checks.
        TestPhone.context.sendBroadcast(battery(50, 3900, 300))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("50", text(R.id.tv_power_count))
        assertEquals("当前电压：3.9V  电池温度：30 ℃", text(R.id.tv_battery_state))
        // The animation follows the level: at 50 the progress is about 0.41, within 0.01.
        assertEquals(0.41f, (view(R.id.anim_battery_home) as LottieAnimationView).progress, 0.01f)
    }

    @Test
    fun aRebuiltTabViewShowsTheBatteryAndTheOldViewStopsListening() {
        open()
        // The first view is kept so it can still be checked after detach destroys the tab's view.
        val oldCount = view(R.id.tv_power_count) as TextView
        val batteryTab = tab
        // After detach the broadcast must not reach the old TextView, which still shows 76.
        main.supportFragmentManager.beginTransaction().detach(batteryTab).commitNow()
        TestPhone.context.sendBroadcast(battery(50, 3900, 300))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("76", oldCount.text.toString())

        // The rebuilt view shows 76 again: the last sticky intent is still the one from open,
        // since the 50 was sent as a plain broadcast.
        main.supportFragmentManager.beginTransaction().attach(batteryTab).commitNow()
        assertEquals("76", text(R.id.tv_power_count))
        assertEquals("当前电压：4.12V  电池温度：31 ℃", text(R.id.tv_battery_state))
    }

    @Test
    fun buttonsOpenTheirScreens() {
        open()
        // Notify clean goes to the guide while the app has no notification listener access.
        val screens = mapOf(
            R.id.btn_battery to DuckBatteryActivity::class.java, R.id.btn_virus to DuckVirusActivity::class.java,
            R.id.btn_scan_camera to DuckSeeActivity::class.java, R.id.btn_power_save_mode to PowerSaveModeActivity::class.java,
            R.id.btn_battery_detection to DuckDectecActivity::class.java, R.id.btn_battery_cool to PhoneCoolActivity::class.java,
            R.id.btn_setting to SettingActivity::class.java, R.id.btn_notify_clean to NotifiGuideActivity::class.java)
        for ((id, screen) in screens) {
            assertEquals(screen.name, opens(id))
        }

        // Listing the app's NotificationService as an enabled listener makes notify clean open the
        // cleaner itself.
        Settings.Secure.putString(main.contentResolver, "enabled_notification_listeners",
            "${main.packageName}/com.android.mango.notify.NotificationService")
        assertEquals(NotifiCleanActivity::class.java.name, opens(R.id.btn_notify_clean))
        // With access still granted, turning the app's own notify setting off sends the button
        // back to the guide.
        NotifySettings.INSTANCE.isEnabled = false
        assertEquals(NotifiGuideActivity::class.java.name, opens(R.id.btn_notify_clean))
    }

    @Test
    fun videoAndWechatCleaningAskForStorageFirst() {
        open()
        // Without storage permission the video button starts nothing and shows a PermissionDialog
        // instead.
        assertNull(opens(R.id.btn_video_clean))
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<PermissionDialog>().single()
        // Tapping the dialog's authorise view must request exactly the storage permissions.
        dialog.requireView().findViewById<View>(R.id.tv_auth_permission).performClick()
        assertEquals(PermissionDialog.getStoragePermissions().toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        // Once they are granted, both buttons open their screens directly.
        shadowOf(TestPhone.context as Application).grantPermissions(*PermissionDialog.getStoragePermissions())
        assertEquals(MusicSweepActivity::class.java.name, opens(R.id.btn_video_clean))
        assertEquals(WxSweepActivity::class.java.name, opens(R.id.btn_wechat_clean))
    }
}
