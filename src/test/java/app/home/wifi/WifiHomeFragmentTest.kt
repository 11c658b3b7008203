/*
 * Opens MainActivity through TestPhone and checks its WifiHomeFragment tab against WiFi states
 * faked by TestWifi: WiFi off, connected without location permission, and connected with it. Each
 * test sets the connection, permissions and scan results before opening, so the first display
 * already reflects them. It then inspects views, or taps them through TestPhone.tap, which gives
 * the Intent a tap started or null. The After hook closes the screen so each test starts fresh.
 */
package app.home.wifi

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.permission.dialog.PermissionDialog
import app.wifi.TestWifi
import app.wifi.TestWifi.scanResult
import com.android.mango.setting.SettingActivity
import com.android.mango.ui.activity.AceBoostActivity
import com.android.mango.ui.activity.DearAceActivity
import com.android.mango.ui.activity.MyAceActivity
import com.android.mango.ui.activity.NetSafeActivity
import com.android.mango.ui.activity.NetSpeedTestActivity
import com.android.mango.ui.activity.PhoneCoolActivity
import com.android.mango.ui.activity.device.AceDeviceActivity
import com.android.mango.ui.fragment.tall.funct.DuckRunActivity
import com.android.mango.ui.fragment.tall.funct.SweepYouActivity
import com.android.mango.ui.home.MainActivity
import com.android.mango.ui.home.TestPhone
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WifiHomeFragmentTest {

    @After
    fun close() = TestPhone.closeHome()

    private lateinit var home: ActivityController<MainActivity>
    private val main get() = home.get()
    /**
     * The one WifiHomeFragment among the activity's fragments; single fails the test if it is
     * missing or present twice.
     */
    private val tab get() = main.supportFragmentManager.fragments.filterIsInstance<WifiHomeFragment>().single()

    private fun view(id: Int): View = tab.rootView.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun grant(vararg permissions: String) = shadowOf(TestWifi.context as Application).grantPermissions(*permissions)

    private fun open() {
        // Three nearby networks with signals of -45, -55 and -72 dBm, set before the screen opens.
        shadowOf(TestWifi.wifiManager).setScanResults(listOf(scanResult("Cafe", -45), scanResult("Home", -55), scanResult("Shop", -72)))
        home = TestPhone.openHome()
    }

    /**
     * Idles the main looper first so pending list updates are laid out, then reads each adapter
     * row's name; a row with no laid-out holder fails on the !!.
     */
    private fun rows(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = view(R.id.rcv_wifi_list) as RecyclerView
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView
            .findViewById<TextView>(R.id.tv_wifi_item_name).text.toString() }
    }

    @Test
    fun wifiOffShowsTheClosedCard() {
        // No network and a disconnected supplicant make the tab show the closed-WiFi card.
        TestWifi.connect(null, SupplicantState.DISCONNECTED)
        open()
        assertEquals("WiFi已关闭", text(R.id.tv_wifi_state))
        assertEquals(View.VISIBLE, view(R.id.csl_wifi_close).visibility)
        assertEquals(View.GONE, view(R.id.rcv_wifi_list).visibility)
        // The open button starts the system WiFi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, TestPhone.tap(main, view(R.id.tv_wifi_open))!!.action)
    }

    @Test
    fun withoutLocationPermissionTheTabAsksForIt() {
        TestWifi.connect("Home")
        open()
        // The connected network's name shows before location permission is granted, while the list
        // stays hidden behind the permission prompt.
        assertEquals("Home", text(R.id.tv_home_frag_cur_wifi_name))
        assertEquals(View.VISIBLE, view(R.id.csl_permission_close).visibility)
        assertEquals(View.VISIBLE, view(R.id.ll_permission_tip).visibility)
        assertEquals(View.GONE, view(R.id.rcv_wifi_list).visibility)

        view(R.id.csl_permission_close).performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Feeding a denial back to the activity must show the permission_location toast.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.permission_location), ShadowToast.getTextOfLatestToast())

        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // Pausing and resuming makes the tab check the permission again, after which the prompt
        // hides and the list appears.
        home.pause().resume()
        assertEquals(View.GONE, view(R.id.csl_permission_close).visibility)
        assertEquals(View.GONE, view(R.id.ll_permission_tip).visibility)
        // The connected network comes first, followed by the other scan results.
        assertEquals(listOf("Home", "Cafe", "Shop"), rows())
    }

    @Test
    fun connectedShowsTheNetworkAndNearbyOnesWhoseRowsOpenTheirScreens() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        TestWifi.connect("Home")
        // The RSSI of -55 on the connection is what the signal-strength text is checked against.
        shadowOf(TestWifi.wifiManager.connectionInfo).setRssi(-55)
        open()
        assertEquals(View.VISIBLE, view(R.id.rl_wifi_list_state).visibility)
        assertEquals("Home", text(R.id.tv_home_frag_cur_wifi_name))
        assertEquals("信号强", text(R.id.tv_wifi_strength))
        assertEquals("网络可加速", text(R.id.tv_wifi_state))
        assertEquals(View.VISIBLE, view(R.id.rcv_wifi_list).visibility)
        assertEquals(listOf("Home", "Cafe", "Shop"), rows())

        val list = view(R.id.rcv_wifi_list) as RecyclerView
        // The first row, the connected network, opens MyAceActivity with its ScanResult in the
        // wifi extra; the next row opens DearAceActivity.
        val mine = TestPhone.tap(main, list.findViewHolderForAdapterPosition(0)!!.itemView)!!
        assertEquals(MyAceActivity::class.java.name, mine.component!!.className)
        assertEquals("Home", mine.getParcelableExtra<ScanResult>("wifi")!!.SSID)
        assertEquals(DearAceActivity::class.java.name, TestPhone.tap(main, list.findViewHolderForAdapterPosition(1)!!.itemView)!!.component!!.className)
    }

    @Test
    fun buttonsOpenTheirScreensAndCleaningAsksForStorageFirst() {
        TestWifi.connect("Home")
        open()
        val screens = mapOf(
            R.id.csl_home_cool to PhoneCoolActivity::class.java, R.id.csl_home_speed to DuckRunActivity::class.java,
            R.id.btn_setting to SettingActivity::class.java, R.id.csl_net_devices to AceDeviceActivity::class.java,
            R.id.view_tip_home to AceBoostActivity::class.java, R.id.lav_btn_speed to AceBoostActivity::class.java,
            R.id.csl_net_safe to NetSafeActivity::class.java, R.id.csl_net_qty to NetSpeedTestActivity::class.java)
        // Each button must start its mapped screen; two of the buttons share AceBoostActivity.
        for ((id, screen) in screens) {
            assertEquals(screen.name, TestPhone.tap(main, view(id))!!.component!!.className)
        }

        // Without storage permission the clean button starts nothing and shows a PermissionDialog;
        // once the permissions PermissionDialog asks for are granted, the same tap opens
        // SweepYouActivity.
        assertNull(TestPhone.tap(main, view(R.id.csl_home_clean)))
        assertTrue(main.supportFragmentManager.fragments.any { it is PermissionDialog })
        grant(*PermissionDialog.getStoragePermissions())
        assertEquals(SweepYouActivity::class.java.name, TestPhone.tap(main, view(R.id.csl_home_clean))!!.component!!.className)
    }
}
