/*
 * Stand-in for the service's cloud server: the site behind "index.php?m=&c=app&a=..." that APIRequest calls
 * (sign-in, verification codes by SMS and e-mail, area codes, member records, app logs and notices, versions
 * and downloads, account cancellation), its "api/wx/" service (gateway online check) and the voice endpoint on
 * port 5000. It answers from the data file (stubs/cloud-data.json) and keeps its state in memory: the codes it
 * issues per PHPSESSID session (printed here, where an SMS or e-mail gateway would deliver them), cancelled
 * accounts and the gateways that came online (reported by the device stand-in on /api/gateway/online).
 *
 * Command line: java standin.cloud.CloudServer [dataFile=stubs/cloud-data.json] [port=80] [voicePort=5000]
 * Tests: CloudServer.start("stubs/cloud-data.json", 80, 5000) ... CloudServer.stop()
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CloudServer {

    private static CloudServer running;

    private final JSONObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-stand-in");
        t.setDaemon(true);
        return t;
    });
    // PHPSESSID -> the code issued in that session
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    // "+86 13800000001" or e-mail -> the last code sent there
    private final Map<String, String> inbox = new ConcurrentHashMap<>();
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    private final Set<String> onlineGateways = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    private static class Code {
        final String to;
        final String code;
        final long expires;

        Code(String to, String code, long expires) {
            this.to = to;
            this.code = code;
            this.expires = expires;
        }
    }

    private CloudServer(File dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        File dir = new File(dataFile.getAbsoluteFile().getParentFile(), "cloud-files");
        for (JSONObject f : list("files")) {
            File given = new File(dir, f.getString("name"));
            files.put(f.getString("name"), given.isFile() ? Files.readAllBytes(given.toPath()) : makeFile(f));
        }
    }

    /** Starts the stand-in (a running one is stopped first, so every start begins with fresh state). */
    public static synchronized void start(String dataFile, int... ports) throws IOException {
        stop();
        CloudServer cloud = new CloudServer(new File(dataFile));
        try {
            for (int port : ports) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", cloud::handle);
                server.setExecutor(cloud.executor);
                server.start();
                cloud.servers.add(server);
            }
        } catch (IOException e) {
            cloud.close();
            throw e;
        }
        running = cloud;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** The last code sent to a phone ("+86 13800000001") or an e-mail address, as its owner would read it. */
    public static synchronized String sentCode(String to) {
        return running == null ? null : running.inbox.get(to);
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "stubs/cloud-data.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int voicePort = args.length > 2 ? Integer.parseInt(args[2]) : 5000;
        start(file, port, voicePort);
        System.out.println("[cloud] listening on 127.0.0.1:" + port + " and 127.0.0.1:" + voicePort + ", data " + file);
    }

    private void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex), StandardCharsets.UTF_8).trim();
            System.out.println("[cloud] " + ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            if (path.startsWith("/download/")) {
                byte[] file = files.get(path.substring("/download/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", file);
                }
                return;
            }
            JSONObject in = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            JSONObject out = route(ex, path, query, in);
            if (out == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject route(HttpExchange ex, String path, Map<String, String> query, JSONObject in) {
        if (path.endsWith("/api/wx/gatewayOnlineJudge")) {
            boolean online = onlineGateways.contains(String.valueOf(in.getString("gid")));
            return status(online ? 0 : 1, online ? "网关在线" : "网关不在线");
        }
        if (path.endsWith("/api/wx/wechatVoiceProcessing")) {
            return voice(in);
        }
        if (path.endsWith("/api/gateway/online")) {
            onlineGateways.add(in.getString("gid"));
            System.out.println("[cloud] 网关上线：" + in.getString("gid"));
            return status(0, "ok");
        }
        String action = query.get("a");
        if (action == null) {
            return null;
        }
        switch (action) {
            case "AreaCodeWeb":
                return new JSONObject(true).fluentPut("success", true).fluentPut("data", data.getJSONArray("areaCodes"));
            case "login":
                return login(ex, in);
            case "sendSMS":
                return sendCode(ex, userByPhone(in.getString("nationcode"), in.getString("phone")),
                        "+" + in.getString("nationcode") + " " + in.getString("phone"), in.getIntValue("validtime"), "短信");
            case "sendEMail":
                return sendCode(ex, user("email", in.getString("email")), in.getString("email"), 0, "邮件");
            case "accountCancellation":
                return cancel(ex, in);
            case "userMemberNew":
                return member(ex, query.get("data"));
            case "getAppLog":
                return appLog(in.getString("log_type"));
            case "getAppLogPopUp":
                return popUps(in.getString("pop_dtime_later"));
            case "getAppVersionList":
                return versions();
            case "getNewestAppVersion":
                return newestVersion(ex);
            case "getSoftVersionUrl":
                JSONArray soft = new JSONArray();
                for (JSONObject s : list("softVersions")) {
                    soft.add(new JSONObject(true).fluentPut("soft_type", s.getIntValue("soft_type"))
                            .fluentPut("url", fileUrl(ex, s.getString("file"))));
                }
                return status(0, "ok").fluentPut("data", soft);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- sign-in, codes, cancellation

    private JSONObject login(HttpExchange ex, JSONObject in) {
        JSONObject user;
        if (in.containsKey("mobcode")) {
            String session = session(ex);
            String to = "+" + in.getString("nationcode") + " " + in.getString("phone");
            String error = checkCode(session, to, in.getString("mobcode"));
            if (error != null) {
                return answer(false, error);
            }
            user = userByPhone(in.getString("nationcode"), in.getString("phone"));
            codes.remove(session);
        } else {
            user = user("username", in.getString("username"));
            if (user == null || !user.getString("password").equals(in.getString("password"))) {
                return answer(false, "用户名或密码错误");
            }
        }
        if (user == null || cancelled.contains(user.getString("uid"))) {
            return answer(false, user == null ? "用户不存在" : "账号已注销");
        }
        JSONObject userinfo = new JSONObject(true);
        for (String key : new String[]{"uid", "username", "password", "nickname", "area", "phone", "email"}) {
            userinfo.put(key, user.getString(key));
        }
        return answer(true, "登录成功").fluentPut("data", new JSONObject().fluentPut("userinfo", userinfo));
    }

    private JSONObject sendCode(HttpExchange ex, JSONObject user, String to, int validSeconds, String channel) {
        String session = session(ex);
        if (session == null) {
            session = String.format("%032x", new java.math.BigInteger(128, random));
        }
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
        if (user == null || cancelled.contains(user.getString("uid"))) {
            return new JSONObject(true).fluentPut("success", false).fluentPut("message", "该账号不存在：" + to);
        }
        int valid = validSeconds > 0 ? validSeconds : 300;
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(session, new Code(to, code, System.currentTimeMillis() + valid * 1000L));
        inbox.put(to, code);
        System.out.println("[cloud] " + channel + "验证码 " + to + " : " + code + "（" + valid + " 秒内有效，PHPSESSID=" + session + "）");
        return new JSONObject(true).fluentPut("success", true).fluentPut("message", "验证码已发送");
    }

    /** Returns null when the session holds this code for this phone or e-mail, else the reason. */
    private String checkCode(String session, String to, String code) {
        Code issued = session == null ? null : codes.get(session);
        if (issued == null) {
            return "请先获取验证码";
        }
        if (!issued.to.equals(to)) {
            return "验证码与账号不符";
        }
        if (System.currentTimeMillis() > issued.expires) {
            return "验证码已过期";
        }
        return issued.code.equals(code) ? null : "验证码错误";
    }

    private JSONObject cancel(HttpExchange ex, JSONObject in) {
        JSONObject user = user("uid", in.getString("user_id"));
        if (user == null || cancelled.contains(user.getString("uid"))) {
            return answer(false, "账号不存在");
        }
        if (!user.getString("password").equals(in.getString("password"))) {
            return answer(false, "密码错误");
        }
        String session = session(ex);
        Code issued = session == null ? null : codes.get(session);
        String to = issued != null && issued.to.equals(user.getString("email")) ? user.getString("email") : phoneOf(user);
        String error = checkCode(session, to, in.getString("verification_code"));
        if (error != null) {
            return answer(false, error);
        }
        codes.remove(session);
        cancelled.add(user.getString("uid"));
        System.out.println("[cloud] 账号已注销：" + user.getString("uid") + " " + user.getString("username"));
        return answer(true, "注销成功");
    }

    private JSONObject member(HttpExchange ex, String envelope) {
        JSONObject request = JSON.parseObject(envelope);
        JSONObject user = user("uid", request.getString("uid"));
        if (user == null || cancelled.contains(user.getString("uid"))
                || !user.getString("password").equals(request.getString("secret"))) {
            return status(1, "身份校验失败");
        }
        String uid = JSON.parseObject(request.getString("data")).getString("uid");
        JSONObject owner = user("uid", uid);
        JSONObject member = find(list("members"), "uid", uid);
        if (owner == null || member == null || cancelled.contains(uid)) {
            return status(2, "用户资料不存在");
        }
        JSONObject record = new JSONObject(true).fluentPut("username", owner.getString("username"))
                .fluentPut("openid", member.getString("openid"));
        if (!owner.getString("phone").isEmpty()) {
            record.put("phone", owner.getString("phone"));
        }
        if (!owner.getString("email").isEmpty()) {
            record.put("email", owner.getString("email"));
        }
        if (member.getString("headimg") != null) {
            record.put("headimgurl", fileUrl(ex, member.getString("headimg")));
        }
        JSONArray list = new JSONArray();
        list.add(record);
        return status(0, "ok").fluentPut("data", list);
    }

    // ---------------------------------------------------------------- logs, notices, versions, voice

    private JSONObject appLog(String type) {
        List<JSONObject> logs = new ArrayList<>();
        for (JSONObject log : list("appLogs")) {
            if (type == null || type.isEmpty() || type.equals(log.getString("log_type"))) {
                logs.add(log);
            }
        }
        logs.sort(Comparator.comparing((JSONObject log) -> log.getString("dtime")).reversed());
        return status(0, "ok").fluentPut("data", logs);
    }

    private JSONObject popUps(String later) {
        String after = later == null ? "" : later;
        String newest = after;
        List<JSONObject> notices = new ArrayList<>();
        for (JSONObject notice : list("popUps")) {
            String date = notice.getString("pop_dtime");
            if (date.compareTo(after) > 0) {
                notices.add(notice);
            }
            if (date.compareTo(newest) > 0) {
                newest = date;
            }
        }
        notices.sort(Comparator.comparing((JSONObject n) -> n.getString("pop_dtime")));
        JSONArray dataList = new JSONArray();
        for (JSONObject notice : notices) {
            dataList.add(new JSONObject(true).fluentPut("log_subject", notice.getString("log_subject"))
                    .fluentPut("content", notice.getString("content")));
        }
        return status(0, "ok").fluentPut("data",
                new JSONObject(true).fluentPut("popDtimeLater", newest).fluentPut("dataList", dataList));
    }

    private List<JSONObject> sortedVersions() {
        List<JSONObject> versions = list("versions");
        versions.sort((a, b) -> compareVersions(b.getString("version"), a.getString("version")));
        return versions;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private JSONObject versions() {
        JSONArray list = new JSONArray();
        for (JSONObject v : sortedVersions()) {
            list.add(new JSONObject(true).fluentPut("version", v.getString("version"))
                    .fluentPut("releaseDate", v.getString("releaseDate")).fluentPut("content", v.getString("content")));
        }
        return status(0, "ok").fluentPut("data", list);
    }

    private JSONObject newestVersion(HttpExchange ex) {
        List<JSONObject> versions = sortedVersions();
        if (versions.isEmpty()) {
            return status(1, "没有版本信息");
        }
        JSONObject v = versions.get(0);
        JSONArray list = new JSONArray();
        list.add(new JSONObject(true).fluentPut("version", v.getString("version"))
                .fluentPut("releaseDate", v.getString("releaseDate")).fluentPut("content", v.getString("content"))
                .fluentPut("url", fileUrl(ex, v.getString("file"))));
        return status(0, "ok").fluentPut("data", list);
    }

    private JSONObject voice(JSONObject in) {
        JSONObject out;
        JSONObject user = user("uid", in.getString("uid"));
        String text = String.valueOf(in.getString("voiceText"));
        JSONObject command = null;
        for (JSONObject c : list("voiceCommands")) {
            if (normalize(c.getString("text")).equals(normalize(text))) {
                command = c;
            }
        }
        if (user == null || cancelled.contains(user.getString("uid"))) {
            out = status(2, "用户不存在").fluentPut("message_voice", "用户不存在");
        } else if (command != null) {
            out = status(0, command.getString("message")).fluentPut("message_voice", command.getString("message_voice"));
        } else {
            JSONObject unknown = data.getJSONObject("voiceUnknown");
            JSONObject reply = unknown.containsKey(in.getString("voiceType"))
                    ? unknown.getJSONObject(in.getString("voiceType")) : unknown.getJSONObject("0");
            out = status(1, reply.getString("message") + "：" + text).fluentPut("message_voice", reply.getString("message_voice"));
        }
        return out.fluentPut("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private static String normalize(String text) {
        return text.replaceAll("[\\p{P}\\s]", "").toLowerCase();
    }

    // ---------------------------------------------------------------- helpers

    private List<JSONObject> list(String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.getJSONArray(key);
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (value != null && !value.isEmpty() && value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    private JSONObject user(String key, String value) {
        return find(list("users"), key, value);
    }

    private JSONObject userByPhone(String area, String phone) {
        for (JSONObject user : list("users")) {
            if (!user.getString("phone").isEmpty() && user.getString("phone").equals(phone)
                    && user.getString("area").equals(area)) {
                return user;
            }
        }
        return null;
    }

    private static String phoneOf(JSONObject user) {
        return "+" + user.getString("area") + " " + user.getString("phone");
    }

    private static JSONObject status(int status, String message) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("message", message);
    }

    private static JSONObject answer(boolean success, String msg) {
        return new JSONObject(true).fluentPut("success", String.valueOf(success)).fluentPut("msg", msg);
    }

    private static String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("PHPSESSID=")) {
                    return part.trim().substring("PHPSESSID=".length());
                }
            }
        }
        return null;
    }

    /** Download address on the host the app asked, so it resolves the way the app's server address does. */
    private static String fileUrl(HttpExchange ex, String name) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host + "/download/" + name;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return map;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = ex.getRequestBody().read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG of one colour for images, else a package (zip) holding the text and filler up to about "size" bytes. */
    private static byte[] makeFile(JSONObject f) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = f.getIntValue("size");
        if (f.getString("name").endsWith(".png")) {
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(f.getString("color")).getRGB();
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(f.getString("text").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            byte[] filler = new byte[Math.max(0, size - 512)];
            new Random(f.getString("name").hashCode()).nextBytes(filler);
            CRC32 crc = new CRC32();
            crc.update(filler);
            ZipEntry entry = new ZipEntry("assets/filler.bin");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(filler.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(filler);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
