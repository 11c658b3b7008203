/*
 * Base for one UDP request and reply. The constructor opens a socket on any free port with a 500
 * ms receive timeout. sendPacket builds a datagram from the subclass's host, port and payload,
 * receivePacket blocks for one reply, and close releases the socket.
 */
package app.thief.netbios;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * @Description: UDP连接
 */
public abstract class NetBiosProbe {


    /**
     * Every received packet wraps this same array, so a later receivePacket overwrites the bytes
     * an earlier one returned.
     */
    public final byte[] buffer = new byte[1024];
    public final DatagramSocket socket;

    public NetBiosProbe() throws SocketException {
        socket = new DatagramSocket();
        // 设置接收超时时间
        socket.setSoTimeout(500);
    }

    /**
     * 接收UDP响应数据包
     *
     * @return UDP响应包
     */
    public DatagramPacket receivePacket() throws IOException {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        return packet;
    }

    /**
     * 关闭UDP连接
     */
    public void close() {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * 发送UDP请求数据包
     */
    public void sendPacket() throws IOException {
        byte[] request = getRequest();
        // The host string is resolved on every send, so an unknown name fails here with an
        // UnknownHostException.
        DatagramPacket packet = new DatagramPacket(request, request.length, InetAddress.getByName(getHost()), getPort());
        socket.send(packet);
    }

    /**
     * @return UDP服务器主机
     */
    public abstract String getHost();

    /**
     * @return UDP服务器端口
     */
    public abstract int getPort();

    public abstract byte[] getRequest();
}
