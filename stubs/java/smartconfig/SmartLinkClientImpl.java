/*
 * Stand-in for the smart-config client (package smartconfig), which no registry serves here.
 * It sends the SSID, BSSID and password over UDP to the devices waiting for them, again every
 * RESEND_MS, until the asked number of devices answered, SMARTCONFIG_TIMEOUT ms passed or
 * interrupt() was called. Each new device (by MAC) goes to the DeviceListener at once.
 * Where it sends: system properties "smartconfig.address" (default 127.0.0.1) and
 * "smartconfig.port" (default 45678); "smartconfig.timeout" in ms (default 60000).
 * The device side on this machine is standin.smartconfig.SmartConfigResponder.
 *
 * Request datagram: three modified-UTF-8 strings (DataOutputStream.writeUTF): SSID, BSSID
 * ("" when unknown), password. Answer datagram: the device's MAC (6 bytes) and IPv4 address (4 bytes).
 */
package smartconfig;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmartLinkClientImpl implements SmartLinkClient {
    public static final String ADDRESS_PROPERTY = "smartconfig.address";
    public static final String PORT_PROPERTY = "smartconfig.port";
    public static final String TIMEOUT_PROPERTY = "smartconfig.timeout";
    public static final int DEFAULT_PORT = 45678;
    private static final long DEFAULT_TIMEOUT_MS = 60000;
    private static final int RESEND_MS = 500;
    private static final int ANSWER_LENGTH = 10;

    private final String ssid;
    private final String bssid;
    private final String password;
    private DeviceListener listener;
    private volatile boolean interrupted;
    private volatile DatagramSocket socket;

    public SmartLinkClientImpl(String ssid, String bssid, String password, Context context) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
    }

    @Override
    public void setDeviceListener(DeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public List<DeviceInfo> executeForResults(int resultCount) {
        Map<String, DeviceInfo> devices = new LinkedHashMap<>();
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            InetAddress address = InetAddress.getByName(System.getProperty(ADDRESS_PROPERTY, "127.0.0.1"));
            int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
            long deadline = System.currentTimeMillis() + Long.getLong(TIMEOUT_PROPERTY, DEFAULT_TIMEOUT_MS);
            byte[] request = request();
            byte[] buffer = new byte[64];
            s.setSoTimeout(RESEND_MS);
            while (!interrupted && devices.size() < resultCount && System.currentTimeMillis() < deadline) {
                s.send(new DatagramPacket(request, request.length, address, port));
                long resend = System.currentTimeMillis() + RESEND_MS;
                while (!interrupted && devices.size() < resultCount && System.currentTimeMillis() < resend) {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    try {
                        s.receive(answer);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    if (answer.getLength() != ANSWER_LENGTH) {
                        continue;
                    }
                    byte[] data = Arrays.copyOf(answer.getData(), ANSWER_LENGTH);
                    String mac = mac(data);
                    if (!devices.containsKey(mac)) {
                        DeviceInfo device = new DeviceInfo(true, false, mac,
                                InetAddress.getByAddress(Arrays.copyOfRange(data, 6, 10)));
                        devices.put(mac, device);
                        if (listener != null) {
                            listener.onDeviceResult(device);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // interrupt() closes the socket to end a blocking receive; other errors end the run
            if (!interrupted) {
                e.printStackTrace();
            }
        } finally {
            socket = null;
        }
        if (interrupted) {
            List<DeviceInfo> list = new ArrayList<>();
            list.add(new DeviceInfo(false, true, null, null));
            return list;
        }
        if (devices.isEmpty()) {
            List<DeviceInfo> list = new ArrayList<>();
            list.add(new DeviceInfo(false, false, null, null));
            return list;
        }
        return new ArrayList<>(devices.values());
    }

    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private byte[] request() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(ssid);
        out.writeUTF(bssid != null ? bssid : "");
        out.writeUTF(password);
        return bytes.toByteArray();
    }

    private static String mac(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", data[i] & 0xff));
        }
        return sb.toString();
    }
}
