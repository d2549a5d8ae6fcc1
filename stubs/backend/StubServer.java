package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the endpoints of com.torvonex.app.Constants.ApiEndpoints (under /api/) with the JSON the
 * app parses. Its state lives in memory and starts from the seed data in stubs/backend/. The OTPs
 * it would send by SMS are printed to its log and kept for lastOtp().
 *
 * This class holds the accounts, sessions, OTPs, wallets and their history; each area of the app
 * has its endpoints in a Routes class of its own (see ROUTES).
 */
public class StubServer implements HttpHandler {
    /** One area's endpoints. */
    interface Routes {
        /**
         * The reply to a call, or null when the path is not this area's: a String is sent as a
         * web page, a JSONObject as JSON, bytes as an image. user is the account of the call's
         * token, or null.
         */
        Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException;
    }

    private static final Routes[] ROUTES = {new AccountRoutes(), new PaymentRoutes(), new RechargeRoutes(),
            new HistoryRoutes(), new GoldGiftRoutes(), new MarketRoutes(), new ProfileRoutes(), new TravelRoutes(),
            new PinRoutes(), new HomeRoutes()};
    private static final String SEED_DIR = "stubs/backend";
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    JSONObject seed;
    private Map<String, JSONObject> users;
    private Map<String, String> tokens;
    private Map<String, String> otps;
    /** The placeholder picture served at each image address the seed names ("pictures": file → addresses). */
    private Map<String, byte[]> pictures;
    private int lastId;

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

