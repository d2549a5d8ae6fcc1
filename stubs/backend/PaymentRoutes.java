package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.status;

/**
 * Stub server endpoints for sending and requesting ALC, paying by QR code or terminal id, the virtual card.
 * Money requests live in the seed's "money_requests" array (seed-payments.json), so a reset restores them:
 * each holds id, from (the mobile of the user asking), to (the mobile of the user asked), amount, note,
 * created_at and status ("0" open, "1" paid, "2" rejected or deleted).
 */
class PaymentRoutes implements StubServer.Routes {

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        if (path.startsWith("request-status/")) {
            JSONObject request = user == null ? null : find(server, path.substring("request-status/".length()));
            // Status "2" rejects a received request or deletes a sent one.
            boolean ok = request != null && request.getString("status").equals("0") && "2".equals(form.get("status"))
                    && (isUser(user, request.getString("from")) || isUser(user, request.getString("to")));
            if (ok) {
                request.put("status", "2");
            }
            return data(status(ok).put("errors", "No such open request"));
        }
        switch (path) {
            case "transfer":
                // The first step of every payment: sends the transfer OTP to the payer's own number.
                if (user == null) {
                    return data(status(false).put("errors", "Please log in again"));
                }
                return data(status(server.sendOtp(user.getString("mobile_no"))));
            case "transfer-coins":
                return transferCoins(server, form, user);
            case "user-by-loyalty-id": {
                JSONObject payee = null;
                for (JSONObject account : server.users()) {
                    if (account.getString("loyalty_id").equals(form.get("loyalty_id"))) {
                        payee = account;
                    }
                }
                boolean found = user != null && payee != null;
                // The app reads "user" before "status", so it is there even when nobody is found.
                JSONObject shown = new JSONObject();
                if (found) {
                    shown.put("mobile_no", payee.getString("mobile_no")).put("first_name", payee.getString("first_name"))
                            .put("last_name", payee.getString("last_name")).put("address", payee.optString("address"));
                }
                return data(status(found).put("user", shown));
            }
            case "qr-code":
                // The card's QR image encodes the loyalty id; the stub names it but serves no image.
                if (user == null) {
                    return data(status(false));
                }
                return data(status(true).put("qrcode", server.baseUrl() + "images/qr/" + user.getString("loyalty_id") + ".png"));
            case "request-money": {
                JSONObject asked = form.get("mobile_no") == null ? null : server.user(form.get("mobile_no"));
                double amount = parse(form.get("amount"));
                if (user == null || asked == null || asked == user || amount <= 0) {
                    return data(status(false).put("errors", "Please enter a registered mobile number and an amount"));
                }
                server.seed.getJSONArray("money_requests").put(new JSONObject().put("id", "R" + server.newId())
                        .put("from", user.getString("mobile_no")).put("to", asked.getString("mobile_no"))
                        .put("amount", form.get("amount")).put("note", form.get("note") == null ? "" : form.get("note"))
                        .put("created_at", StubServer.now()).put("status", "0"));
                return data(status(true));
            }
            case "request-list": {
                // One reply for both lists: "requests" the user received, "send_request" the ones they sent;
                // status false (the app's "No requests") when the user has none at all, pending or not.
                if (user == null) {
                    return data(status(false));
                }
                JSONArray received = new JSONArray();
                JSONArray sent = new JSONArray();
                for (JSONObject request : StubServer.list(server.seed.getJSONArray("money_requests"))) {
                    if (isUser(user, request.getString("to"))) {
                        received.put(row(request, server.user(request.getString("from"))));
                    } else if (isUser(user, request.getString("from"))) {
                        sent.put(row(request, server.user(request.getString("to"))));
                    }
                }
                return data(status(received.length() + sent.length() > 0).put("requests", received).put("send_request", sent));
            }
            default:
                return null;
        }
    }

    /**
     * Checks the payer's OTP and balance, then moves the ALC. The app sends no request id when it pays a
     * request, so the oldest open request from the payee to the payer for this amount is marked paid.
     */
    private static JSONObject transferCoins(StubServer server, Map<String, String> form, JSONObject user) throws JSONException {
        JSONObject payee = form.get("mobile_no") == null ? null : server.user(form.get("mobile_no"));
        double amount = parse(form.get("amount"));
        String error = null;
        if (user == null) {
            error = "Please log in again";
        } else if (payee == null || payee == user || amount <= 0) {
            error = "Invalid recipient or amount";
        } else if (!server.useOtp(user.getString("mobile_no"), form.get("otp"))) {
            error = "Invalid OTP";
        } else if (StubServer.balance(user) < amount) {
            error = "Insufficient balance";
        }
        if (error != null) {
            return data(status(false).put("errors", error));
        }
        server.book(user, -amount, name(payee), form.get("note"));
        server.book(payee, amount, name(user), form.get("note"));
        for (JSONObject request : StubServer.list(server.seed.getJSONArray("money_requests"))) {
            if (request.getString("status").equals("0") && isUser(payee, request.getString("from"))
                    && isUser(user, request.getString("to")) && parse(request.getString("amount")) == amount) {
                request.put("status", "1");
                break;
            }
        }
        return data(status(true));
    }

    /** A request as the lists show it, with the other user's name, photo and number. */
    private static JSONObject row(JSONObject request, JSONObject other) throws JSONException {
        return new JSONObject().put("id", request.getString("id")).put("name", name(other))
                .put("amount", request.getString("amount")).put("created_at", request.getString("created_at"))
                .put("send_at", request.getString("created_at")).put("note", request.getString("note"))
                .put("photo", other.optString("photo")).put("mobile_no", other.getString("mobile_no"))
                .put("status", request.getString("status"));
    }

    private static JSONObject find(StubServer server, String id) throws JSONException {
        for (JSONObject request : StubServer.list(server.seed.getJSONArray("money_requests"))) {
            if (request.getString("id").equals(id)) {
                return request;
            }
        }
        return null;
    }

    private static boolean isUser(JSONObject user, String mobile) throws JSONException {
        return user.getString("mobile_no").equals(mobile);
    }

    private static String name(JSONObject user) throws JSONException {
        return user.getString("first_name") + " " + user.getString("last_name");
    }

    private static double parse(String amount) {
        try {
            return amount == null ? 0 : Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
