package app.devicesetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import standin.device.DeviceServer;

public class AddDeviceRulesTest extends AddDeviceTestBase {
    private HttpServer device;
    /**
     * A CopyOnWriteArrayList because the server's handler thread appends while the test thread
     * iterates in commands and writeSettings.
     */
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /**
     * By default the device echoes the write unchanged, so the app sees exactly what it sent
     * confirmed.
     */
    private UnaryOperator<JSONObject> echo = write -> write;

    @After
    public void stopDevice() {
        if (device != null) device.stop(0);
    }

    @Test
    public void onlySKDashAndSixCharactersIsTheDeviceHotspot() {
        chooseServer();
        openSetup(null, "HomeWiFi");
        searchAndFind();
        // None of these is the hotspot: SK-A1B2C has five characters after SK-, SK-A1B2C3D has
        // seven, and SKA1B2C3D lacks the dash. So ll_item_dev_4 stays hidden until HOTSPOT itself
        // is in reach.
        inReach("SK-A1B2C", "SK-A1B2C3D", "SKA1B2C3D", "HomeWiFi");
        wifi().startScan();
        idle();
        assertTrue(shown(R.id.ll_item_dev_3));
        assertFalse(shown(R.id.ll_item_dev_4));

        inReach("HomeWiFi", HOTSPOT);
        wifi().startScan();
        idle();
        assertTrue(shown(R.id.ll_item_dev_4));
    }

    @Test
    public void serverTypeAndPortSentForKnownAndOtherServers() throws IOException {
        chooseServer();
        fakeDevice();
        // the device refuses the settings, so setup stops at the failure after them
        echo = write -> write.fluentPut("id_wifi_psw", "");
        // Each row holds a server URL, the expected id_server_type and the expected port. The port
        // is taken from the URL when it has one (cloud.example.org:8443 gives 8443 and type
        // Customize) and is 80 otherwise.
        String[][] servers = {{"http://wecontrol.vendor.example/", "CHINA", "80"},
                {"http://gb.vendor.example/", "USA", "80"}, {"http://cloud.example.org:8443/", "Customize", "8443"}};
        for (String[] server : servers) {
            MyGlobal.serverurl = server[0];
            JSONObject write = writeSettings();
            assertEquals(server[1], write.getString("id_server_type"));
            assertEquals(server[0], write.getString("id_server_addr"));
            assertEquals(server[2], write.getString("id_server_port"));
            assertEquals("home12345", write.getString("id_wifi_psw"));
            // Six write_data commands: the first try plus five resends, because the echoed empty
            // password never matches home12345.
            within(5, () -> commands("write_data") == 6);
            // Each server starts from a freshly opened setup screen.
            closeSetup();
        }
    }

    @Test
    public void writeIsCheckedAgainstTheEchoAndResentUpToFiveTimes() throws IOException {
        chooseServer();
        fakeDevice();
        // a server of the user's own: its type Customize comes back in another case
        MyGlobal.serverurl = "http://cloud.example.org:8443/";
        echo = write -> write.fluentPut("id_server_type", write.getString("id_server_type").toLowerCase());
        writeSettings();
        // A type that differs only in case still counts as a match: the app moves on to net_status
        // after a single write.
        within(10, () -> commands("net_status") > 0);
        assertEquals(1, commands("write_data"));
        closeSetup();

        // home comes back in place of home12345, a real mismatch, so the app resends five times
        // and then shows the failure for wifi state 3.
        echo = write -> write.fluentPut("id_wifi_psw", "home");
        writeSettings();
        within(5, () -> dialogTip() != null);
        assertEquals(6, commands("write_data"));
        assertEquals(app.getString(R.string.add_connect_abnormal_tips) + "\n错误提示："
                + app.getString(R.string.add_device_wifi_state_3), dialogTip());
    }

    @Test
    public void devicePollsThatNeverConnectEndInTheFailure() {
        chooseServer();
        openSetup();
        searchAndFind();
        text(R.id.et_wifi_name, "Cafe");
        connectWith("cafe1234");
        within(40, () -> dialogTip() != null);
        assertEquals(app.getString(R.string.add_connect_abnormal_tips) + "\n错误提示："
                + app.getString(R.string.add_device_wifi_state_4) + "————30", dialogTip());
    }

    /** Goes through device setup up to writing home12345 to the device; gives what the device was sent. */
    private JSONObject writeSettings() {
        // Cleared so the search below sees only the commands from this run of setup.
        received.clear();
        openSetup();
        searchAndFind();
        connectWith("home12345");
        within(10, () -> commands("write_data") > 0);
        for (JSONObject in : received) {
            // The first write_data wins; any resends later in the list are ignored.
            if (in.getString("cmd_body").equals("write_data")) return in;
        }
        throw new AssertionError();
    }

    /**
     * Counts commands by cmd_body over everything received since the last clear.
     */
    private int commands(String body) {
        int n = 0;
        for (JSONObject in : received) {
            if (in.getString("cmd_body").equals(body)) n++;
        }
        return n;
    }

    /** A device of the test's own in place of the device stand-in: it echoes a write as echo makes it. */
    private void fakeDevice() throws IOException {
        DeviceServer.stop();
        device = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        device.createContext("/", ex -> {
            JSONObject in = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.add(in);
            // Every reply carries cmd_ack ok, a fixed serial, id_wifi_code 3 and id_server_code 0,
            // whatever the command.
            JSONObject out = new JSONObject().fluentPut("cmd_body", in.getString("cmd_body")).fluentPut("cmd_ack", "ok")
                    .fluentPut("hs_id_dev_sn", "SKGW01-A0B1C2D3E4F5").fluentPut("id_wifi_code", "3").fluentPut("id_server_code", "0");
            // For write_data, the echoed fields overwrite the reply's defaults. The command is
            // cloned so that echo's fluentPut doesn't alter the copy kept in received.
            if (in.getString("cmd_body").equals("write_data")) out.putAll(echo.apply((JSONObject) in.clone()));
            byte[] bytes = out.toJSONString().getBytes(StandardCharsets.UTF_8);
            // The length is declared up front, so the body must be exactly these bytes.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream body = ex.getResponseBody()) {
                body.write(bytes);
            }
        });
        device.start();
    }
}
