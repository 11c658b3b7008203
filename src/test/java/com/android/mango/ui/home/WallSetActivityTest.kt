/*
 * Robolectric tests of the wallpaper guide screen. chooseAndReturn taps "use", pauses the guide,
 * optionally installs the app's live wallpaper, waits past the guide's return delay and resumes
 * it. started then drains the record of launched screens, so each test can check that the chooser
 * came first and count the home screens after it. close resets the home screen and the sticky
 * events between tests.
 */
package com.android.mango.ui.home

import android.Manifest
import android.app.Application
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import app.core.feature.wallpaper.LiveWallpaperService
import app.feature.core.notify.TaggedValue
import app.prefs.ResetConfigStore
import com.android.mango.ui.activity.AceBoostActivity
import com.enjoy.wifi.king.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WallSetActivityTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own guide, already
     * driven through create, start and resume by setup.
     */
    private val wall = Robolectric.buildActivity(WallSetActivity::class.java).setup()

    @After
    fun close() {
        TestPhone.closeHome()
        // The default EventBus outlives a test, so a sticky success event left by the first test
        // would break the null checks of the second.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** The user taps "use", the chooser opens over the guide, the user may set the app's wallpaper, and comes back. */
    private fun chooseAndReturn(setWallpaper: Boolean) {
        wall.get().findViewById<View>(R.id.tv_wall_set_use_low_cost).performClick()
        // The pause and the later resume act out the chooser covering the guide and the user
        // coming back to it.
        wall.pause()
        if (setWallpaper) {
            // The cast lets shadowOf return the application shadow, which is the one that can
            // grant permissions.
            val app = TestPhone.context as Application
            // Setting a wallpaper component needs this permission, so it is granted before the
            // call.
            shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT)
            WallpaperManager.getInstance(app).setWallpaperComponent(ComponentName(app, LiveWallpaperService::class.java))
        }
        Thread.sleep(300) // the guide ignores a return within 250 ms of the tap, by the wall clock
        // Runs the tasks queued on the main looper before the guide resumes.
        shadowOf(Looper.getMainLooper()).idle()
        wall.resume()
    }

    /** The screens started so far, oldest first. */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(wall.get()).nextStartedActivity }.toList().reversed()

    @Test
    fun opensTheLiveWallpaperChooserAndGoesOnOnceTheWallpaperIsSet() {
        val guide = wall.get()
        guide.findViewById<View>(R.id.view_wall_set_white).performClick()
        assertEquals(Color.WHITE, (guide.findViewById<View>(R.id.view_wall_set_bg).background as ColorDrawable).color)
        assertEquals(Color.WHITE, guide.window.statusBarColor)

        chooseAndReturn(setWallpaper = true)
        val screens = started()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, screens[0].action)
        assertEquals(ComponentName(guide, LiveWallpaperService::class.java),
            screens[0].getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // With the wallpaper set, two home-screen launches follow the chooser; the second test,
        // which sets none, sees only one.
        assertEquals(listOf(MainActivity::class.java.name, MainActivity::class.java.name), screens.drop(1).map { it.component!!.className })
        assertTrue(guide.isFinishing)

        // The Wi-Fi tab of the home screen takes the sticky success event and opens the network boost.
        assertEquals("set_wallpaper_success", EventBus.getDefault().getStickyEvent(TaggedValue::class.java).tag)
        ResetConfigStore.instance.isShowNetSpeedToday = true
        val home = TestPhone.openHome().get()
        assertEquals(AceBoostActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertNull(EventBus.getDefault().getStickyEvent(TaggedValue::class.java))
    }

    @Test
    fun returningWithoutTheWallpaperGoesOnWithoutSuccess() {
        chooseAndReturn(setWallpaper = false)
        val screens = started()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, screens[0].action)
        assertEquals(listOf(MainActivity::class.java.name), screens.drop(1).map { it.component!!.className })
        assertTrue(wall.get().isFinishing)
        assertNull(EventBus.getDefault().getStickyEvent(TaggedValue::class.java))
    }
}
