/*
 * Checks the home screen as TestPhone opens it: its two tabs, the status bar colour following the
 * pager, the exit overlay on back, and how page_target picks a screen to open. The @After step
 * closes each home screen through TestPhone.closeHome, so its tabs leave the event bus and
 * broadcasts before the next test. Intents built by target() carry page_source "notification" and
 * a page_target name. The first target arrives with the launch intent, and the rest come through
 * newIntent on the same controller.
 */
package com.android.mango.ui.home

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.prefs.AppConfigStore
import com.android.mango.service.NotificationForegroundService
import com.android.mango.ui.activity.AceBoostActivity
import com.android.mango.ui.activity.NetSpeedTestActivity
import com.android.mango.ui.activity.PhoneCoolActivity
import com.android.mango.ui.activity.device.AceDeviceActivity
import com.android.mango.ui.fragment.tall.antivirus.DuckVirusActivity
import com.android.mango.ui.fragment.tall.funct.DuckRunActivity
import com.android.mango.ui.fragment.tall.funct.SweepYouActivity
import com.enjoy.wifi.king.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun close() = TestPhone.closeHome()

    /**
     * Builds a notification-style launch intent naming the screen to open.
     */
    private fun target(name: String) = Intent().putExtra("page_source", "notification").putExtra("page_target", name)

    @Test
    fun showsTheTwoTabsRecoloursTheStatusBarAndStartsTheNotification() {
        val main = TestPhone.openHome().get()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("WiFi", "电池"), (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab_name).text.toString()
        })
        // The status bar is #00A0FF on the first page and #1382FF after jumping to the second
        // without animation.
        assertEquals(Color.parseColor("#00A0FF"), main.window.statusBarColor)
        main.findViewById<ViewPager>(R.id.vp).setCurrentItem(1, false)
        assertEquals(Color.parseColor("#1382FF"), main.window.statusBarColor)

        // Opening home starts the notification foreground service and clears the first-start flag.
        assertEquals(NotificationForegroundService::class.java.name, shadowOf(main).nextStartedService.component!!.className)
        assertFalse(AppConfigStore.instance.isAppFirstStart)
    }

    @Test
    fun backShowsTheExitOverlay() {
        val main = TestPhone.openHome().get()
        val overlay = main.findViewById<View>(R.id.layout_bye_bye)
        // Back does not finish the screen but shows the exit overlay. Stay hides it again, and
        // quit finishes the screen.
        main.onBackPressed()
        assertEquals(View.VISIBLE, overlay.visibility)
        main.findViewById<View>(R.id.tv_dialog_stay).performClick()
        assertEquals(View.GONE, overlay.visibility)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        main.findViewById<View>(R.id.tv_dialog_quit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun eachPageTargetOpensItsScreen() {
        val home = TestPhone.openHome(target("notification_clean"))
        val main = home.get()
        val first = shadowOf(main).nextStartedActivity
        // The target given at launch opens the sweep screen and passes the page_source on to it.
        assertEquals(SweepYouActivity::class.java.name, first.component!!.className)
        assertEquals("notification", first.getStringExtra("page_source"))

        val screens = mapOf(
            "notification_speed" to AceBoostActivity::class.java,
            "notification_virus" to DuckVirusActivity::class.java,
            "notification_phone_speed" to DuckRunActivity::class.java,
            "notification_phone_cool" to PhoneCoolActivity::class.java,
            "notification_phone_test" to NetSpeedTestActivity::class.java,
            "notification_phone_detect" to AceDeviceActivity::class.java)
        for ((name, screen) in screens) {
            home.newIntent(target(name))
            // The target name is the assertion message, so a failing row names itself.
            assertEquals(name, screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        val pager = main.findViewById<ViewPager>(R.id.vp)
        // Moves to the second tab first, so that the connect target can be seen to switch back to
        // the first.
        pager.setCurrentItem(1, false)
        home.newIntent(target("notification_connect"))
        assertEquals(0, pager.currentItem)
    }
}
