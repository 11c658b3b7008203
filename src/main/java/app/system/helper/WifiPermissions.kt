package app.system.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Wi-Fi scan results and the connected network's name need the fine location permission.
 */
object WifiPermissions {

    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Same check as hasPermission: only fine location is asked, no Wi-Fi permission.
     */
    fun hasWifiPermission(context: Context): Boolean = hasPermission(context)
}
