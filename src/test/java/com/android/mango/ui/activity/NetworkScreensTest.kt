/*
 * Drives four network screens under Robolectric, each from its start to the intent it hands on,
 * and checks that intent's extras and the page result() opens from it. Every test keeps one order.
 * It starts the screen with a source string and takes the intent that next() yields. It reads the
 * type and value extras, then opens the result page and compares its texts with string resources
 * formatted from those extras. The speed test also calls its web view's client by hand to move the
 * page along.
 */
package com.android.mango.ui.activity

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.android.mango.ui.ScreenFlow.next
import com.android.mango.ui.ScreenFlow.result
import com.android.mango.ui.ScreenFlow.start
import com.android.mango.ui.ScreenFlow.text
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkScreensTest {

    @Test
    fun networkBoostSpinsItsCirclesThenReportsTheGain() {
        val boost = start(AceBoostActivity::class.java, "home")
        val intent = next()
        assertEquals("network", intent.getStringExtra("type"))
        val gain = intent.getLongExtra("value", -1)
        // The gain varies from run to run, so only its range of 5 through 19 is pinned. The same
        // number is then formatted into the expected text, so a gain of 12 must read as "12%".
        assertTrue(gain in 5..19)
        assertTrue(boost.isFinishing)
        val result = result(intent)
        assertEquals("一键加速", text(result, R.id.tv_title))
        assertEquals(result.getString(R.string.result_speed_a_title, "$gain%"), text(result, R.id.tv_result_content))
    }

    @Test
    fun networkSafetyRunsItsRingsThenShowsTheSecurityResult() {
        val safe = start(NetSafeActivity::class.java, "home")
        val intent = next()
        assertEquals("security", intent.getStringExtra("type"))
        // The safety screen shows its own result layout and title as well as handing on the
        // security intent.
        assertEquals(View.VISIBLE, safe.findViewById<View>(R.id.layout_result).visibility)
        assertEquals(safe.getString(R.string.result_safe_title), text(safe, R.id.tv_result_title))
        assertEquals("网络安全", text(result(intent), R.id.tv_title))
    }

    @Test
    fun speedTestGoesOnWhenThePageStoresItsResult() {
        val test = start(NetSpeedTestActivity::class.java, "home")
        val container = test.findViewById<FrameLayout>(R.id.container)
        val web = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<WebView>().single()
        val page = shadowOf(web)
        val loading = test.findViewById<View>(R.id.loading)
        // Calls the page's WebViewClient directly, since no real page loads under Robolectric.
        // Finishing the load hides the loading view.
        page.webViewClient.onPageFinished(web, page.lastLoadedUrl)
        assertEquals(View.GONE, loading.visibility)
        // A resource load on the store-result URL is what moves the screen on. It then loads a
        // javascript: URL into the web view and hands on a speedtest intent.
        page.webViewClient.onLoadResource(web, "https://forge.speedtest.cn/api/v2/result/store?id=1")
        assertTrue(page.lastLoadedUrl.startsWith("javascript:"))
        val intent = next()
        assertEquals("speedtest", intent.getStringExtra("type"))
        assertEquals(test.getString(R.string.result_test_title), text(result(intent), R.id.tv_result_content))
    }

    @Test
    fun coolingRunsItsProgressThenReportsTheDrop() {
        val cool = start(PhoneCoolActivity::class.java, "battery_home")
        val intent = next()
        assertEquals("cool", intent.getStringExtra("type"))
        val drop = intent.getLongExtra("value", -1)
        assertTrue(drop in 5..19)
        // The drop appears in the same formatted sentence on the cooling screen and on the result
        // page.
        val shown = cool.getString(R.string.result_cool_a_desc, "$drop")
        assertEquals(shown, text(cool, R.id.tv_result_desc))
        assertEquals(shown, text(result(intent), R.id.tv_result_desc))
    }
}
