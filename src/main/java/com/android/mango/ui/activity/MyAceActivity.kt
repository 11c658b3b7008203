/*
 * Shows details of the network passed as the "wifi" extra: its name, a signal-strength label, its
 * security type, and the current connection's link speed and IP address. onCreate reads the extra
 * and the current WifiInfo and writes every view once. onClick handles the back icon and the cut
 * button.
 */
package com.android.mango.ui.activity

import android.graphics.Color
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ad.page.AbstractAdSlot
import app.system.helper.StatusBarUtils
import com.android.mango.utils.WifiUtils
import com.enjoy.wifi.king.R

class MyAceActivity : AbstractAdSlot(), View.OnClickListener {
    private var scanResult: ScanResult? = null
    private lateinit var wifiInfo: WifiInfo

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_my_spider_back -> finish()
            R.id.tv_my_spider_cut -> {
                // The cut button closes the screen only while Wi-Fi is enabled; otherwise the tap
                // is ignored.
                if (WifiUtils.isWifiEnabled(this)) {
                    finish()
                }
            }
            else -> {}
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_spider_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#FFFFFF"), true)
        // WifiUtils is assumed never to return null here; a null would throw before any view
        // is filled.
        wifiInfo = WifiUtils.getWifiInfo(this)
        scanResult = intent?.getParcelableExtra("wifi")

        findViewById<View>(R.id.iv_my_spider_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_my_spider_name_show).text = scanResult?.SSID

        val level = scanResult?.level
        // The level buckets are -49..0, -59..-50, -69..-60 and -100..-70 dBm. For example, -55
        // picks the normal label. A null level, a level above 0 or one below -100 leaves the
        // layout's text unchanged.
        if (level != null && level in 0 downTo -49) {
            findViewById<TextView>(R.id.tv_my_spider_strength_show).text =
                resources.getString(R.string.wifi_strength_four)
        } else if (level != null && level in -50 downTo -59) {
            findViewById<TextView>(R.id.tv_my_spider_strength_show).text =
                getString(R.string.home_fragment_strength_normal)
        } else if (level != null && level in -60 downTo -69) {
            findViewById<TextView>(R.id.tv_my_spider_strength_show).text =
                resources.getString(R.string.wifi_strength_one)
        } else if (level != null && level in -70 downTo -100) {
            findViewById<TextView>(R.id.tv_my_spider_strength_show).text =
                getString(R.string.home_fragment_strength_very_slow)
        }

        val capabilities = scanResult?.capabilities
        val hasWpa2 = capabilities?.contains("WPA2-PSK", true) ?: false
        // "WPA2-PSK" does not contain "WPA-PSK" as a substring, so a WPA2-only network gives
        // hasWpa false.
        val hasWpa = capabilities?.contains("WPA-PSK", true) ?: false

        // Both flags are tested first. For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" sets both and
        // shows the combined WPA/WPA2 label.
        if (hasWpa2 && hasWpa) {
            findViewById<TextView>(R.id.tv_my_spider_psd_show).text =
                resources.getString(R.string.wifi_password_type_WPA_WPA2)
        } else if (hasWpa) {
            findViewById<TextView>(R.id.tv_my_spider_psd_show).text =
                resources.getString(R.string.wifi_password_type_WPA)
        } else if (hasWpa2) {
            findViewById<TextView>(R.id.tv_my_spider_psd_show).text =
                resources.getString(R.string.wifi_password_type_WPA2)
        } else {
            findViewById<TextView>(R.id.tv_my_spider_psd_show).text =
                resources.getString(R.string.wifi_password_type_none)
        }

        // linkSpeed is already in Mbps, so 72 is shown as "72 Mbps".
        findViewById<TextView>(R.id.tv_my_spider_run_show).text = String.format("%d %s", wifiInfo.linkSpeed, "Mbps")
        findViewById<TextView>(R.id.tv_my_spider_ip_show).text = WifiUtils.intToIp(wifiInfo.ipAddress)
        findViewById<TextView>(R.id.tv_my_spider_cut).setOnClickListener(this)
    }
}
