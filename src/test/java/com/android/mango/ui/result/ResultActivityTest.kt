/*
 * Robolectric tests of the result page. open builds its intent from a type and a value, and the
 * tests check the texts chosen for them, that the feature is recorded as used along with a time,
 * and the card that points to a feature not yet used. The last test goes through the network boost
 * screen to see a recent use turn into an already optimal result.
 */
package com.android.mango.ui.result

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.feature.core.config.CategoryLists
import app.prefs.ResetConfigStore
import com.android.mango.ui.ScreenFlow.next
import com.android.mango.ui.ScreenFlow.result
import com.android.mango.ui.ScreenFlow.start
import com.android.mango.ui.ScreenFlow.text
import com.android.mango.ui.activity.AceBoostActivity
import com.android.mango.ui.activity.device.AceDeviceActivity
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {

    /**
     * value is a Long, so the 7 passed below travels as a long extra, as the boost screen's value
     * does in the last test.
     */
    private fun open(type: String, value: Long): ResultActivity = result(
        Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java).putExtra("type", type).putExtra("value", value))

    @Test
    fun showsTheTextOfItsTypeAndValueAndRecordsTheFeatureAsUsed() {
        val before = System.currentTimeMillis()
        val page = open("cool", 7)
        assertEquals("手机降温", text(page, R.id.tv_title))
        assertEquals(page.getString(R.string.result_cool_a_title), text(page, R.id.tv_result_content))
        // The value appears in the description as its decimal text.
        assertEquals(page.getString(R.string.result_cool_a_desc, "7"), text(page, R.id.tv_result_desc))
        assertTrue(ResetConfigStore.instance.isUsed("cool"))
        // before is taken ahead of opening, so the recorded time can only be equal to it or later.
        assertTrue(ResetConfigStore.instance.getTime("cool") >= before)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun theCardOpensTheFirstFeatureNotYetUsed() {
        // With speedtest marked used, the card skips it, and clicking the card opens
        // AceDeviceActivity.
        ResetConfigStore.instance.setUsed("speedtest", true)
        val page = open("security", 0)
        assertEquals("蹭网检测", text(page, R.id.tv_result_ad_title))
        page.findViewById<View>(R.id.cl_result_ad).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(AceDeviceActivity::class.java.name, next.component?.className)
        assertEquals("result", next.getStringExtra("page_source"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun theCardIsHiddenOnceEveryFeatureWasUsed() {
        CategoryLists.allCategories.forEach { ResetConfigStore.instance.setUsed(it, true) }
        assertEquals(View.GONE, open("virus", 0).findViewById<View>(R.id.cl_result_ad).visibility)
    }

    @Test
    fun aFeatureUsedWithinFifteenMinutesShowsItsAlreadyOptimalState() {
        // 14 × 60 × 1000 = 840 000 ms ago, one minute inside the fifteen-minute window, so the
        // boost screen sends value 0 and both screens show the optimal text.
        ResetConfigStore.instance.setTime("network", System.currentTimeMillis() - 14 * 60 * 1000L)
        val boost = start(AceBoostActivity::class.java, "home")
        val intent = next()
        assertEquals(0L, intent.getLongExtra("value", -1))
        val optimal = boost.getString(R.string.result_speed_b_title)
        assertEquals(optimal, boost.findViewById<TextView>(R.id.tv_result_title).text.toString())
        assertEquals(optimal, text(result(intent), R.id.tv_result_content))
    }
}
