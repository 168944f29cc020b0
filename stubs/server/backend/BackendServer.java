// Stand-in for the app's backend server: answers on port 80, and with TLS on port 443, of the
// address that the hosts file gives backend.example (stubs/hosts: 127.0.0.1) the requests the app
// sends to backend.example (Retrofit), brand.example and backend-secondary.example (loopj, Ion
// uploads, thumbs) over HTTPS, assets.example (brand and banner images) and www.google.com
// (connectivity check). Its TLS key is the PKCS12 file that the property backend.keystore names
// (default target/tls/server.p12, made by the build with keytool; password changeit). It
// keeps users, OTPs, tokens, product codes, points, history, redeem requests, uploads and error
// reports in memory, seeded from seed.json beside it. Its log is the SMS: each OTP is printed.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final String API = "/public/admin/";
    private static final String GRATI = "/public/gratifunctions/";
    private static final String[] PROFILE_FIELDS = {"cust_id", "title", "full_address", "city", "district", "pin_code",
            "state", "education", "anniversary", "licence_no", "adhar_no", "pan_no", "bank_account_no", "account_type",
            "bank_name", "ifsc_code", "bank_branch"};

    private static boolean started;
    private static final SecureRandom random = new SecureRandom();

    private static JsonObject seed;
    private static Map<String, JsonObject> users, codes;
    private static Map<String, String> otps;
    private static Map<String, JsonArray> history, redeems;
    private static Map<String, byte[]> thumbs, cheques;
    private static JsonArray errorLogs;
    private static int nextId;

    private static class Reply {
        int status;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Starts the server once per JVM on a daemon thread pool, on port 80 and with TLS on port 443.
     * If port 80 is already taken (a copy started by hand, or by another class loader), that copy
     * answers and this returns.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        reset();
        try {
            listen(HttpServer.create(new InetSocketAddress(InetAddress.getByName("backend.example"), 80), 0));
            HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("backend.example"), 443), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            listen(tls);
        } catch (BindException e) {
            System.out.println("Port 80 or 443 is in use: the backend server running there answers");
        } catch (IOException | InterruptedException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void listen(HttpServer server) throws InterruptedException {
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.out.println("Backend server listening on " + server.getAddress());
    }

    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("backend.keystore", "target/tls/server.p12")))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // The JDK's TLS reads its curves once, on the first engine: here, while its own providers
        // still serve them (Robolectric later puts Conscrypt first, which cannot).
        context.createSSLEngine();
        return context;
    }

    /**
     * Drops every change and reloads the seed data.
     */
    public static synchronized void reset() {
        seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        users = new LinkedHashMap<>();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("mobile_no").getAsString(), u.getAsJsonObject().deepCopy());
        }
        codes = new HashMap<>();
        for (JsonElement c : seed.getAsJsonArray("codes")) {
            codes.put(c.getAsJsonObject().get("code").getAsString().toUpperCase(), c.getAsJsonObject().deepCopy());
        }
        otps = new HashMap<>();
        history = new HashMap<>();
        redeems = new HashMap<>();
        thumbs = new HashMap<>();
        cheques = new HashMap<>();
        errorLogs = new JsonArray();
        nextId = 1;
    }

    /**
     * The OTP last texted to a mobile number (what its phone would show), or null.
     */
    public static synchronized String otpSentTo(String mobileNo) {
        return otps.get(mobileNo);
    }

    /**
     * A copy of the error reports received so far, oldest first.
     */
    public static synchronized JsonArray errorLogs() {
        return errorLogs.deepCopy();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static String readSeed() {
        Path file = Paths.get(System.getProperty("user.dir"), "stubs", "server", "backend", "seed.json");
        try {
            if (Files.exists(file)) {
                return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            }
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
                if (in == null) {
                    throw new IllegalStateException("seed.json not found at " + file + " nor on the class path");
                }
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (BackendServer.class) {
                reply = route(host, path, params, files);
            }
            System.out.println(exchange.getRequestMethod() + " " + host + path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private static Reply route(String host, String path, Map<String, List<String>> p, Map<String, byte[]> files) throws IOException {
        if (host.startsWith("assets.")) {
            return new Reply(200, "image/png", solidPng(path));
        }
        if (host.equals("www.google.com")) {
            return path.equals("/") ? text(200, "OK") : text(404, "Not found");
        }
        if (path.startsWith("/public/thumbs/")) {
            byte[] thumb = thumbs.get(path.substring("/public/thumbs/".length()));
            return thumb == null ? text(404, "Not found") : new Reply(200, "image/png", thumb);
        }
        switch (path) {
            case API + "data/api/otpgen":
                return otpGen(p);
            case API + "data/api/otpchk":
                return otpChk(p);
            case API + "brandlist/api/brands":
                return json(200, with("result", seed.get("brands")));
            case API + "data/api/userinfo":
            case API + "data/api/srandcode":
            case API + "nsuappads/api/adslist":
            case API + "userdetail/api/saveuser":
            case API + "misfunction/api/statelist":
            case API + "misfunction/api/citylist":
            case API + "misfunction/api/distrcilist":
            case API + "misfunction/api/tehsillist":
            case API + "logerror/api/mobileapplog":
            case GRATI + "pointhistory":
            case GRATI + "searchreceiveruser":
            case GRATI + "sendpoints":
            case GRATI + "redeempoints":
            case GRATI + "redeemhistory":
            case "/public/upload.php":
            case "/public/uploadcheque.php":
                JsonObject user = auth(p);
                return user == null ? json(401, error("Invalid Token/IMEI")) : withUser(path, user, p, files);
            default:
                return text(404, "Not found");
        }
    }

    private static Reply withUser(String path, JsonObject u, Map<String, List<String>> p, Map<String, byte[]> files) throws IOException {
        String mobile = str(u, "mobile_no");
        switch (path) {
            case API + "data/api/userinfo":
                JsonObject info = u.deepCopy();
                info.remove("token_key");
                info.remove("active");
                return json(200, info);
            case API + "data/api/srandcode":
                return verifyCode(u, p);
            case API + "nsuappads/api/adslist":
                return json(200, with("result", seed.get("ads")));
            case API + "userdetail/api/saveuser":
                return saveUser(u, p);
            case API + "misfunction/api/statelist":
                return json(200, with("data", places("states", null, null)));
            case API + "misfunction/api/citylist":
                return json(200, with("data", places("cities", "state_id", one(p, "state_id"))));
            case API + "misfunction/api/distrcilist":
                return json(200, with("data", places("districts", "state_id", one(p, "state_id"))));
            case API + "misfunction/api/tehsillist":
                return json(200, with("data", places("tehsils", "district_id", one(p, "district_id"))));
            case API + "logerror/api/mobileapplog":
                JsonObject report = new JsonObject();
                p.forEach((k, v) -> report.addProperty(k, v.get(0)));
                report.addProperty("received", now());
                errorLogs.add(report);
                System.out.println("Error report from " + mobile + ": " + one(p, "error_desc"));
                return json(200, status("Success", "Log saved"));
            case GRATI + "pointhistory":
                return json(200, with("status", rows(history, mobile)));
            case GRATI + "redeemhistory":
                return json(200, with("records", rows(redeems, mobile)));
            case GRATI + "searchreceiveruser":
                return searchReceiver(one(p, "receiver_mobile_no"));
            case GRATI + "sendpoints":
                return sendPoints(u, p);
            case GRATI + "redeempoints":
                return redeemPoints(u, p);
            default:
                return upload(u, path.equals("/public/upload.php"), files);
        }
    }

    private static Reply otpGen(Map<String, List<String>> p) {
        String mobile = one(p, "mobile_no");
        if (mobile == null || !mobile.matches("[0-9]{8,15}")) {
            return json(400, error("Mobile number is not valid"));
        }
        JsonObject u = users.get(mobile);
        if (u == null) {
            // an unknown number signs up: a new user with zero points
            u = seed.getAsJsonObject("new_user").deepCopy();
            u.addProperty("mobile_no", mobile);
            users.put(mobile, u);
        }
        if (!u.get("active").getAsBoolean()) {
            return json(403, error("Mobile number " + mobile + " is blocked"));
        }
        if ("nootp".equalsIgnoreCase(one(p, "app_id"))) {
            return json(200, tokenOf(u));
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": OTP " + otp);
        return json(200, status("Success", "OTP sent to " + mobile));
    }

    private static Reply otpChk(Map<String, List<String>> p) {
        String mobile = one(p, "mobile_no");
        String otp = otps.get(mobile);
        if (otp == null || !otp.equals(one(p, "otp"))) {
            return json(400, error("Invalid OTP"));
        }
        otps.remove(mobile);
        return json(200, tokenOf(users.get(mobile)));
    }

    private static JsonObject tokenOf(JsonObject u) {
        if (str(u, "token_key").isEmpty()) {
            u.addProperty("token_key", UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject o = status("Success", "Mobile number verified");
        o.addProperty("token_key", str(u, "token_key"));
        return o;
    }

    /**
     * The user named by mobile_no (or, without it, the one holding the token) when token_key is
     * that user's token; otherwise null.
     */
    private static JsonObject auth(Map<String, List<String>> p) {
        String token = one(p, "token_key");
        String mobile = one(p, "mobile_no");
        if (token == null || token.isEmpty()) {
            return null;
        }
        JsonObject u = null;
        if (mobile != null) {
            u = users.get(mobile);
        } else {
            for (JsonObject each : users.values()) {
                if (token.equals(str(each, "token_key"))) {
                    u = each;
                }
            }
        }
        return u != null && token.equals(str(u, "token_key")) ? u : null;
    }

    private static Reply verifyCode(JsonObject u, Map<String, List<String>> p) {
        String code = String.valueOf(one(p, "code")).trim().toUpperCase();
        JsonObject c = codes.get(code);
        JsonObject o = new JsonObject();
        if (c == null) {
            o.addProperty("status", "Invalid");
            o.addProperty("msg1", "Invalid code");
            o.addProperty("msg2", "Code " + code + " is not a genuine product code.");
        } else if (c.get("used").getAsBoolean()) {
            o.addProperty("status", "Used");
            o.addProperty("msg1", "Code already used");
            o.addProperty("msg2", "Code " + code + " was verified on " + str(c, "used_on") + ".");
        } else {
            int points = c.get("points").getAsInt();
            c.addProperty("used", true);
            c.addProperty("used_by", str(u, "mobile_no"));
            c.addProperty("used_on", now());
            add(u, "u_total_point", points);
            add(u, "u_earned_point", points);
            addRow(str(u, "mobile_no"), code, str(c, "serial"), str(c, "product"), "Success", "PE",
                    String.valueOf(one(p, "auth_medium")), points, true, "", "");
            o.addProperty("status", "Success");
            o.addProperty("msg1", "Genuine product: " + str(c, "product"));
            o.addProperty("msg2", points + " points added to your account");
            if (c.has("msg3")) {
                o.addProperty("msg3", str(c, "msg3"));
            }
        }
        return json(200, o);
    }

    private static Reply saveUser(JsonObject u, Map<String, List<String>> p) {
        String[][] renamed = {{"u_name", "display_name"}, {"u_email", "user_email"}, {"u_dob", "user_dob"}, {"u_gender", "user_gender"}};
        for (String[] pair : renamed) {
            if (p.containsKey(pair[0])) {
                u.addProperty(pair[1], one(p, pair[0]));
            }
        }
        for (String field : PROFILE_FIELDS) {
            if (p.containsKey(field)) {
                u.addProperty(field, one(p, field));
            }
        }
        // children change only when their lists are sent
        List<String> names = p.get("girl_name[]");
        if (names != null) {
            JsonArray girls = new JsonArray();
            for (int i = 0; i < names.size(); i++) {
                JsonObject girl = new JsonObject();
                for (String key : new String[]{"girl_name", "girl_age_year", "girl_age_month", "school_name"}) {
                    List<String> values = p.get(key + "[]");
                    girl.addProperty(key, values != null && i < values.size() ? values.get(i) : "");
                }
                girls.add(girl);
            }
            u.add("girls", girls);
            u.addProperty("have_girl_child", "Y");
        }
        return json(200, status("Success", "User details saved"));
    }

    private static Reply searchReceiver(String number) {
        JsonObject r = find(number);
        JsonObject o = new JsonObject();
        o.addProperty("status", r != null);
        o.addProperty("u_dpname", r == null ? "" : str(r, "display_name"));
        o.addProperty("u_email", r == null ? "" : str(r, "user_email"));
        o.addProperty("u_role", r == null ? "" : str(r, "u_role"));
        o.addProperty("u_street", r == null ? "" : str(r, "full_address"));
        o.addProperty("u_state", r == null ? "" : nameOf("states", str(r, "state")));
        o.addProperty("u_country", r == null ? "" : str(r, "country"));
        return json(200, o);
    }

    private static Reply sendPoints(JsonObject u, Map<String, List<String>> p) {
        JsonObject r = find(one(p, "receiver_mobile_no"));
        int points = positive(one(p, "send_point"));
        if (r == null) {
            return json(400, error("Receiver not found"));
        }
        if (r == u) {
            return json(400, error("You can not send points to yourself"));
        }
        if (points <= 0) {
            return json(400, error("Enter a valid number of points"));
        }
        if (points > u.get("u_total_point").getAsInt()) {
            return json(400, error("Your account has insufficient points"));
        }
        String from = str(u, "mobile_no");
        String to = str(r, "mobile_no");
        add(u, "u_total_point", -points);
        add(u, "u_sent_point", points);
        add(r, "u_total_point", points);
        add(r, "u_received_point", points);
        addRow(from, "Transfer", "", "Point transfer", "Sent", "PS", "App", points, false, from, to);
        addRow(to, "Transfer", "", "Point transfer", "Received", "PR", "App", points, true, from, to);
        return json(200, status("Success", points + " points sent to " + str(r, "display_name")));
    }

    private static Reply redeemPoints(JsonObject u, Map<String, List<String>> p) {
        int points = positive(one(p, "redeem_point"));
        int total = u.get("u_total_point").getAsInt();
        // the app shows an "error" answered with a success status, and treats its absence as success
        if (points <= 0) {
            return json(200, error("Enter a valid number of points to redeem"));
        }
        if (points > total) {
            return json(200, error("You do not have enough points. Your balance is " + total));
        }
        String mobile = str(u, "mobile_no");
        add(u, "u_total_point", -points);
        add(u, "u_sent_point", points);
        int rowId = addRow(mobile, "Redeem", "", "Redeem request", "Redeem requested", "NA", "App", points, false, mobile, "");
        String rate = seed.get("conversion_rate").getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(nextId++));
        r.addProperty("request_timestamp", now());
        r.addProperty("mobile_no", mobile);
        r.addProperty("user_text", "Redeem " + points + " points");
        r.addProperty("is_redeemed", "N");
        r.addProperty("redeemed_on", "");
        r.addProperty("redeemed_by", "");
        r.addProperty("redeem_type", "Points");
        r.addProperty("redeem_channel", "App");
        r.addProperty("redeem_value", String.valueOf(points));
        r.addProperty("redeem_rs", new BigDecimal(rate).multiply(new BigDecimal(points)).stripTrailingZeros().toPlainString());
        r.addProperty("conversion_rate", rate);
        r.addProperty("redeem_note", "");
        r.addProperty("redeem_message", "Redeem request received");
        r.addProperty("winnter_table_id", String.valueOf(rowId));
        r.addProperty("deleted", "N");
        redeems.computeIfAbsent(mobile, k -> new JsonArray()).add(r);
        JsonObject o = status("Success", "Redeem request for " + points + " points received");
        o.addProperty("u_total_point", total - points);
        return json(200, o);
    }

    private static Reply upload(JsonObject u, boolean profileImage, Map<String, byte[]> files) throws IOException {
        byte[] image = files.containsKey("image") ? files.get("image") : files.values().stream().findFirst().orElse(null);
        if (image == null) {
            return text(400, "No image received");
        }
        String name = str(u, "mobile_no") + "_" + System.currentTimeMillis() + ".png";
        if (profileImage) {
            thumbs.put(name, thumbnail(image));
            u.addProperty("user_image", name);
        } else {
            cheques.put(name, image);
        }
        System.out.println((profileImage ? "Profile image" : "Cheque") + " of " + str(u, "mobile_no") + " stored as " + name);
        return text(200, "Image uploaded");
    }

    private static int addRow(String owner, String code, String serial, String gratName, String status, String pointStatus,
                              String channel, int points, boolean credit, String sender, String receiver) {
        int id = nextId++;
        JsonObject row = new JsonObject();
        row.addProperty("row_id", String.valueOf(id));
        row.addProperty("auth_date", now());
        row.addProperty("grat_name", gratName);
        row.addProperty("receiver_mo", receiver);
        row.addProperty("sender_mo", sender);
        row.addProperty("win_code", code);
        row.addProperty("code_sr_no", serial);
        row.addProperty("status", status);
        row.addProperty("point_status", pointStatus);
        row.addProperty("win_channel", channel);
        row.addProperty("debit_pt", credit ? "0" : String.valueOf(points));
        row.addProperty("credit_pt", credit ? String.valueOf(points) : "0");
        row.addProperty("debit_credit_status", credit ? "C" : "D");
        history.computeIfAbsent(owner, k -> new JsonArray()).add(row);
        return id;
    }

    /**
     * A user's rows, newest first, or false when there are none.
     */
    private static JsonElement rows(Map<String, JsonArray> table, String mobile) {
        JsonArray rows = table.get(mobile);
        if (rows == null || rows.isEmpty()) {
            return new JsonPrimitive(false);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            newestFirst.add(rows.get(i));
        }
        return newestFirst;
    }

    /**
     * The user whose mobile number is the given one or ends with it (the app sends 10 digits
     * without the country code).
     */
    private static JsonObject find(String number) {
        if (number == null || number.length() < 10) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (str(u, "mobile_no").endsWith(number)) {
                return u;
            }
        }
        return null;
    }

    private static JsonArray places(String table, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(table)) {
            JsonObject place = e.getAsJsonObject();
            if (key == null || str(place, key).equals(value)) {
                JsonObject idName = new JsonObject();
                idName.addProperty("id", str(place, "id"));
                idName.addProperty("name", str(place, "name"));
                out.add(idName);
            }
        }
        return out;
    }

    private static String nameOf(String table, String id) {
        for (JsonElement e : seed.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    private static void add(JsonObject u, String key, int points) {
        u.addProperty(key, u.get(key).getAsInt() + points);
    }

    private static int positive(String number) {
        return number != null && number.matches("[0-9]{1,9}") ? Integer.parseInt(number) : -1;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String one(Map<String, List<String>> p, String key) {
        return p.containsKey(key) ? p.get(key).get(0) : null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject status(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static Reply json(int status, JsonObject o) {
        return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String form, Map<String, List<String>> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            p.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, List<String>> p, Map<String, byte[]> files) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char, so file bytes survive the round trip
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = namePattern.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                p.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] solidPng(String key) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = key.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    private static byte[] thumbnail(byte[] image) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
        if (source == null) {
            return image;
        }
        int width = Math.min(128, source.getWidth());
        int height = Math.max(1, source.getHeight() * width / source.getWidth());
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return png(thumb);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
