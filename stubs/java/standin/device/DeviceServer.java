/*
 * Stand-in for the key panel's gateway in setup mode: the web service on its own hotspot (http://192.168.90.1/net)
 * that AddDevicePresenter talks to. It answers the commands read_data0, write_data, net_status and exit_web from
 * the "device" part of the data file (serial, firmware version, the Wi-Fi networks in its reach with their
 * passwords). After write_data it "connects": net_status goes from connecting to Wi-Fi connected, then to server
 * connected (4/4) once it has reported its gateway id (the serial's last 12 characters) to the cloud stand-in on
 * 127.0.0.1 at the written server port; a wrong password gives Wi-Fi code 1. exit_web closes the hotspot.
 *
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8090): requests for the
 * device's address (or for this port directly) are answered, requests for any other host get 502.
 *
 * Command line: java standin.device.DeviceServer [dataFile=stubs/cloud-data.json] [port=8090]
 * Tests: DeviceServer.start("stubs/cloud-data.json", 8090) ... DeviceServer.stop()
 */
package standin.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DeviceServer {

    private static final String[] CONFIG = {"id_wifi_ssid", "id_wifi_psw", "id_server_type", "id_server_addr", "id_server_port"};

    private static DeviceServer running;

    private final JSONObject device;
    private final HttpServer server;
    private final JSONObject config = new JSONObject(true);
    private boolean written;
    private int polls;
    private boolean online;
    private boolean exited;

    private DeviceServer(File dataFile, int port) throws IOException {
        device = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("device");
        for (String key : CONFIG) {
            config.put(key, "");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the device in setup mode (a running one is stopped first, so every start is a fresh device). */
    public static synchronized void start(String dataFile, int port) throws IOException {
        stop();
        running = new DeviceServer(new File(dataFile), port);
        running.server.start();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "stubs/cloud-data.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        start(file, port);
        System.out.println("[device] " + running.device.getString("address") + " answered on 127.0.0.1:" + port + ", data " + file);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            String header = ex.getRequestHeaders().getFirst("Host");
            host = header == null ? "" : header.replaceAll(":\\d+$", "");
        }
        if (!host.equals(device.getString("address")) && !host.equals("127.0.0.1") && !host.equals("localhost")) {
            System.out.println("[device] refused " + ex.getRequestMethod() + " " + ex.getRequestURI());
            send(ex, 502, "text/plain; charset=utf-8", "Bad Gateway: " + host + " is not reachable here");
            return;
        }
        if (!ex.getRequestURI().getPath().equals("/net")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String body = read(ex.getRequestBody());
        synchronized (this) {
            if (exited) {
                send(ex, 504, "text/plain; charset=utf-8", "the device has left setup mode");
                return;
            }
            JSONObject in;
            try {
                in = JSON.parseObject(body);
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain; charset=utf-8", "not a command: " + body);
                return;
            }
            JSONObject out = command(in == null ? new JSONObject() : in);
            System.out.println("[device] " + body + " -> " + out);
            send(ex, out.containsKey("cmd_ack") ? 200 : 400, "application/json; charset=utf-8", out.toJSONString());
        }
    }

    private JSONObject command(JSONObject in) {
        String cmd = String.valueOf(in.getString("cmd_body"));
        JSONObject out = new JSONObject(true).fluentPut("cmd_body", cmd);
        switch (cmd) {
            case "read_data0":
                break;
            case "write_data":
                for (String key : CONFIG) {
                    config.put(key, in.getString(key) == null ? "" : in.getString(key));
                }
                written = true;
                polls = 0;
                online = false;
                break;
            case "net_status":
                polls++;
                netStatus(out);
                break;
            case "exit_web":
                exited = true;
                out.put("ha_hn_exit_web", "1");
                break;
            default:
                return out;
        }
        out.put("cmd_ack", "ok");
        out.put("hs_id_dev_sn", device.getString("serial"));
        out.put("hs_id_net_ver", device.getString("netVersion"));
        out.put("id_language", device.getString("language"));
        out.putAll(config);
        return out;
    }

    /**
     * Wi-Fi code 0 idle, 3 connecting, 1 wrong password, 4 connected; server code 0 idle, 3 connecting,
     * 4 connected. The first poll after a write is still connecting; a known network then connects (or
     * refuses the password), and the next poll reaches the server.
     */
    private void netStatus(JSONObject out) {
        String wifi = "0";
        String server = "0";
        String rssi = "0";
        if (written) {
            JSONObject network = network(config.getString("id_wifi_ssid"));
            if (network == null || polls < 2) {
                wifi = "3";
            } else if (!network.getString("password").equals(config.getString("id_wifi_psw"))) {
                wifi = "1";
            } else {
                wifi = "4";
                rssi = network.getString("rssi");
                server = "3";
                if (polls >= 3 && (online || reportOnline())) {
                    online = true;
                    server = "4";
                }
            }
        }
        out.put("id_wifi_code", wifi);
        out.put("id_server_code", server);
        out.put("hs_id_wifi_rssi", rssi);
        out.put("hs_id_wifi_status", "WiFi " + text(wifi) + "!服务器 " + text(server));
    }

    private static String text(String code) {
        switch (code) {
            case "1":
                return "密码错误";
            case "3":
                return "正在连接";
            case "4":
                return "已经连接";
            default:
                return "未连接";
        }
    }

    private JSONObject network(String ssid) {
        JSONArray networks = device.getJSONArray("networks");
        for (int i = 0; i < networks.size(); i++) {
            if (networks.getJSONObject(i).getString("ssid").equals(ssid)) {
                return networks.getJSONObject(i);
            }
        }
        return null;
    }

    /** Tells the cloud stand-in, at the written server port on this machine, that this gateway is online. */
    private boolean reportOnline() {
        String serial = device.getString("serial");
        String gid = serial.substring(serial.length() - 12);
        int port = 80;
        try {
            port = Integer.parseInt(config.getString("id_server_port"));
        } catch (NumberFormatException e) {
            // no port written: the server's default port
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/gateway/online")
                    .openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new JSONObject().fluentPut("gid", gid).toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            boolean ok = c.getResponseCode() == 200 && JSON.parseObject(read(c.getInputStream())).getIntValue("status") == 0;
            System.out.println("[device] gateway " + gid + " reported to the cloud on port " + port + ": " + ok);
            return ok;
        } catch (IOException e) {
            System.out.println("[device] cloud on port " + port + " not reachable: " + e);
            return false;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
