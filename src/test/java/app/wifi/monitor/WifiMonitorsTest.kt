/*
 * Feeds Wi-Fi broadcasts through TestWifi.send to two monitors. WifiScanMonitor calls a
 * WifiStateListener, and WifiStateMonitor posts TaggedValue events on the default EventBus.
 * Private helpers build each kind of broadcast, and each test checks the exact order of calls or
 * events. Some broadcasts are included because they are expected to produce nothing.
 */
package app.wifi.monitor

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Parcelable
import app.feature.core.notify.TaggedValue
import app.wifi.TestWifi
import app.wifi.TestWifi.send
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WifiMonitorsTest {

    /**
     * Records each callback as a word, in order.
     */
    class Recorder : WifiStateListener {
        val calls = ArrayList<String>()
        override fun onWifiDisabled() { calls.add("disabled") }
        override fun onWifiEnabled() { calls.add("enabled") }
        override fun onScanResultsAvailable() { calls.add("scan") }
        override fun onWifiAssociating() { calls.add("associating") }
        override fun onWifiConnected() { calls.add("connected") }
        override fun onWifiDisconnected() { calls.add("disconnected") }
    }

    /**
     * A subscriber on the default EventBus that records each event as "tag=value".
     */
    class Events {
        val got = ArrayList<String>()
        @Subscribe
        fun onEvent(event: TaggedValue) { got.add("${event.tag}=${event.value}") }
    }

    private fun wifiState(state: Int) =
        Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state)

    private fun supplicant(state: SupplicantState) =
        Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, state as Parcelable)

    private fun wifiNetwork(state: NetworkInfo.DetailedState): Intent {
        val info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, false)
        // newInstance takes only the type number, so the type name "WIFI" is written straight into
        // the field.
        ReflectionHelpers.setField(info, "mTypeName", "WIFI")
        return Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
    }

    private fun scanDone(updated: Boolean) =
        Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, updated)

    @Test
    fun scanMonitorReportsStateChangesUntilUnregistered() {
        val listener = Recorder()
        // Constructing the monitor is enough for it to receive broadcasts; the test makes no
        // separate register call.
        val monitor = WifiScanMonitor(TestWifi.context, listener)
        send(wifiState(WifiManager.WIFI_STATE_ENABLED))
        send(wifiState(WifiManager.WIFI_STATE_DISABLED))
        send(wifiState(WifiManager.WIFI_STATE_ENABLING))
        send(supplicant(SupplicantState.ASSOCIATING))
        send(supplicant(SupplicantState.FOUR_WAY_HANDSHAKE))
        send(supplicant(SupplicantState.COMPLETED))
        send(supplicant(SupplicantState.DISCONNECTED))
        send(wifiNetwork(NetworkInfo.DetailedState.CONNECTED))
        send(wifiNetwork(NetworkInfo.DetailedState.DISCONNECTED))
        send(scanDone(false))
        send(scanDone(true))
        // ENABLING, FOUR_WAY_HANDSHAKE and a scan without updated results produce nothing.
        // Supplicant COMPLETED and DISCONNECTED map to connected and disconnected, and so do the
        // two network broadcasts. That gives 8 calls from 11 broadcasts.
        assertEquals(listOf("enabled", "disabled", "associating", "connected", "disconnected",
            "connected", "disconnected", "scan"), listener.calls)

        monitor.unregister()
        send(wifiState(WifiManager.WIFI_STATE_ENABLED))
        // After unregister the enabled broadcast adds nothing, so the count stays at 8.
        assertEquals(8, listener.calls.size)
    }

    @Test
    fun stateMonitorPostsWifiEvents() {
        val events = Events()
        EventBus.getDefault().register(events)
        try {
            // Constructing the monitor is enough for it to post events; it is not kept.
            WifiStateMonitor(TestWifi.context)
            send(wifiState(WifiManager.WIFI_STATE_DISABLED))
            send(wifiState(WifiManager.WIFI_STATE_ENABLED))
            TestWifi.connect("Home")
            send(supplicant(SupplicantState.COMPLETED))
            send(wifiNetwork(NetworkInfo.DetailedState.DISCONNECTED))
            TestWifi.connect(null, SupplicantState.DISCONNECTED)
            send(wifiNetwork(NetworkInfo.DetailedState.CONNECTED))
            send(scanDone(true))
            // The disconnected network gives wifi_open, and the connected network with no SSID
            // gives WifiInfo's unknown-SSID text. The scan broadcast gives no event.
            assertEquals(listOf("wifi_close=wifi_close", "wifi_open=wifi_open", "wifi_connected=\"Home\"",
                "wifi_open=wifi_open", "wifi_connected=<unknown ssid>"), events.got)
        } finally {
            // The default bus outlives the test, so the subscriber is removed even when an
            // assertion fails.
            EventBus.getDefault().unregister(events)
        }
    }
}
