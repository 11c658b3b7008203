/*
 * Sets Wi-Fi state through Robolectric shadows for tests in several packages. connect writes both
 * ConnectivityManager's Wi-Fi network info and WifiManager's connection info, so the two agree.
 * scanResult builds scan entries, and send delivers a broadcast and runs the main looper so
 * receivers have run when it returns. showList measures and lays out a RecyclerView so row holders
 * can be found by position.
 */
package app.wifi

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

/** Test helper: sets the Wi-Fi state through Robolectric's shadows and sends Wi-Fi broadcasts. */
object TestWifi {
    /**
     * These getters read the application again on every access, so they follow the current test's
     * environment rather than holding an old one.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()
    val wifiManager: WifiManager get() = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /** The Wi-Fi network as ConnectivityManager reports it, and the connection info WifiManager gives. */
    fun connect(ssid: String?, state: SupplicantState = SupplicantState.COMPLETED, ip: String = "127.0.0.5") {
        // Only COMPLETED counts as connected. Any other supplicant state marks the network
        // DISCONNECTED and not connected.
        val connected = state == SupplicantState.COMPLETED
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, connected))
        val info = ShadowWifiInfo.newInstance()
        // A null ssid leaves the shadow's default SSID in place, which tests use for "connected
        // but name unknown".
        if (ssid != null) shadowOf(info).setSSID(ssid)
        shadowOf(info).setSupplicantState(state)
        shadowOf(info).setInetAddress(InetAddress.getByName(ip))
        shadowOf(wifiManager).setConnectionInfo(info)
    }

    fun scanResult(ssid: String, level: Int, capabilities: String = "[ESS]"): ScanResult =
        ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0${level and 7}", capabilities, level, 2412)

    fun send(intent: Intent) {
        context.sendBroadcast(intent)
        // Idling runs receivers queued on the main looper before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A laid-out list showing the adapter's rows. */
    fun showList(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Exact 1080×1920 specs followed by layout make LinearLayoutManager create holders for the
        // rows that fit. Rows beyond that height get no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }
}
