/*
 * Stand-in for a device waiting for smart-config Wi-Fi settings (what smartconfig.SmartLinkClientImpl
 * talks to). It listens on 127.0.0.1, UDP port PORT (system property "smartconfig.port", default
 * 45678), and answers every request (SSID, BSSID, password as three DataOutputStream.writeUTF
 * strings) with its MAC (6 bytes: the hardware address of this machine's first non-loopback
 * interface that is up) and its IPv4 address (4 bytes: the address it listens on).
 * Run: java -cp <classes> standin.smartconfig.SmartConfigResponder [port]   (Ctrl-C stops it)
 * From a test: new SmartConfigResponder(port).start() ... stop(); getSsid/getBssid/getPassword give
 * the last settings received.
 */
package standin.smartconfig;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class SmartConfigResponder {
    public static final String PORT_PROPERTY = "smartconfig.port";
    public static final int DEFAULT_PORT = 45678;

    private final int port;
    private DatagramSocket socket;
    private Thread thread;
    private volatile String ssid;
    private volatile String bssid;
    private volatile String password;

    public SmartConfigResponder(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        new SmartConfigResponder(port).start();
        System.out.println("smart-config responder listening on 127.0.0.1:" + port);
    }

    public synchronized void start() throws IOException {
        final byte[] mac = machineMac();
        final DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final byte[] ip = s.getLocalAddress().getAddress();
        socket = s;
        thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!s.isClosed()) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(request);
                    DataInputStream in = new DataInputStream(
                            new ByteArrayInputStream(request.getData(), 0, request.getLength()));
                    ssid = in.readUTF();
                    bssid = in.readUTF();
                    password = in.readUTF();
                    System.out.println("smart-config received SSID " + ssid + " (BSSID " + bssid + ")");
                    byte[] answer = new byte[10];
                    System.arraycopy(mac, 0, answer, 0, 6);
                    System.arraycopy(ip, 0, answer, 6, 4);
                    s.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                } catch (IOException e) {
                    if (!s.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "smartconfig-responder");
        thread.start();
    }

    public synchronized void stop() throws InterruptedException {
        if (socket != null) {
            socket.close();
            thread.join();
            socket = null;
            thread = null;
        }
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }

    private static byte[] machineMac() throws SocketException {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = nif.getHardwareAddress();
            if (nif.isUp() && !nif.isLoopback() && mac != null && mac.length == 6) {
                return mac;
            }
        }
        throw new SocketException("no network interface with a MAC address on this machine");
    }
}
