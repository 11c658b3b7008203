/*
 * Checks the Wi-Fi detail screens and the free-connect screen, each opened with a scan result
 * under the "wifi" extra. TestWifi sets up the connected network and builds scan results from an
 * SSID, a signal level and a capabilities string. The screens render name, strength, security,
 * link speed and address from these. The free-connect tests then read the WifiManager's configured
 * networks and connection info to see whether the join happened. They compare the handed-on value,
 * 0 on success and 1 on failure, with the result page.
 */
package com.android.mango.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.os.Parcelable
import android.widget.TextView
import app.wifi.TestWifi
import com.android.mango.ui.ScreenFlow.next
import com.android.mango.ui.ScreenFlow.result
import com.android.mango.ui.ScreenFlow.text
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WifiScreensTest {

    /**
     * Runs the full activity setup with the given Parcelable under "wifi", so the views are filled
     * before the test reads them.
     */
    private fun <T : Activity> open(type: Class<T>, wifi: Parcelable): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra("wifi", wifi)).setup().get()

    @Test
    fun connectedNetworkShowsNameSignalSecuritySpeedAndAddress() {
        TestWifi.connect("Home", ip = "127.0.0.5")
        // The link speed is set on the shadow of the connection info, and the screen shows it with
        // a unit, so 72 reads as "72 Mbps".
        shadowOf(TestWifi.wifiManager.connectionInfo).setLinkSpeed(72)
        // A capabilities string listing both WPA and WPA2 must map to the combined WPA/WPA2 label,
        // and -55 to the normal strength label.
        val page = open(MyAceActivity::class.java, TestWifi.scanResult("Home", -55, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"))
        assertEquals("Home", text(page, R.id.tv_my_spider_name_show))
        assertEquals(page.getString(R.string.home_fragment_strength_normal), text(page, R.id.tv_my_spider_strength_show))
        assertEquals(page.getString(R.string.wifi_password_type_WPA_WPA2), text(page, R.id.tv_my_spider_psd_show))
        assertEquals("72 Mbps", text(page, R.id.tv_my_spider_run_show))
        assertEquals("127.0.0.5", text(page, R.id.tv_my_spider_ip_show))
        // Tapping the cut control finishes the screen.
        page.findViewById<TextView>(R.id.tv_my_spider_cut).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun nearbyNetworkShowsNameSignalAndSecurity() {
        // Each row pairs a level and a capabilities string with the expected labels. -40 with WPA2
        // gives strength four, and -65 with WPA TKIP gives strength one. -85 with a bare [ESS]
        // gives the very-slow strength and the no-password label.
        for ((level, caps, strength, security) in listOf(
            Quad(-40, "[WPA2-PSK-CCMP][ESS]", R.string.wifi_strength_four, R.string.wifi_password_type_WPA2),
            Quad(-65, "[WPA-PSK-TKIP][ESS]", R.string.wifi_strength_one, R.string.wifi_password_type_WPA),
            Quad(-85, "[ESS]", R.string.home_fragment_strength_very_slow, R.string.wifi_password_type_none))) {
            val page = open(DearAceActivity::class.java, TestWifi.scanResult("Cafe", level, caps))
            assertEquals("Cafe", text(page, R.id.tv_my_spider_name_show))
            assertEquals(page.getString(strength), text(page, R.id.tv_my_spider_strength_show))
            assertEquals(page.getString(security), text(page, R.id.tv_my_spider_psd_show))
        }
    }

    @Test
    fun freeConnectJoinsTheOpenNetworkAndReportsSuccess() {
        // Connecting to another SSID first lets the later connection-info check show that the
        // screen switched networks.
        TestWifi.connect("Other")
        val page = free("[ESS]")
        val intent = next()
        // WifiConfiguration keeps SSIDs wrapped in double quotes, hence the escaped quotes.
        val joined = TestWifi.wifiManager.configuredNetworks.single { it.SSID == "\"Free\"" }
        // The open network is joined with key management NONE.
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        assertEquals("\"Free\"", TestWifi.wifiManager.connectionInfo.ssid)
        assertEquals("连接成功", text(page, R.id.tv_connect_result_title))
        assertEquals("freeconnect", intent.getStringExtra("type"))
        assertEquals(0L, intent.getLongExtra("value", -1))
        assertEquals("连接成功", text(result(intent), R.id.tv_result_content))
    }

    @Test
    fun freeConnectReportsFailureForASecuredNetworkWithNoSavedPassword() {
        TestWifi.connect("Other")
        val page = free("[WPA2-PSK-CCMP][ESS]")
        val intent = next()
        // A secured network with no saved password is not added to the configured list at all.
        assertTrue(TestWifi.wifiManager.configuredNetworks.isEmpty())
        assertEquals("连接失败", text(page, R.id.tv_connect_result_title))
        assertEquals(1L, intent.getLongExtra("value", -1))
        assertEquals("连接失败", text(result(intent), R.id.tv_result_content))
    }

    private fun free(capabilities: String) = open(AceFreeActivity::class.java, TestWifi.scanResult("Free", -50, capabilities))

    /**
     * One case of the nearby-network loop, a data class so the for loop can destructure it.
     */
    private data class Quad(val level: Int, val caps: String, val strength: Int, val security: Int)
}
