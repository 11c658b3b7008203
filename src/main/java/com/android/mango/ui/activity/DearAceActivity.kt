/*
 * Fills a details screen from the ScanResult passed in, turning its signal level into one of four
 * strength words and its capabilities text into a security word. A missing result leaves the name
 * empty, reads as the weakest band and shows the open security word.
 */
package com.android.mango.ui.activity

import android.graphics.Color
import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ad.page.AbstractAdSlot
import app.system.helper.StatusBarUtils
import com.enjoy.wifi.king.R

/**
 * Details of a nearby network that is not the connected one: the name, signal band and security of
 * the ScanResult in extra "wifi", in the same bands and words as MyAceActivity.
 */
class DearAceActivity : AbstractAdSlot() {

    override fun getLayoutId(): Int {
        return R.layout.activity_dear_spider_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A white bar needs dark icons to stay readable.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#FFFFFF"), true)
        val scanResult: ScanResult? = intent?.getParcelableExtra("wifi")

        findViewById<View>(R.id.iv_my_spider_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_my_spider_name_show).text = scanResult?.SSID

        val level = scanResult?.level ?: -100
        findViewById<TextView>(R.id.tv_my_spider_strength_show).text = getString(
            when {
                // Bands by dBm, checked strongest first: -49 and up is the top band, -59 the next,
                // -69 the third; -65 gets wifi_strength_one, -75 the last.
                level >= -49 -> R.string.wifi_strength_four
                level >= -59 -> R.string.home_fragment_strength_normal
                level >= -69 -> R.string.wifi_strength_one
                else -> R.string.home_fragment_strength_very_slow
            }
        )

        val capabilities = scanResult?.capabilities ?: ""
        // Case-insensitive; "WPA-PSK" is not a substring of "WPA2-PSK", so a WPA2-only network
        // sets only hasWpa2.
        val hasWpa2 = capabilities.contains("WPA2-PSK", true)
        val hasWpa = capabilities.contains("WPA-PSK", true)
        findViewById<TextView>(R.id.tv_my_spider_psd_show).text = getString(
            when {
                // Both are checked first, as a mixed network such as [WPA-PSK-CCMP][WPA2-PSK-CCMP]
                // sets both flags.
                hasWpa2 && hasWpa -> R.string.wifi_password_type_WPA_WPA2
                hasWpa -> R.string.wifi_password_type_WPA
                hasWpa2 -> R.string.wifi_password_type_WPA2
                else -> R.string.wifi_password_type_none
            }
        )
    }
}
