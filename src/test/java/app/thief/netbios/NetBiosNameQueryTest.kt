package app.thief.netbios

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlin.concurrent.thread

/** A NetBIOS responder on a loopback address stands in for a host of the LAN. */
class NetBiosNameQueryTest {
    private val hosts = ArrayList<DatagramSocket>()
    private var request: ByteArray? = null

    /** Answers one request with [reply] of it, or never when [reply] is null. */
    private fun host(address: String, reply: ((ByteArray) -> ByteArray)?): NetBiosNameQuery {
        // Port 0 lets the system pick a free port, and each test binds its own loopback address.
        val socket = DatagramSocket(0, InetAddress.getByName(address))
        hosts.add(socket)
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(512), 512)
            // runCatching swallows the exception from receive when @After closes the socket under
            // it.
            runCatching {
                socket.receive(packet)
                request = packet.data.copyOf(packet.length)
                val answer = reply?.invoke(request!!) ?: return@runCatching
                socket.send(DatagramPacket(answer, answer.size, packet.socketAddress))
            }
        }
        val query = NetBiosNameQuery(address)
        // The query is pointed at the responder's port instead of the standard NetBIOS port 137.
        query.port = socket.localPort
        return query
    }

    /** A node-status answer: 56 bytes of header and question, the name count, then one 18-byte name. */
    private fun nodeStatus(name: String): ByteArray {
        // 57 + 18 = 75 bytes: byte 56 holds a name count of 1, and the name, space-padded to 15
        // ASCII characters, starts at 57. The query returns it without the padding.
        val answer = ByteArray(57 + 18)
        answer[56] = 1
        name.padEnd(15).toByteArray(Charsets.US_ASCII).copyInto(answer, 57)
        return answer
    }

    @After
    fun closeHosts() = hosts.forEach { it.close() }

    @Test
    fun asksAHostForItsName() {
        val query = host("127.0.0.2") { nodeStatus("PRINTER-7") }
        assertEquals("PRINTER-7", query.queryName())
        val sent = request!!
        // 12-byte header, 34-byte name (length byte 32, 32 characters, zero end), then 2 bytes of
        // type and 2 of class: 50 in all.
        assertEquals(50, sent.size)
        // The wildcard name "*" encoded, then type NBSTAT (0x21), class IN.
        assertEquals("CKAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", String(sent, 13, 32, Charsets.US_ASCII))
        assertArrayEquals(byteArrayOf(0, 33, 0, 1), sent.copyOfRange(46, 50))
    }

    @Test
    fun shortAnswerGivesNoName() {
        // Only a 12-byte header comes back, too short for a name count, and the result is null
        // rather than an exception.
        val query = host("127.0.0.3") { it.copyOf(12) }
        assertNull(query.queryName())
    }

    @Test
    fun silentHostTimesOut() {
        val query = host("127.0.0.4", null)
        assertThrows(SocketTimeoutException::class.java) { query.queryName() }
        query.close()
    }
}
