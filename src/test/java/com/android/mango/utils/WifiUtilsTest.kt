/*
 * Robolectric tests of WifiUtils against a shadowed WifiManager set up through TestWifi. They
 * cover the connection state and address, the security type read from capability strings, the
 * sorted nearby list and when scanning is allowed. A last test joins networks through
 * WifiScanMonitor and reads back the saved configurations.
 */
package com.android.mango.utils

import android.Manifest
import android.app.Application
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import app.wifi.TestWifi
import app.wifi.TestWifi.scanResult
import app.wifi.monitor.WifiMonitorsTest
import app.wifi.monitor.WifiScanMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WifiUtilsTest {
    private val context = TestWifi.context
    /**
     * This is a getter, so the shadow is looked up anew on each use rather than fixed when the
     * test is built.
     */
    private val shadowWifi get() = shadowOf(TestWifi.wifiManager)

    @Test
    fun answersForTheConnectedNetwork() {
        TestWifi.connect("Home", ip = "127.0.0.5")
        assertTrue(WifiUtils.isWifiConnected(context))
        val info = WifiUtils.getWifiInfo(context)
        assertEquals("\"Home\"", info.ssid)
        // intToIp turns the int address back into the dotted form it was set from.
        assertEquals("127.0.0.5", WifiUtils.intToIp(info.ipAddress))
        assertEquals(WifiUtils.SECURITY_PSK, WifiUtils.getSecurityType("[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]"))
        assertEquals(WifiUtils.SECURITY_WEP, WifiUtils.getSecurityType("[WEP][ESS]"))
        // A string naming only [ESS] counts as open.
        assertEquals(WifiUtils.SECURITY_NONE, WifiUtils.getSecurityType("[ESS]"))

        // A null SSID with a disconnected supplicant state must read as not connected.
        TestWifi.connect(null, SupplicantState.DISCONNECTED)
        assertFalse(WifiUtils.isWifiConnected(context))
    }

    @Test
    fun nearbyListIsStrongestFirstWithTheConnectedNetworkLeading() {
        TestWifi.connect("Home")
        // Traced: the empty SSID is dropped although it is strongest at -30, and the two Cafe
        // entries fold into the stronger -40. The connected Home leads at -70, ahead of stronger
        // networks, followed by Cafe -40 and then Shop -60 by strength.
        shadowWifi.setScanResults(listOf(scanResult("Cafe", -80), scanResult("Home", -70),
            scanResult("", -30), scanResult("Cafe", -40), scanResult("Shop", -60)))
        val list = WifiUtils.getWifiList(context).map { it.scanResult.SSID to it.scanResult.level }
        assertEquals(listOf("Home" to -70, "Cafe" to -40, "Shop" to -60), list)
    }

    @Test
    fun scanNeedsWifiOnAndLocationPermission() {
        val app = context as Application
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TestWifi.wifiManager.isWifiEnabled = true
        assertTrue(WifiUtils.isScanAvailable(context))
        TestWifi.wifiManager.isWifiEnabled = false
        assertFalse(WifiUtils.isWifiEnabled(context))
        assertFalse(WifiUtils.isScanAvailable(context))
        TestWifi.wifiManager.isWifiEnabled = true
        // Wi-Fi is switched back on first, so this last check fails on the permission alone.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertFalse(WifiUtils.isScanAvailable(context))
    }

    @Test
    fun joinsOpenAndSecuredNetworks() {
        val monitor = WifiScanMonitor(context, WifiMonitorsTest.Recorder())
        // A null password joins the network as open, giving a configuration with no key
        // management.
        monitor.connect(scanResult("Cafe", -50), null)
        val open = WifiUtils.getConfiguration("Cafe", context)!!
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        assertTrue(shadowWifi.isNetworkEnabled(open.networkId))

        monitor.connect(scanResult("Home", -50, "[WPA2-PSK-CCMP][ESS]"), "secret12")
        val secured = WifiUtils.getConfiguration("Home", context)!!
        assertTrue(secured.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
        // The passphrase is stored wrapped in quotes, as WifiConfiguration expects.
        assertEquals("\"secret12\"", secured.preSharedKey)
        assertEquals(secured.networkId, shadowWifi.lastEnabledNetwork.first)
        assertNull(WifiUtils.getConfiguration("Shop", context))

        // A saved network is joined again under its own id, without adding another.
        assertTrue(WifiUtils.connectConfiguration(open, context))
        assertEquals(open.networkId, shadowWifi.lastEnabledNetwork.first)
        // There are two configurations, Cafe and Home, so rejoining Cafe added none.
        assertEquals(2, TestWifi.wifiManager.configuredNetworks.size)
        monitor.unregister()
    }
}
