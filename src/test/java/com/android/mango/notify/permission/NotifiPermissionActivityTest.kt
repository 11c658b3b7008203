/*
 * Checks that a tap on the permission hint's root view finishes the hint, and that
 * NotificationService.bound, set to false beforehand, reads true once the activity has been
 * destroyed.
 */
package com.android.mango.notify.permission

import android.view.View
import com.android.mango.notify.NotificationService
import com.enjoy.wifi.king.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotifiPermissionActivityTest {

    @Test
    fun aTapClosesTheHintAndFlagsTheListenerForRebinding() {
        // Starting from false means a later true can only have come from this activity.
        NotificationService.bound.set(false)
        val controller = Robolectric.buildActivity(NotifiPermissionActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.root_view).performClick()
        assertTrue(controller.get().isFinishing)
        // The flag is read only after the full teardown, so it also covers anything done during
        // pause, stop and destroy.
        controller.pause().stop().destroy()
        assertTrue(NotificationService.bound.get())
    }
}
