/*
 * A small replacement for the remote-control UDP relay, written for this project (the real relay
 * can't be reached here). Runs on loopback. Packets are text fields separated by \005 (see
 * util/RemoteControl and util/ProtocolTransmit): "owner\005heart" records the sender's address
 * under that owner; any other packet is forwarded to the address recorded under its first field,
 * and dropped when none is. No other behaviour of the real relay is reproduced.
 */
package server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Relay {
    private static final String separator = "\005";
    private final DatagramSocket socket;
    private final Map<String, SocketAddress> owners = new ConcurrentHashMap<>();

    private final Thread thread = new Thread(this::run, "relay");

    private Relay(int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread.setDaemon(true);
        thread.start();
    }

    public static Relay start(int port) throws Exception {
        return new Relay(port);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void run() {
        byte[] buf = new byte[1400];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String[] fields = new String(p.getData(), 0, p.getLength()).split(separator);
                if (fields.length == 2 && fields[1].equals("heart")) {
                    owners.put(fields[0], p.getSocketAddress());
                } else if (owners.containsKey(fields[0])) {
                    socket.send(new DatagramPacket(p.getData(), p.getLength(), owners.get(fields[0])));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** java server.Relay [port] */
    public static void main(String[] args) throws Exception {
        Relay relay = start(args.length > 0 ? Integer.parseInt(args[0]) : 6500);
        System.out.println("relay at 127.0.0.1:" + relay.getPort());
        relay.thread.join();
    }
}
