/*
 * Exercises the per-app notification settings screen against a bound NotificationService. Before
 * each test, setUp empties the process-wide lists and the store, installs three launcher apps,
 * binds the service and opens the screen once its list has loaded. The tests then check three
 * things: that the app switches and the feature switch change what the service intercepts, that
 * the list follows installs and uninstalls, and that the search box keeps its input to 20
 * characters. intercepted() posts a notification the way the system would and reports interception
 * when the service has removed it from its active set.
 */
package com.android.mango.notify

import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.notify.clean.NotificationDb
import app.notify.clean.NotifySetAdapter
import app.notify.clean.NotifySettings
import com.enjoy.wifi.king.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotifiSetActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<NotificationService>
    private lateinit var activity: NotifiSetActivity
    /**
     * Installed in every setUp. All three show as checked when the screen first opens.
     */
    private val apps = listOf("com.example.chat", "com.example.shop", "com.example.news")

    @Before
    fun setUp() {
        // The lists and the store outlive a single test in this process, so both are emptied
        // before the apps are installed and the screen is opened.
        NotificationService.clearAll()
        NotificationDb.instance.queryAll().forEach { NotificationDb.instance.delete(it.pkgName!!) }
        apps.forEach { installLauncherApp(it) }
        // Bound the way the system binds a listener, so that activeNotifications and
        // onNotificationPosted can be driven directly. tearDown unbinds and destroys it.
        service = Robolectric.buildService(NotificationService::class.java).create().bind()
        open()
    }

    private fun open() {
        activity = Robolectric.buildActivity(NotifiSetActivity::class.java).setup().get()
        // The list loads on an IO thread, then shows on the main one.
        val end = System.currentTimeMillis() + 5000
        // The loop ends as soon as the list is visible or 5 s have passed. On a timeout it carries
        // on anyway, and the later assertions fail instead.
        while (list().visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A RecyclerView under test has no size until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null and switchOf cannot find any rows.
        list().measure(0, 0)
        list().layout(0, 0, 480, 1600)
    }

    @After
    fun tearDown() {
        service.unbind().destroy()
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Package names in the adapter's order, which is what switchOf uses to turn a package into a
     * row position.
     */
    private fun shown() = (list().adapter as NotifySetAdapter).items!!.map { it.pkgName }

    private fun switchOf(pkg: String): SwitchCompat {
        // A package that is not in the list gives position -1, which has no holder, so the cast
        // throws.
        val row = list().findViewHolderForAdapterPosition(shown().indexOf(pkg)) as NotifySetAdapter.ViewHolder
        return row.toggle
    }

    /** Posts a clearable notification from [pkg] to the bound service; true when it was intercepted. */
    private fun intercepted(pkg: String, id: Int): Boolean {
        val n = Notification.Builder(app).setContentTitle("T").setContentText("x")
            .setSmallIcon(R.drawable.notification_default_small_icon).build()
        val sbn = StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0L)
        // Added to the active set before the listener hears of it, so that a cancel by the service
        // shows up as a missing key.
        shadowOf(service.get()).addActiveNotification(sbn)
        service.get().onNotificationPosted(sbn)
        return service.get().activeNotifications.none { it.key == sbn.key }
    }

    private fun tapFeatureSwitchAndAnswer(button: Int) {
        // This switch asks for confirmation in a dialog; the chosen button answers it.
        activity.findViewById<View>(R.id.switch_all).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }

    @Test
    fun theFeatureAndAppSwitchesReachTheService() {
        assertEquals(apps.toSet(), shown().toSet())
        assertTrue(apps.all { switchOf(it).isChecked })

        // Unchecking chat lets its notification through, while shop, still checked, is
        // intercepted.
        switchOf("com.example.chat").performClick()
        assertFalse(intercepted("com.example.chat", 1))
        assertTrue(intercepted("com.example.shop", 2))

        // Switching the feature off asks first: "no" keeps it on, "yes" turns it off and covers the list.
        val featureSwitch = activity.findViewById<SwitchCompat>(R.id.switch_all)
        tapFeatureSwitchAndAnswer(R.id.btn_later)
        assertTrue(featureSwitch.isChecked && NotifySettings.INSTANCE.isEnabled)
        tapFeatureSwitchAndAnswer(R.id.btn_update)
        assertFalse(featureSwitch.isChecked || NotifySettings.INSTANCE.isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_shadow).visibility)
        // With the feature off, even a checked app's notification stays active.
        assertFalse(intercepted("com.example.news", 3))

        // Turning the feature back on takes a single tap with no dialog. It hides the cover and
        // interception resumes; the new id keeps this key apart from the notification kept
        // earlier.
        featureSwitch.performClick()
        assertTrue(NotifySettings.INSTANCE.isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_shadow).visibility)
        assertTrue(intercepted("com.example.news", 4))
    }

    @Test
    fun listsTheAppsWhenAStoredOneWasUninstalledAndAnotherInstalled() {
        val spm = shadowOf(app.packageManager)
        // Both the launcher entry and the package are removed, so the stored row for news now
        // refers to an app that is no longer installed.
        spm.removeResolveInfosForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "com.example.news")
        spm.deletePackage("com.example.news")
        installLauncherApp("com.example.game")
        // Reopening the screen builds its list again from the package manager and the store.
        open()
        assertTrue("com.example.game" in shown())
    }

    @Test
    fun refusesTheTwentyFirstTypedCharacter() {
        val edit = activity.findViewById<EditText>(R.id.edit_search)
        "com.example.shop.app".forEach { edit.text.append(it) }
        edit.text.append("s")
        assertEquals("com.example.shop.app", edit.text.toString())
        assertEquals(app.getString(R.string.search_max_length), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchesByNameAndRefusesAnOverlongInput() {
        val edit = activity.findViewById<EditText>(R.id.edit_search)
        // Upper-case "SHOP" matches com.example.shop, whose label is "App com.example.shop", so
        // matching ignores case.
        edit.setText("SHOP")
        assertEquals(listOf("com.example.shop"), shown())
        edit.setText("")
        assertEquals(apps.toSet(), shown().toSet())
        // More than 20 characters at once is refused with a toast; the list stays as it was.
        edit.setText("com.example.chat.and.more")
        assertEquals(app.getString(R.string.search_max_length), ShadowToast.getTextOfLatestToast())
        // A refused setText keeps the earlier empty text rather than cutting the input down to 20
        // characters.
        assertEquals("", edit.text.toString())
        assertEquals(apps.toSet(), shown().toSet())
    }
}
