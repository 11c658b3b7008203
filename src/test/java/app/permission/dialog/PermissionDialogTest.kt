/*
 * Tests PermissionDialog shown through showWithPermissions. The hint text depends on the
 * permission set it is given, and the tv_auth_permission button passes that set to the callback's
 * requestPermissions. The close button calls dismiss, and a dialog still showing when its activity
 * is recreated is not restored.
 */
package app.permission.dialog

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {

    @Test
    fun asksForThePermissionItIsGiven() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val calls = ArrayList<String>()
        val dialog = PermissionDialog(object : PermissionDialogCallback {
            override fun dismiss() { calls.add("dismiss") }
            override fun requestPermissions(permissions: Array<String>) { calls.add(permissions.joinToString()) }
        })
        dialog.showWithPermissions(activity.supportFragmentManager, "permission", PermissionDialog.LOCATION_PERMISSIONS)
        // Idling the main looper lets the show transaction run, so requireView has a view.
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        assertEquals("需要获取定位权限", view.findViewById<TextView>(R.id.tv_perm_dialog_hint).text.toString())
        view.findViewById<View>(R.id.tv_auth_permission).performClick()
        view.findViewById<View>(R.id.iv_auth_close).performClick()
        // Calls are recorded in click order, and the location set holds only fine location.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, "dismiss"), calls)
    }

    @Test
    fun aShowingDialogClosesWhenTheScreenIsRecreated() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        PermissionDialog(object : PermissionDialogCallback {
            override fun dismiss() {}
            override fun requestPermissions(permissions: Array<String>) {}
        }).showWithPermissions(screen.get().supportFragmentManager, "permission", PermissionDialog.STORAGE_PERMISSIONS)
        // After the full destroy-and-create cycle of recreation, the fragment manager must hold no
        // fragments at all.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, screen.get().supportFragmentManager.fragments.size)
    }
}
