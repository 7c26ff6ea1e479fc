/*
 * Implements the RemoteControl transport by sending every datagram to one relay server instead of
 * a peer, so connect and startService have no work to do. init opens a UDP socket and at once
 * sends a heartbeat naming the owner. send and recv then exchange raw datagrams with the relay
 * through that socket.
 */
package cn.com.telnoto.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ProtocolTransmit implements RemoteControl.Protocol {
    //中转服务器地址：ProtocolTransmit与ProtocolBonjour共用这一个设置
    static String relayIp = "203.0.113.1";
    static int relayPort = 6500;
    /**
     * Copied from the static settings at construction, so setRelay must be called before an
     * instance is built for it to apply here and in ProtocolBonjour.
     */
    private final String serverIp = relayIp;
    private final int serverPort = relayPort;
    private final String separator = "\005";
    private String owner;
    private DatagramSocket socket = null;

    public ProtocolTransmit() {
    }

    public static void setRelay(String ip, int port) {
        relayIp = ip;
        relayPort = port;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean init(String owner) {
        boolean isSuccess = true;
        try {
            this.owner = owner;
            socket = new DatagramSocket();
            // A failed heartbeat makes init return false even though the socket is already open.
            heart();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public boolean startService() {
        return true;
    }

    @Override
    public boolean connect(String target, long timeout) {
        // Always succeeds, because the relay rather than a discovered peer receives the data.
        return true;
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public int send(byte[] datas, int flag) {
        // Same contract as ProtocolBonjour: the flag comes back on success and -1 on any failure.
        int result = flag;
        try {
            InetAddress ServerAddress = InetAddress.getByName(serverIp);
            DatagramPacket outPacket = new DatagramPacket(datas, datas.length, ServerAddress, serverPort);
            socket.send(outPacket);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    @Override
    public byte[] recv(int flag) {
        byte[] result;
        try {
            // Reads one datagram of at most 1400 bytes, trimmed to its real length; any error
            // yields an empty array.
            int length = 1400;
            byte[] b = new byte[length];
            DatagramPacket p = new DatagramPacket(b, b.length);
            socket.receive(p);
            result = new byte[p.getLength()];
            System.arraycopy(p.getData(), 0, result, 0, result.length);
        } catch (Exception e) {
            e.printStackTrace();
            result = new byte[0];
        }
        return result;
    }

    @Override
    public int getProtocolType() {
        return RemoteControl.Protocol.PT_TRANSMIT;
    }

    private void heart() throws Exception {
        // The heartbeat uses the same separator-delimited layout as RemoteControl messages: the
        // owner id, the separator, then the word heart.
        String msg = owner + separator + "heart";
        InetAddress ServerAddress = InetAddress.getByName(serverIp);
        DatagramPacket outPacket = new DatagramPacket(msg.getBytes(), msg.getBytes().length, ServerAddress, serverPort);
        socket.send(outPacket);
    }
}
