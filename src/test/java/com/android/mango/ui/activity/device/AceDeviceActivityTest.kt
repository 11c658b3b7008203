/*
 * Checks the device scan against real UDP sockets on loopback. Each test opens a responder socket,
 * points AceDeviceActivity.port at it and starts the scan. It then reads the handed-on intent and
 * the sticky list the scan posts to EventBus. The found count travels as the intent's value, and
 * the ThiefDevice list as a sticky ArrayList that the result page's link leads to. The @After step
 * closes every socket, puts the port back to 137 and removes sticky events, so no test leaks into
 * the next.
 */
package com.android.mango.ui.activity.device

import android.view.View
import app.thief.model.ThiefDevice
import app.wifi.TestWifi
import com.android.mango.ui.ScreenFlow.next
import com.android.mango.ui.ScreenFlow.result
import com.android.mango.ui.ScreenFlow.start
import com.android.mango.ui.ScreenFlow.text
import com.enjoy.wifi.king.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

/** The connected network is 127.0.0.5's /24 on loopback; a responder on 127.0.0.9 stands in for a LAN host. */
@RunWith(RobolectricTestRunner::class)
class AceDeviceActivityTest {
    /**
     * Every socket host() opened, kept so closeHosts can close them. Closing also makes the
     * responder thread's blocking receive throw, which runCatching swallows and so ends the loop.
     */
    private val hosts = ArrayList<DatagramSocket>()

    @After
    fun closeHosts() {
        hosts.forEach { it.close() }
        AceDeviceActivity.port = 137
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** A socket on [address] whose port the check asks; it answers each query with a node status naming [name], or never. */
    private fun host(address: String, name: String?) {
        // Port 0 lets the system pick a free port, which then becomes the port the scan queries.
        val socket = DatagramSocket(0, InetAddress.getByName(address))
        hosts.add(socket)
        AceDeviceActivity.port = socket.localPort
        // Without a name the socket still holds the port, but no thread reads from it, so no reply
        // ever comes.
        if (name == null) return
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(512), 512)
            runCatching {
                while (true) {
                    socket.receive(packet)
                    // The reply is 57 + 18 = 75 bytes. Byte 56 is set to 1, and the name, padded
                    // with spaces to 15 ASCII characters, is copied in from offset 57. That leaves
                    // the last three bytes zero.
                    val answer = ByteArray(57 + 18)
                    answer[56] = 1
                    name.padEnd(15).toByteArray(Charsets.US_ASCII).copyInto(answer, 57)
                    // Replies to whatever address and port the query came from.
                    socket.send(DatagramPacket(answer, answer.size, packet.socketAddress))
                }
            }
        }
    }

    @Test
    fun findsTheHostThatAnswersAndTheResultPageOpensTheList() {
        TestWifi.connect("Home", ip = "127.0.0.5")
        host("127.0.0.9", "PRINTER-7")
        start(AceDeviceActivity::class.java, "home")
        val intent = next(100)
        assertEquals("device", intent.getStringExtra("type"))
        assertEquals(1L, intent.getLongExtra("value", -1))
        // The sticky event is looked up by ArrayList's class, and each element is cast to
        // ThiefDevice.
        val found = EventBus.getDefault().getStickyEvent(ArrayList::class.java).map { it as ThiefDevice }
        assertEquals(listOf("127.0.0.9" to "PRINTER-7"), found.map { it.address to it.thiefName })
        val page = result(intent)
        assertEquals(page.getString(R.string.result_device_title, "1台"), text(page, R.id.tv_result_content))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_result_arrow).visibility)
        // Tapping the result description opens the device list screen.
        page.findViewById<View>(R.id.tv_result_desc).performClick()
        assertEquals(AceDeviceListActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun findsNoneWhenNoHostAnswers() {
        TestWifi.connect("Home", ip = "127.0.0.5")
        host("127.0.0.9", null)
        start(AceDeviceActivity::class.java, "home")
        val intent = next(100)
        assertEquals(0L, intent.getLongExtra("value", -1))
        assertEquals(0, EventBus.getDefault().getStickyEvent(ArrayList::class.java).size)
    }
}
