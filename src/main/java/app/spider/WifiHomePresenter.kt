/*
 * Turns Wi-Fi state and stored usage records into calls on the attached SpiderListener view and
 * into display strings. refreshWifi calls updateWifiInfo only after WifiUtils reports a
 * connection, and updateWifiInfo picks one of three view callbacks. The text helpers and
 * getFirstUnusedIndex read the shared ResetConfigStore, so their results follow whatever other
 * code records there.
 */
package app.spider

import app.prefs.PureModeStore
import app.prefs.ResetConfigStore
import app.base.ui.BasePresenter

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager

import androidx.core.content.ContextCompat

import com.android.mango.utils.WifiUtils
import com.enjoy.wifi.king.R

class WifiHomePresenter(view: SpiderListener?) : BasePresenter<SpiderListener>(view) {
    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    val requestCode = 10001

    /**
     * Returns false at the first permission not granted; with an empty permissions array the loop
     * never runs and the result is true.
     */
    fun hasPermissions(context: Context): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun refreshWifi(context: Context) {
        if (WifiUtils.isWifiConnected(context)) {
            updateWifiInfo(context)
        } else {
            view.onSpiderStopped()
        }
    }

    fun updateWifiInfo(context: Context) {
        // A null from getConnectionInfo throws here, so callers should
        // reach this only after a connected check such as refreshWifi makes.
        val wifiInfo: WifiInfo = WifiUtils.getConnectionInfo(context)
        // An unknown SSID and a DISCONNECTED supplicant state are both reported as
        // onSpiderStarted; only a named, non-disconnected network reaches onWifiInfoChanged.
        when {
            wifiInfo.ssid.equals(WifiManager.UNKNOWN_SSID) -> {
                view.onSpiderStarted()
            }
            wifiInfo.supplicantState == SupplicantState.DISCONNECTED -> {
                view.onSpiderStarted()
            }
            else -> view.onWifiInfoChanged(wifiInfo)
        }
    }

    fun fetchWifiList(context: Context) {
        val wifiList = WifiUtils.getWifiList(context)
        view.onScanResults(wifiList)
    }

    fun isNetworkStale(): Boolean {
        // Stale means more than 15 minutes (900000 ms) since the time stored under "network"; a
        // time stored 10 minutes ago gives 600000, which is not stale.
        return System.currentTimeMillis() - ResetConfigStore.instance.getTime("network") > 15 * 60 * 1000
    }

    fun getSpeedText(context: Context): String {
        return if (isNetworkStale()) {
            context.getString(R.string.home_fragment_wifi_speed)
        } else {
            context.getString(R.string.home_fragment_wifi_best)
        }
    }

    fun getImproveText(context: Context): String {
        return if (isNetworkStale()) {
            // A new number from 10 to 30 inclusive is drawn on every call, so repeated calls can
            // show different values.
            context.getString(R.string.home_fragment_wifi_improve, (10..30).random())
        } else {
            context.getString(R.string.home_fragment_wifi_improved)
        }
    }

    fun isPureModeEnabled(): Boolean {
        return PureModeStore.instance.isPureMode
    }

    /**
     * Checks the four keys in fixed order and returns the 1-based position of the first unused
     * one, or 0 when all are used; with security and device used but speedtest not, the result is
     * 3.
     */
    fun getFirstUnusedIndex(): Int {
        val store = ResetConfigStore.instance
        if (!store.isUsed("security")) {
            return 1
        }
        if (!store.isUsed("device")) {
            return 2
        }
        if (!store.isUsed("speedtest")) {
            return 3
        }
        if (!store.isUsed("cool")) {
            return 4
        }
        return 0
    }

    fun release() {

    }
}
