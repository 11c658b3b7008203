/*
 * Checks the bookkeeping App does at start-up in AppConfigStore, AppVersionStore and
 * ResetConfigStore. Robolectric creates App from the manifest before each test. startAgain builds
 * a second App on the same base context and runs onCreate, as a later launch would, so values kept
 * across starts can be compared. The other tests call DailyUsageReporter.checkDateChanged and
 * AppVersionStore.checkVersion directly.
 */
package com.android.mango.base

import android.content.Context
import android.os.Looper
import app.lifecycle.DailyUsageReporter
import app.prefs.AppConfigStore
import app.prefs.AppVersionStore
import app.prefs.ResetConfigStore
import com.android.mango.hfsnld3.Aehyre4Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun startAgain(): App {
        val app = App()
        // attach is not public, so it is called by reflection. It gives the new App the existing
        // base context, so it reads the same stores.
        ReflectionHelpers.callInstanceMethod<Any>(app, "attach",
            ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication().baseContext))
        app.onCreate()
        return app
    }

    @Test
    fun appStartsFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertEquals(1, (app as App).versionCode)
        val installTime = AppConfigStore.instance.appInstallTime
        assertTrue(installTime > 0)
        assertEquals(1, AppVersionStore.instance.currentVersion)
        assertEquals("1.0.0", AppVersionStore.instance.newVersionName)
        assertEquals(1, ResetConfigStore.instance.aliveNumber)

        app.initLibraries()
        // initLibraries leaves aliveNumber as it was; only a new start raises it.
        assertEquals(1, ResetConfigStore.instance.aliveNumber)

        // The 5 ms pause means a rewritten install time would differ, so equality shows the first
        // value was kept.
        Thread.sleep(5)
        startAgain()
        assertEquals(installTime, AppConfigStore.instance.appInstallTime)
        assertEquals(2, ResetConfigStore.instance.aliveNumber)
    }

    @Test
    fun placeholderActivityOpens() {
        val activity = Robolectric.buildActivity(Aehyre4Activity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        // The content frame holds exactly one child view.
        assertEquals(1, activity.findViewById<android.view.ViewGroup>(android.R.id.content).childCount)
    }

    @Test
    fun dailyCountersResetOnlyOnANewDate() {
        val reset = ResetConfigStore.instance
        reset.setUsed("clean", true)
        // The date has not changed, so the used flag stays set.
        DailyUsageReporter.instance.checkDateChanged()
        assertTrue(reset.isUsed("clean"))

        // A stored date in the past counts as a new date. The flags reset, today's date is stored
        // in yyyy-MM-dd form, and installDays stays 0 because the install time was recorded in
        // this run.
        AppConfigStore.instance.lastStartDate = "2000-01-01"
        DailyUsageReporter.instance.checkDateChanged()
        assertFalse(reset.isUsed("clean"))
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()), AppConfigStore.instance.lastStartDate)
        assertEquals(0, AppConfigStore.instance.installDays)
    }

    @Test
    fun versionCheckTellsNewUserStartAndUpgrade() {
        val calls = ArrayList<String>()
        val listener = object : AppVersionStore.VersionListener {
            override fun onUpgrade(oldVersion: Int, oldVersionName: String) { calls.add("upgrade $oldVersion $oldVersionName") }
            override fun onNewUser() { calls.add("new") }
            override fun onStart() { calls.add("start") }
        }
        val store = AppVersionStore.instance
        // Clearing the store makes the first check see no saved version, which is the new-user
        // case.
        store.mmkv.clear()
        store.checkVersion(3, "3.0", listener)
        store.checkVersion(3, "3.0", listener)
        store.checkVersion(4, "4.0", listener)
        // Runs the main looper before asserting, so listener calls posted there have arrived.
        shadowOf(Looper.getMainLooper()).idle()
        // The same version reports start, and a higher one reports upgrade with the old code 3 and
        // name "3.0".
        assertEquals(listOf("new", "start", "upgrade 3 3.0"), calls)
        assertEquals(4, store.currentVersion)
    }
}
