/*
 * Drives RiskPresenter through a callback that keeps only the last list each callback delivered,
 * while Robolectric shadows set the clipboard, Wi-Fi, keyguard, permissions and installed
 * packages. As the assertions expect, checkRisks answers through onRisksLoaded with level 1 for
 * clipboard text and level 2 for an open network, and checkScreenLock answers through
 * onRisksUpdated with level 3 when the keyguard is not secure. Show times stored in AppConfigStore
 * hold back repeats, so tests rewind them to force a recheck. Installed names arrive later through
 * onNamesLoaded, so that test polls the main looper.
 */
package app.risk.list

import android.Manifest
import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.FrameLayout
import app.prefs.AppConfigStore
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RiskPresenterTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each callback replaces this list rather than adding to it. An emptiness assertion therefore
     * holds whether the callback never fired or delivered an empty list.
     */
    private var loaded = ArrayList<RiskItem>()
    private var updated = ArrayList<RiskItem>()
    /**
     * Stays null until onNamesLoaded runs. The polling loop in the last test uses null to mean
     * that nothing has arrived yet.
     */
    private var names: List<String>? = null
    private val presenter = RiskPresenter(object : RiskListCallback {
        override fun onRisksLoaded(risks: ArrayList<RiskItem>) { loaded = risks }
        override fun onRisksUpdated(risks: ArrayList<RiskItem>) { updated = risks }
        override fun onNamesLoaded(names: List<String>) { this@RiskPresenterTest.names = names }
    })

    /**
     * Makes ssid the connected network and lists it in the scan results with the given
     * capabilities, beside a second network named "Other". In the tests, "[ESS]" alone counts as
     * open and "[WPA2-PSK-CCMP][ESS]" as protected.
     */
    private fun connectTo(ssid: String, capabilities: String) {
        val wifi = shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        wifi.setConnectionInfo(info)
        wifi.setScanResults(listOf(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, -50, 2412),
            ShadowScanResult.newInstance("Other", "02:00:00:00:00:02", "[ESS]", -60, 2437)))
    }

    /** Shows the items in the risk list as the screen does, which records when each kind was shown. */
    private fun show(items: List<RiskItem>) {
        val adapter = RiskListAdapter(items)
        // A fresh holder is created for every position with a plain FrameLayout parent, so no
        // RecyclerView or layout is needed for the binding to happen.
        items.indices.forEach { adapter.onBindViewHolder(adapter.onCreateViewHolder(FrameLayout(app), 0), it) }
    }

    @Test
    fun findsClipboardOpenWifiAndScreenLockRisksAndFixingClearsTheClipboard() {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("l", "secret"))
        // The open-Wi-Fi check needs this permission. Without it no level 2 appears, as the third
        // test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        connectTo("Cafe", "[ESS]")
        presenter.checkRisks()
        presenter.checkScreenLock()
        // The clipboard gives level 1 and the open network level 2, in that order. Because the
        // keyguard is not made secure here, the lock risk comes separately as level 3.
        assertEquals(listOf(1, 2), loaded.map { it.level })
        // The title carries the SSID wrapped in corner brackets.
        assertEquals(app.getString(R.string.wifi_risk_title, "「Cafe」"), loaded[1].title)
        assertEquals(listOf(3), updated.map { it.level })

        presenter.clearClipboard()
        assertTrue(presenter.isClipboardEmpty())
        // With the show time reset to 0, no stored time can hold back the Wi-Fi risk. Only the
        // clipboard level should then drop out.
        AppConfigStore.instance.showWifiRiskTime = 0
        presenter.checkRisks()
        assertEquals(listOf(2), loaded.map { it.level })
    }

    @Test
    fun noRiskWhenClipboardEmptyWifiProtectedAndScreenLocked() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        connectTo("Home", "[WPA2-PSK-CCMP][ESS]")
        // A secure keyguard removes level 3, just as the protected network removes level 2.
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsKeyguardSecure(true)
        presenter.checkRisks()
        presenter.checkScreenLock()
        assertTrue(loaded.isEmpty() && updated.isEmpty())
    }

    @Test
    fun openWifiIsNotCheckedWithoutLocationPermission() {
        connectTo("Cafe", "[ESS]")
        presenter.checkRisks()
        // The clipboard is also empty in this test, so the only possible risk is the one the
        // missing permission suppresses.
        assertTrue(loaded.isEmpty())
    }

    @Test
    fun wifiAndScreenLockRisksAreCheckedAgainOnly24HoursAfterTheyWereShown() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        connectTo("Cafe", "[ESS]")
        presenter.checkRisks()
        presenter.checkScreenLock()
        // Binding both lists stores their show times. After that, the repeated checks report
        // nothing.
        show(loaded + updated)
        presenter.checkRisks()
        presenter.checkScreenLock()
        assertTrue(loaded.isEmpty() && updated.isEmpty())

        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 24 * 60 * 60 * 1000L
        // Both times are set one day plus one second in the past, just beyond the 24-hour window.
        // Each check then returns its risk again: 2 from checkRisks and 3 from checkScreenLock.
        AppConfigStore.instance.showWifiRiskTime = System.currentTimeMillis() - day - 1000
        AppConfigStore.instance.unlockRiskTime = System.currentTimeMillis() - day - 1000
        presenter.checkRisks()
        presenter.checkScreenLock()
        assertEquals(listOf(2, 3), (loaded + updated).map { it.level })
    }

    @Test
    fun virusLibraryIsRenamedOnceADay() {
        // The first call reports false. As the next line expects, it also leaves a virusLibVersion
        // that starts with today's date in yyyyMMdd form followed by a dot, so the second call
        // reports true.
        assertFalse(presenter.isScannedToday())
        assertTrue(AppConfigStore.instance.virusLibVersion.startsWith(SimpleDateFormat("yyyyMMdd").format(Date()) + "."))
        assertTrue(presenter.isScannedToday())
    }

    @Test
    fun installedAppNamesLeaveOutSystemApps() {
        // The label is set as nonLocalizedLabel so it reads without resources. The flags decide
        // whether the package counts as a system app.
        fun install(pkg: String, label: String, flags: Int) {
            val info = PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; this.flags = flags }
            }
            shadowOf(app.packageManager).installPackage(info)
        }
        install("com.example.notes", "Notes", 0)
        install("com.example.system", "System UI", ApplicationInfo.FLAG_SYSTEM)
        presenter.loadInstalledAppNames()
        // Runs the main looper every 10 ms for up to 5 seconds. If names never arrives, it stays
        // null and the assertion fails.
        val end = System.currentTimeMillis() + 5000
        while (names == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Only the non-system app's label is expected; "System UI" carries FLAG_SYSTEM.
        assertEquals(listOf("Notes"), names)
    }
}