    /** Back to the seed data's state: its users, no sessions, no OTPs. */
    public synchronized void reset() throws IOException {
        try {
            seed = new JSONObject();
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(SEED_DIR), "seed*.json")) {
                for (Path file : files) {
                    JSONObject part = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                    for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        seed.put(key, part.get(key));
                    }
                }
            }
            users = new HashMap<>();
            lastId = 0;
            JSONArray seedUsers = seed.getJSONArray("users");
            for (int i = 0; i < seedUsers.length(); i++) {
                JSONObject user = seedUsers.getJSONObject(i);
                user.put("id", newId()).put("verified", true).put("transactions", new JSONArray());
                users.put(user.getString("mobile_no"), user);
            }
            pictures = new HashMap<>();
            JSONObject named = seed.getJSONObject("pictures");
            for (Iterator<String> files = named.keys(); files.hasNext(); ) {
                String file = files.next();
                byte[] image = Files.readAllBytes(Paths.get(SEED_DIR, "images", file));
                for (int i = 0; i < named.getJSONArray(file).length(); i++) {
                    pictures.put(named.getJSONArray(file).getString(i), image);
                }
            }
        } catch (JSONException e) {
            throw new IOException(SEED_DIR + ": " + e.getMessage());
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

    Iterable<JSONObject> users() {
        return users.values();
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** {"data": inner}, the shape of most replies. */
    static JSONObject data(JSONObject inner) throws JSONException {
        return new JSONObject().put("data", inner);
    }

    /** A data object holding only the status; callers put more in it. */
    static JSONObject status(boolean status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    boolean sendOtp(String mobile) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(mobile, otp);
        System.out.println("[stub server] OTP for " + mobile + ": " + otp);
        return true;
    }

    /** True when otp is the one last sent to mobile; an OTP is good once. */
    boolean useOtp(String mobile, String otp) {
        if (otp == null || !otp.equals(otps.get(mobile))) {
            return false;
        }
        otps.remove(mobile);
        return true;
    }

    /** The wallet's rate: how many rupees one ALC costs to buy ("buy_at") and brings ("sell_at"). */
    double buyRate() throws JSONException {
        return seed.getJSONObject("live_rate").getDouble("buy_at");
    }

    static double balance(JSONObject user) throws JSONException {
        return user.getDouble("balance");
    }

    /**
     * Moves ALC out of (a negative amount) or into a wallet and enters it in the wallet's history.
     * counterpart is the other side's name, shown in the history.
     */
    JSONObject book(JSONObject user, double alc, String counterpart, String note) throws JSONException {
        user.put("balance", Math.round((balance(user) + alc) * 100) / 100.0);
        JSONObject entry = new JSONObject().put("transaction_id", "TXN" + newId())
                .put("from_user", counterpart).put("type", alc < 0 ? "deduct" : "add")
                .put("amount", String.valueOf(Math.abs(alc))).put("created_at", now())
                .put("note", note == null ? "" : note).put("to_photo", "").put("to_user", counterpart)
                .put("from_loyalty_id", user.getString("loyalty_id"));
        user.getJSONArray("transactions").put(entry);
        return entry;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(readBody(exchange.getRequestBody())));
        String token = exchange.getRequestHeaders().getFirst("token");
        Object reply = null;
        try {
            synchronized (this) {
                JSONObject user = token == null ? null : users.get(tokens.get(token));
                reply = route(path, form, user);
                for (int i = 0; reply == null && i < ROUTES.length; i++) {
                    reply = ROUTES[i].route(this, path, form, user);
                }
            }
        } catch (JSONException | WriterException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
        } else if (reply instanceof String) {
            send(exchange, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
        } else if (reply instanceof byte[]) {
            byte[] image = (byte[]) reply;
            send(exchange, 200, image[0] == (byte) 0xFF ? "image/jpeg" : "image/png", image);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The calls that several areas share: logging in, the user's details, wallet, live rate, images. */
    private Object route(String path, Map<String, String> form, JSONObject user) throws JSONException, WriterException {
        if (path.startsWith("images/qr/")) {
            return qrCode(path.substring("images/qr/".length()).replace(".png", ""));
        }
        if (pictures.containsKey(path)) {
            return pictures.get(path);
        }
        for (JSONObject account : users.values()) {
            if (account.has("bank_image_data") && path.equals("images/" + account.getString("bank_image"))) {
                return Base64.getMimeDecoder().decode(account.getString("bank_image_data"));
            }
        }
        switch (path) {
            case "login": {
                String mobile = form.get("mobile_no");
                JSONObject account = users.get(mobile);
                boolean ok = account != null && account.getString("password").equals(form.get("password"))
                        && account.getString("country_id").equals(form.get("country_id"));
                String newToken = "";
                if (ok) {
                    newToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                    tokens.put(newToken, mobile);
                    account.put("fcm_id", form.containsKey("fcm_id") ? form.get("fcm_id") : JSONObject.NULL);
                }
                return data(status(ok).put("token", newToken));
            }
            case "user-details":
            case "wallet-balance":
                if (user == null) {
                    return data(status(false).put("user", new JSONObject()));
                }
                return data(status(true).put("amount", String.valueOf(balance(user))).put("user", details(user)));
            case "live-rate":
                return new JSONObject().put("current_liverate", new JSONObject()
                        .put("buy_at", seed.getJSONObject("live_rate").getString("buy_at"))
                        .put("sell_at", seed.getJSONObject("live_rate").getString("sell_at")));
            default:
                return null;
        }
    }

    /** What the app is shown of an account: every field but the password, its lists and stored images. */
    private static JSONObject details(JSONObject user) throws JSONException {
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"first_name", "last_name", "email", "country", "dob", "nominee_name",
                "nominee_contact", "nominee_relation", "nominee_dob", "address", "pincode", "state", "city",
                "state_name", "city_name", "photo", "photoid", "address_proof", "account_holder_name",
                "account_number", "bank_name", "ifsc_code", "bank_image", "email_verified_at"}) {
            shown.put(key, user.has(key) ? user.get(key) : JSONObject.NULL);
        }
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("password") && !key.equals("verified") && !key.equals("bank_image_data")
                    && !(user.get(key) instanceof JSONArray)) {
                shown.put(key, user.get(key));
            }
        }
        return shown.put("mobile_verified", user.getBoolean("verified") ? "1" : "0");
    }

    void addUser(JSONObject user) throws JSONException {
        user.put("id", newId()).put("transactions", new JSONArray());
        users.put(user.getString("mobile_no"), user);
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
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

    /** A QR code of the text (the loyalty id on a payment card), as a PNG. */
    private static byte[] qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
