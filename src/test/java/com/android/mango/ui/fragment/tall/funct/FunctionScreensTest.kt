/*
 * Checks four function screens, each started through ScreenFlow and followed to the intent it
 * hands on and its result page. The tests pin what each intent carries: a type string, and either
 * a value or none at all. The battery and speed screens send no value, and the battery screen
 * passes its message as a desc extra instead.
 */
package com.android.mango.ui.fragment.tall.funct

import app.prefs.ResetConfigStore
import app.wifi.TestWifi
import com.android.mango.ui.ScreenFlow.next
import com.android.mango.ui.ScreenFlow.result
import com.android.mango.ui.ScreenFlow.start
import com.android.mango.ui.ScreenFlow.text
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FunctionScreensTest {

    @Test
    fun batterySaverPassesOnTheAppsItClosed() {
        val saver = start(DuckBatteryActivity::class.java, "battery_home")
        val intent = next()
        assertEquals("battery", intent.getStringExtra("type"))
        assertFalse(intent.hasExtra("value"))
        val closed = text(saver, R.id.tv_function_result_describe)
        // The count of closed apps varies, so the text is matched by pattern. It must then be
        // identical on the screen, in the desc extra and on the result page.
        assertTrue(closed.matches(Regex("已关闭\\d+个后台耗电应用")))
        assertEquals(closed, intent.getStringExtra("desc"))
        assertEquals(closed, text(result(intent), R.id.tv_result_desc))
    }

    @Test
    fun speedUpRecordsItselfAsUsedAtOnceAndReportsTheFreedMemory() {
        start(DuckRunActivity::class.java, "home")
        // Checked before next(), so the use is recorded as soon as the screen starts, not at its
        // end.
        assertTrue(ResetConfigStore.instance.isUsed("speed"))
        val intent = next()
        assertEquals("speed", intent.getStringExtra("type"))
        assertFalse(intent.hasExtra("value"))
        assertEquals("内存已优化", text(result(intent), R.id.tv_result_content))
    }

    @Test
    fun cameraCheckNamesTheConnectedNetwork() {
        TestWifi.connect("Home")
        val check = start(DuckSeeActivity::class.java, "battery_home")
        // The describe text names the connected SSID, here Home, without quotes.
        assertEquals("当前连接网络:Home", text(check, R.id.tv_function_describe))
        val intent = next()
        assertEquals("camera", intent.getStringExtra("type"))
        assertEquals(0L, intent.getLongExtra("value", -1))
        assertEquals("当前网络未发现摄像头", text(result(intent), R.id.tv_result_desc))
    }

    @Test
    fun virusScanEndsSafe() {
        // Started with no source argument, unlike the other screens.
        val scan = start(DuckCovinActivity::class.java)
        assertEquals(scan.getString(R.string.function_virus), text(scan, R.id.tv_function))
        val intent = next()
        assertEquals("virus", intent.getStringExtra("type"))
        assertEquals(0L, intent.getLongExtra("value", -1))
        assertEquals("手机保护中", text(result(intent), R.id.tv_result_content))
    }
}
