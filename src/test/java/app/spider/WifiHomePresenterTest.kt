/*
 * Checks what WifiHomePresenter reports to a recording SpiderListener, and how SpiderAdapter draws
 * its rows. TestWifi sets the connection and the scan results. refreshWifi turns the connection
 * state into stopped, started or info calls, and fetchWifiList hands an ordered list to
 * onScanResults. That list is then laid out in a RecyclerView so each row's icon and badges can be
 * read.
 */
package app.spider

import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.view.View
import android.widget.ImageView
import app.spider.adapter.SpiderAdapter
import app.wifi.TestWifi
import app.wifi.TestWifi.scanResult
import app.wifi.model.ScanResultHolder
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WifiHomePresenterTest {

    /**
     * Keeps the calls in arrival order as strings. Each onScanResults replaces results.
     */
    class Screen : SpiderListener {
        val calls = ArrayList<String>()
        var results: List<ScanResultHolder> = emptyList()
        override fun onWifiInfoChanged(wifiInfo: WifiInfo) { calls.add("info ${wifiInfo.ssid}") }
        override fun onSpiderStarted() { calls.add("started") }
        override fun onSpiderStopped() { calls.add("stopped") }
        override fun onScanResults(results: List<ScanResultHolder>) { this.results = results }
    }

    private val context = TestWifi.context
    private val view = Screen()
    private val presenter = WifiHomePresenter(view)

    @Test
    fun wifiStateDecidesWhatTheTabShows() {
        // A disconnected supplicant state gives "stopped".
        TestWifi.connect(null, SupplicantState.DISCONNECTED)
        presenter.refreshWifi(context)
        // Connected, but without location permission the name is unknown.
        TestWifi.connect(null)
        // Connected with no SSID gives only "started", with no info call.
        presenter.refreshWifi(context)
        TestWifi.connect("Home")
        presenter.refreshWifi(context)
        // WifiInfo.ssid returns the name in quotes, hence "\"Home\"".
        assertEquals(listOf("stopped", "started", "info \"Home\""), view.calls)
    }

    @Test
    fun scanResultsBecomeTheListWithSignalIcons() {
        TestWifi.connect("Home")
        shadowOf(TestWifi.wifiManager).setScanResults(listOf(scanResult("Cafe", -45),
            scanResult("Shop", -55), scanResult("Park", -65), scanResult("Home", -75)))
        presenter.fetchWifiList(context)
        // The connected "Home" comes first even though it is the weakest at -75. The rest follow
        // by descending signal: -45, -55, -65.
        assertEquals(listOf("Home", "Cafe", "Shop", "Park"), view.results.map { it.scanResult.SSID })

        val list = TestWifi.showList(SpiderAdapter(ArrayList(view.results)))
        val icons = (0 until 4).map { row ->
            val holder = list.findViewHolderForAdapterPosition(row)!!
            shadowOf(holder.itemView.findViewById<ImageView>(R.id.iv_wifi_item).background).createdFromResId
        }
        // The icons follow each row's level. Home at -75 gets ic_spider_1, Cafe at -45 gets
        // ic_spider_4, Shop at -55 gets ic_spider_3, and Park at -65 gets ic_spider_2.
        assertEquals(listOf(R.mipmap.ic_spider_1, R.mipmap.ic_spider_4, R.mipmap.ic_spider_3, R.mipmap.ic_spider_2), icons)
        val connectedRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The connected network's row hides view_conn_free.
        assertEquals(View.GONE, connectedRow.findViewById<View>(R.id.view_conn_free).visibility)
    }

    @Test
    fun emptyListOffersItsAction() {
        val adapter = SpiderAdapter(ArrayList())
        TestWifi.showList(adapter)
        val asked = ArrayList<String>()
        // The list is shown first so the adapter is attached to a RecyclerView. Kind 1 gives the
        // layout whose tv_spider_open_permission calls only onOpenPermission.
        adapter.showEmptyView(1, object : SpiderAdapter.SpiderActionListener {
            override fun onOpenSpider() { asked.add("open") }
            override fun onOpenPermission() { asked.add("permission") }
            override fun onRunSpider() { asked.add("run") }
        })
        adapter.emptyLayout!!.findViewById<View>(R.id.tv_spider_open_permission).performClick()
        assertEquals(listOf("permission"), asked)
    }
}
