/*
 * Tests the foreground service that keeps a status-bar notification with feature shortcuts. Each
 * test gets a service that is created and given one start command when the field is initialised,
 * and destroyed afterwards. bar() inflates the RemoteViews the service builds, so that clicks and
 * text colours can be checked as the status bar would show them. One test walks every shortcut and
 * checks the intent it opens. The other follows which label turns red as features are marked used,
 * and checks that a wifi event replaces the foreground notification.
 */
package com.android.mango.service

import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import app.feature.core.notify.TaggedValue
import app.prefs.ResetConfigStore
import com.android.mango.ui.home.MainActivity
import com.android.mango.ui.home.TestPhone
import com.enjoy.wifi.king.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationForegroundServiceTest {
    /**
     * The start command, with flags 0 and start id 1, is what makes the service post its
     * foreground notification.
     */
    private val controller = Robolectric.buildService(NotificationForegroundService::class.java).create().startCommand(0, 1)
    private val service get() = controller.get()

    @After
    fun close() {
        controller.destroy()
    }

    /** The notification's bar as the status bar shows it. */
    private fun bar() = service.createRemoteViews(null, null, null, 0).apply(TestPhone.context, FrameLayout(TestPhone.context))

    @Test
    fun showsTheBarWhoseShortcutsOpenTheHomeScreenWithTheirTarget() {
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(R.layout.layout_status_notification_fun, notification.contentView.layoutId)
        assertEquals(service.notificationId, shadowOf(service).lastForegroundNotificationId)

        val bar = bar()
        // The home shortcut carries no page_target, so the expected extra is null.
        val targets = mapOf(R.id.ll_notify_home to null, R.id.ll_notify_speed to "notification_phone_speed",
            R.id.ll_notify_cool to "notification_phone_cool", R.id.ll_notify_test to "notification_phone_test",
            R.id.ll_notify_detect to "notification_phone_detect", R.id.ll_notify_clean to "notification_clean",
            R.id.ll_notify_virus to "notification_virus")
        for ((id, target) in targets) {
            bar.findViewById<android.view.View>(id).performClick()
            // Each click runs on the main looper before its intent is read. nextStartedActivity
            // takes one intent per pass.
            shadowOf(Looper.getMainLooper()).idle()
            val opened = shadowOf(TestPhone.context as android.app.Application).nextStartedActivity
            assertEquals(MainActivity::class.java.name, opened.component!!.className)
            assertEquals(target, opened.getStringExtra("page_target"))
        }
    }

    @Test
    fun redMarksTheFirstUnusedFeatureAndWifiEventsRebuildTheBar() {
        // Each call rebuilds the bar, so the result reflects ResetConfigStore at that moment.
        // "#FF2D2D" is the red being looked for.
        fun red() = listOf(R.id.tv_notify_speed, R.id.tv_notify_cool, R.id.tv_notify_test, R.id.tv_notify_detect)
            .filter { bar().findViewById<TextView>(it).currentTextColor == Color.parseColor("#FF2D2D") }
        // Only the first unused feature in the order speed, cool, test, detect is red. Marking
        // speed and cool as used moves the red to test.
        assertEquals(listOf(R.id.tv_notify_speed), red())
        ResetConfigStore.instance.setUsed("speed", true)
        ResetConfigStore.instance.setUsed("cool", true)
        assertEquals(listOf(R.id.tv_notify_test), red())
        ResetConfigStore.instance.setUsed("speedtest", true)
        ResetConfigStore.instance.setUsed("security", true)
        // Once all four features are used, no label is red.
        assertEquals(emptyList<Int>(), red())

        val before = shadowOf(service).lastForegroundNotification
        EventBus.getDefault().post(TaggedValue("wifi_connected", "Home"))
        // assertNotSame compares identity, so this holds only if the event made the service post a
        // new foreground notification.
        assertNotSame(before, shadowOf(service).lastForegroundNotification)
    }
}
