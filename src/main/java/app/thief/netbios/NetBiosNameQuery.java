/*
 * Sends a NetBIOS status query to UDP port 137 of one host and reads a name from the reply.
 * queryName calls sendPacket, which uses getHost, getPort and getRequest, then calls receivePacket
 * and slices the name out of the shared receive buffer.
 */
package app.thief.netbios;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * @Description: netbios 查询
 */
public class NetBiosNameQuery extends NetBiosProbe{

    public String host;
    public int port;

    public NetBiosNameQuery(String host) throws IOException {
        super();
        this.host = host;
        this.port = 137;
    }

    @Override
    public String getHost() {
        return this.host;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public byte[] getRequest() {
        // The message is a fixed 50 bytes: a 12-byte header, the encoded name from offset 12
        // through the zero at 45, then four bytes of type and class.
        byte[] request = new byte[50];
        // 事务ID 与标志位
        request[0] = 0;
        request[1] = 0;
        request[2] = 0;
        request[3] = 10 + 6;
        // 域名个数
        request[4] = 0;
        request[5] = 1;
        // 回答资源数量
        request[6] = 0;
        request[7] = 0;
        // 授权资源记录数量
        request[8] = 0;
        request[9] = 0;
        // 额外资源记录数量
        request[10] = 0;
        request[11] = 0;

        // 编码后的查询名称 "*"
        request[12] = 32;
        request[13] = 67;
        request[14] = 75;
        for (int i = 15; i < 45; i++) {
            request[i] = 65;
        }
        request[45] = 0;
        // 查询类型 NBSTAT，类 IN
        request[46] = 0;
        request[47] = 33;
        request[48] = 0;
        request[49] = 1;
        return request;
    }

    /**
     * Returns null when the reply is 56 bytes or shorter; when no reply arrives, receivePacket
     * throws the socket-timeout IOException.
     */
    public String queryName() throws IOException {
        // 发送 UDP 数据包
        sendPacket();

        // 接收响应包
        DatagramPacket packet = receivePacket();

        byte[] data = packet.getData();
        String receiveLog = "net bios receive = " + new String(data);
        // 解析名称
        if (packet.getLength() > 56) {
            StringBuilder builder = new StringBuilder(15);
            for (int i = 1; i < 16; i++) {
                // Masking with 0xFF maps each byte to a char from 0 to 255, so bytes 57 to 71
                // become 15 characters; trim then drops spaces and control characters at both
                // ends.
                char c = (char) (data[i + 56] & 0xFF);
                builder.append(c);
            }
            close();
            return builder.toString().trim();
        }
        return null;
    }
}
