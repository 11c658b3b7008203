/*
 * Checks that the device list shows, in order, the ThiefDevice list posted as a sticky event
 * before the screen opens, and that its back control finishes it. The @After step removes sticky
 * events so the list does not carry into other tests.
 */
package com.android.mango.ui.activity.device

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.thief.adapter.ThiefDetailAdapter
import app.thief.model.ThiefDevice
import com.enjoy.wifi.king.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AceDeviceListActivityTest {

    @After
    fun clearBus() = EventBus.getDefault().removeAllStickyEvents()

    @Test
    fun listsTheDevicesPostedBeforeItOpensAndBackCloses() {
        // Posted before the activity is built, so the sticky list is already on the bus when the
        // screen looks for it. The second device has no name, which is why only addresses are
        // compared.
        EventBus.getDefault().postSticky(mutableListOf(ThiefDevice("127.0.0.1", "ROUTER"), ThiefDevice("127.0.0.9")))
        val list = Robolectric.buildActivity(AceDeviceListActivity::class.java).setup().get()
        val adapter = list.findViewById<RecyclerView>(R.id.rcv_thief).adapter as ThiefDetailAdapter
        assertEquals(listOf("127.0.0.1", "127.0.0.9"), adapter.data.map { it.address })
        list.findViewById<View>(R.id.iv_thief_caught_back).performClick()
        assertTrue(list.isFinishing)
    }
}
