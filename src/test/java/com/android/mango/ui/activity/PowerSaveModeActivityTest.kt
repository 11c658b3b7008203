/*
 * Checks the power-save mode screen. Tapping a mode only moves the selected icon, and the stored
 * mode changes only on confirm. After confirm the screen finishes and the battery saver screen
 * opens.
 */
package com.android.mango.ui.activity

import android.view.View
import android.widget.ImageView
import app.prefs.AppConfigStore
import com.android.mango.ui.ScreenFlow.start
import com.android.mango.ui.fragment.tall.funct.DuckBatteryActivity
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PowerSaveModeActivityTest {

    @Test
    fun theChosenModeIsStoredOnConfirmAndTheBatterySaverOpens() {
        val page = start(PowerSaveModeActivity::class.java, "battery_home")
        val icons = listOf(R.id.img_save_mode_1, R.id.img_save_mode_2, R.id.img_save_mode_3)
        // Gives the 1-based number of the first icon whose drawable came from the selected mipmap.
        // When none matches, indexOfFirst returns -1, so the result is 0.
        fun selected() = icons.indexOfFirst {
            shadowOf(page.findViewById<ImageView>(it).drawable).createdFromResId == R.mipmap.icon_save_mode_selected
        } + 1
        assertEquals(2, selected())
        page.findViewById<View>(R.id.btn_save_mode_1).performClick()
        assertEquals(1, selected())
        // Before confirm the store still holds mode 2, the mode shown selected when the screen
        // opened.
        assertEquals(2, AppConfigStore.instance.powerSaveMode)
        page.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(1, AppConfigStore.instance.powerSaveMode)
        assertEquals(DuckBatteryActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        assertTrue(page.isFinishing)
    }
}
