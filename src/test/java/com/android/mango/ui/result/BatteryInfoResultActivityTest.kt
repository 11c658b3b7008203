/*
 * Robolectric test that feeds battery readings as sticky broadcasts and walks from the battery
 * detection screen to the readings page, checking each value the page shows. It then sends a
 * second reading to see the page update, and checks where its action button leads.
 */
package com.android.mango.ui.result

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.android.mango.ui.ScreenFlow.next
import com.android.mango.ui.ScreenFlow.start
import com.android.mango.ui.ScreenFlow.text
import com.android.mango.ui.activity.PhoneCoolActivity
import com.android.mango.ui.fragment.tall.funct.DuckDectecActivity
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryInfoResultActivityTest {

    /**
     * The broadcast is sticky, so a receiver registered after the send still gets this reading.
     * Voltage is in millivolts and temperature in tenths of a degree.
     */
    private fun battery(level: Int, health: Int) = RuntimeEnvironment.getApplication().sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
            .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))

    @Test
    fun batteryDetectionLeadsToTheBatteryReadings() {
        battery(45, BatteryManager.BATTERY_HEALTH_GOOD)
        start(DuckDectecActivity::class.java, "battery_home")
        val intent = next()
        assertEquals(BatteryInfoResultActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(BatteryInfoResultActivity::class.java, intent).setup().get()
        assertEquals("当前电量百分比 45%", text(page, R.id.tv_battery_level))
        // 3850 mV shows as 3.85V, and 315 tenths of a degree shows as 31, with the half dropped.
        assertEquals("3.85V", text(page, R.id.tv_battery_voltage))
        assertEquals("31 ℃", text(page, R.id.tv_battery_tem))
        assertEquals("健康", text(page, R.id.tv_battery_health))
        assertEquals("USB充电", text(page, R.id.tv_charge_state))
        // The current capacity is the level's share of the total: 45% of 1000 mAh gives 450.
        assertEquals("1000 mAh", text(page, R.id.tv_total_capacity))
        assertEquals("450 mAh", text(page, R.id.tv_cur_capacity))

        // A later reading that reports a fault shows it with the error art.
        battery(44, BatteryManager.BATTERY_HEALTH_OVERHEAT)
        // The update arrives through the main looper, so the looper is idled before the page is
        // read again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("电池过热", text(page, R.id.tv_battery_health))
        assertEquals(R.mipmap.icon_battery_error,
            shadowOf(page.findViewById<ImageView>(R.id.icon_battery_state).drawable).createdFromResId)

        page.findViewById<View>(R.id.btn_bottom_action).performClick()
        assertEquals(PhoneCoolActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }
}
