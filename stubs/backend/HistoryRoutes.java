package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.status;

/**
 * Stub server endpoints for the wallet's transaction history: the logged-in user's history, as the
 * core's book() entered it (transfers, payments and purchases), and one entry of it.
 */
class HistoryRoutes implements StubServer.Routes {

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        if (path.startsWith("transaction-detail/")) {
            JSONObject entry = user == null ? null : find(user, path.substring("transaction-detail/".length()));
            if (entry == null) {
                // The app reads from_user before the status, so it is there even on a refusal.
                return data(status(false).put("transactions", new JSONObject().put("from_user", "")));
            }
            return data(status(true).put("transactions", detail(server, user, entry)));
        }
        switch (path) {
            case "transactions": {
                // Newest first; a user with no history (or no valid token) gets status false, which
                // the app shows as "No transactions". Money in names no recipient ("Transfer To:").
                JSONArray history = user == null ? new JSONArray() : user.getJSONArray("transactions");
                JSONArray newestFirst = new JSONArray();
                for (int i = history.length() - 1; i >= 0; i--) {
                    JSONObject entry = new JSONObject(history.getJSONObject(i).toString());
                    newestFirst.put(entry.getString("type").equals("add") ? entry.put("to_user", "") : entry);
                }
                return data(status(newestFirst.length() > 0).put("transactions", newestFirst));
            }
            default:
                return null;
        }
    }

    private static JSONObject find(JSONObject user, String id) throws JSONException {
        for (JSONObject entry : StubServer.list(user.getJSONArray("transactions"))) {
            if (entry.getString("transaction_id").equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The entry with its two sides' loyalty ids: money out goes from the user to the counterpart,
     * money in from the counterpart to the user. A counterpart that is no account (a purchase, a
     * provider) is named as such on the receiving side and is null ("Admin" in the app) as sender.
     */
    private static JSONObject detail(StubServer server, JSONObject user, JSONObject entry) throws JSONException {
        JSONObject shown = new JSONObject(entry.toString());
        String mine = user.getString("loyalty_id");
        Object other = loyaltyId(server, entry.getString("from_user"));
        if (entry.getString("type").equals("deduct")) {
            shown.put("from_loyalty_id", mine).put("to_loyalty_id", other == null ? entry.getString("from_user") : other);
        } else {
            shown.put("from_loyalty_id", other == null ? JSONObject.NULL : other).put("to_loyalty_id", mine);
        }
        return shown;
    }

    /** The loyalty id of the account this name, mobile number or loyalty id stands for, or null. */
    private static Object loyaltyId(StubServer server, String name) throws JSONException {
        for (JSONObject account : server.users()) {
            String fullName = account.optString("first_name") + " " + account.optString("last_name");
            if (name.equalsIgnoreCase(fullName) || name.equalsIgnoreCase(account.optString("first_name"))
                    || name.equals(account.getString("mobile_no")) || name.equals(account.optString("loyalty_id"))) {
                return account.optString("loyalty_id");
            }
        }
        return null;
    }
}
