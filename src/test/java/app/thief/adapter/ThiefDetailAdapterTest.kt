package app.thief.adapter

import android.widget.ImageView
import android.widget.TextView
import app.thief.model.ThiefDevice
import app.wifi.TestWifi
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThiefDetailAdapterTest {

    @Test
    fun rowsMarkThisDeviceAndTheRouter() {
        val me = TestWifi.context.getString(R.string.thief_i_am)
        // Only the first device gets a name. The other two are built from an address alone.
        val devices = mutableListOf(ThiefDevice("127.0.0.9", me), ThiefDevice("127.0.0.1"), ThiefDevice("127.0.0.21"))
        val list = TestWifi.showList(ThiefDetailAdapter(devices))
        val rows = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf(me, "未知设备", "未知设备"), rows.map { it.findViewById<TextView>(R.id.iv_thief_name).text.toString() })
        assertEquals("127.0.0.21", rows[2].findViewById<TextView>(R.id.iv_thief_address).text.toString())
        assertEquals(listOf(R.mipmap.ic_device_i, R.mipmap.ic_device_trans_kite, R.mipmap.ic_device_common),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.iv_thief_header).background).createdFromResId })
    }
}
