/*
 * Drives the notification guide screen through the listener-access path. A tap on the open button
 * sends the user to the system notification-listener settings, and half a second later the
 * permission hint opens. Once the secure setting lists the service's component, a pause and resume
 * hands off to the cleaner screen, finishes the guide and marks the demo as shown.
 */
package com.android.mango.notify

import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import android.view.View
import app.notify.clean.NotifySettings
import com.android.mango.notify.permission.NotifiPermissionActivity
import com.enjoy.wifi.king.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifiGuideActivityTest {

    @Test
    fun asksForListenerAccessAndGoesOnToTheCleanerOnceGranted() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(NotifiGuideActivity::class.java).setup()

        controller.get().findViewById<View>(R.id.btn_open).performClick()
        // nextStartedActivity takes the oldest started intent first, so the settings intent has to
        // be read before the hint's intent.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Advancing the main looper by 500 ms runs the work the screen posted there, which here
        // starts the hint; without it the next read finds no intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(NotifiPermissionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The user allows access in the system settings and comes back.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        // The screen rechecks access when it resumes. The controller is paused first because setup
        // already left the activity resumed.
        controller.pause().resume()
        assertEquals(NotifiCleanActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing && NotifySettings.INSTANCE.isDemoShown)
    }
}
