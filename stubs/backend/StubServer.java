package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the endpoints of com.torvonex.app.Constants.ApiEndpoints (under /api/) with the JSON the
 * app parses. Its state lives in memory and starts from stubs/backend/seed.json. The OTPs it would
 * send by SMS are printed to its log and kept for lastOtp().
 */
public class StubServer implements HttpHandler {
    private static final String SEED = "stubs/backend/seed.json";
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private JSONObject seed;
    private Map<String, JSONObject> users;
    private Map<String, String> tokens;
    private Map<String, String> otps;

    public StubServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this);
        server.start();
    }

    /** The base URL the app's ApiEndpoints.BASE_URL takes to reach this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed file's state: its users, no tokens, no OTPs. */
    public synchronized void reset() throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            users = new HashMap<>();
            JSONArray seedUsers = seed.getJSONArray("users");
            for (int i = 0; i < seedUsers.length(); i++) {
                JSONObject user = seedUsers.getJSONObject(i);
                user.put("id", String.valueOf(i + 1));
                user.put("verified", true);
                users.put(user.getString("mobile_no"), user);
            }
        } catch (JSONException e) {
            throw new IOException(SEED + ": " + e.getMessage());
        }
        tokens = new HashMap<>();
        otps = new HashMap<>();
    }

    /** The last OTP sent to this mobile number and not yet used, or null. */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    public synchronized JSONObject user(String mobile) {
        return users.get(mobile);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(readBody(exchange.getRequestBody())));
        String token = exchange.getRequestHeaders().getFirst("token");
        Object reply;
        try {
            synchronized (this) {
                reply = route(path, form, token);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
            return;
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", "no such endpoint: " + path);
        } else if (reply instanceof String) {
            send(exchange, 200, "text/html; charset=utf-8", (String) reply);
        } else {
            JSONObject json = (JSONObject) reply;
            String body = json.has("success") ? json.toString() : "{\"data\":" + json + "}";
            send(exchange, 200, "application/json; charset=utf-8", body);
        }
    }

    /**
     * The reply to one call: a String is sent as a web page; a JSONObject goes out as it is when it
     * carries "success" (the location lists), else as the "data" member of the reply.
     */
    private Object route(String path, Map<String, String> form, String token) throws JSONException {
        String mobile = form.get("mobile_no");
        if (path.startsWith("states/")) {
            return list("state", seed.getJSONArray("states"), "country_id", path.substring("states/".length()));
        }
        if (path.startsWith("cities/")) {
            return list("cities", seed.getJSONArray("cities"), "state_id", path.substring("cities/".length()));
        }
        switch (path) {
            case "pages/terms":
                return "<html><body><h1>Terms and conditions</h1><p>ALC coins are bought at the live rate and"
                        + " can't be exchanged back for money.</p></body></html>";
            case "countries":
                return new JSONObject().put("success", true)
                        .put("data", new JSONObject().put("countries", seed.getJSONArray("countries")));
            case "login": {
                JSONObject user = users.get(mobile);
                boolean ok = user != null && user.getString("password").equals(form.get("password"))
                        && user.getString("country_id").equals(form.get("country_id"));
                String newToken = "";
                if (ok) {
                    newToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                    tokens.put(newToken, mobile);
                }
                return data(ok).put("token", newToken);
            }
            case "user-details": {
                JSONObject user = users.get(tokens.get(token));
                if (user == null) {
                    return data(false);
                }
                JSONObject shown = new JSONObject(user, new String[]{"id", "first_name", "last_name", "email",
                        "mobile_no", "country_id", "city", "referral_code", "kyc_verified", "loyalty_id", "city_contact_mobile"});
                shown.put("mobile_verified", user.getBoolean("verified") ? "1" : "0");
                return data(true).put("amount", user.get("balance").toString()).put("user", shown);
            }
            case "register": {
                String referral = form.get("referral_code");
                if (referral != null && !referral.isEmpty() && !referralCodeExists(referral)) {
                    return data(false).put("errors", new JSONObject()
                            .put("referral_code", new JSONArray().put("The referral code is not valid.")));
                }
                if (mobile == null || users.containsKey(mobile) || emailTaken(form.get("email"))) {
                    return data(false).put("errors", new JSONObject());
                }
                JSONObject user = new JSONObject();
                for (String key : new String[]{"mobile_no", "password", "email", "first_name", "last_name",
                        "country_id", "state", "city"}) {
                    user.put(key, form.get(key));
                }
                user.put("id", String.valueOf(users.size() + 1)).put("verified", false).put("balance", 0)
                        .put("kyc_verified", "0").put("loyalty_id", "TNX" + (1000 + users.size() + 1))
                        .put("referral_code", "REF" + (1000 + users.size() + 1)).put("city_contact_mobile", "");
                users.put(mobile, user);
                return data(true);
            }
            case "check-email":
                return data(!emailTaken(form.get("email")));
            case "check-mobile":
                return data("cash".equals(form.get("type")) == users.containsKey(mobile));
            case "generate-otp":
                return data(mobile != null && users.containsKey(mobile) && sendOtp(mobile));
            case "verify-otp": {
                boolean ok = useOtp(mobile, form.get("otp"));
                if (ok) {
                    users.get(mobile).put("verified", true);
                }
                return data(ok);
            }
            case "forgot-password":
                return data(users.containsKey(mobile)
                        && users.get(mobile).getString("country_id").equals(form.get("country_id"))
                        && sendOtp(mobile));
            case "change-password": {
                boolean ok = useOtp(mobile, form.get("otp"));
                if (ok) {
                    users.get(mobile).put("password", form.get("password"));
                }
                return data(ok);
            }
            default:
                return null;
        }
    }

    private static JSONObject data(boolean status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static JSONObject list(String key, JSONArray all, String parentKey, String parentId) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(parentKey).equals(parentId)) {
                items.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("success", true).put("data", new JSONObject().put(key, items));
    }

    private boolean emailTaken(String email) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.optString("email").equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    private boolean referralCodeExists(String code) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("referral_code").equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    private boolean sendOtp(String mobile) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(mobile, otp);
        System.out.println("[stub server] OTP for " + mobile + ": " + otp);
        return true;
    }

    /** True when otp is the one last sent to mobile; an OTP is good once. */
    private boolean useOtp(String mobile, String otp) {
        if (otp == null || !otp.equals(otps.get(mobile))) {
            return false;
        }
        otps.remove(mobile);
        return true;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
