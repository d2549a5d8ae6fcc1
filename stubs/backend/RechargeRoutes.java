package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.status;

/**
 * Stub server endpoints for recharges, bill payments and their history. The providers of each
 * service type come from seed-recharge.json ("recharge_providers", keyed by service type, plus
 * "postpaid"); a recharge is paid in ALC at the buy rate and kept in the user's "recharges".
 */
class RechargeRoutes implements StubServer.Routes {

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        switch (path) {
            case "service-providers":
                return providers(server, user, form.get("service_type"));
            case "prepaid-providers":
                return providers(server, user, "1");
            case "postpaid-providers":
                return providers(server, user, "postpaid");
            case "bill-providers":
                // Landline bills are paid to the landline operators.
                return providers(server, user, "4");
            case "charge-calculation": {
                Double alc = user == null ? null : alc(server, form.get("amount"));
                return data(status(alc != null).put("amount", alc == null ? "" : String.valueOf(alc)));
            }
            case "recharge":
                return data(recharge(server, user, form));
            case "recharge-history":
                return history(user);
            default:
                return null;
        }
    }

    private static JSONObject providers(StubServer server, JSONObject user, String type) throws JSONException {
        JSONArray list = user == null ? null : server.seed.getJSONObject("recharge_providers").optJSONArray(String.valueOf(type));
        return data(status(list != null).put("service_provider", list == null ? new JSONArray() : list));
    }

    /** The ALC that pays this many rupees, or null when the amount is not a positive number. */
    private static Double alc(StubServer server, String rupees) throws JSONException {
        try {
            double amount = Double.parseDouble(rupees);
            return amount > 0 ? amount / server.buyRate() : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** Pays a recharge or bill from the wallet: {"status":true} or {"status":false,"errors":why}. */
    private static JSONObject recharge(StubServer server, JSONObject user, Map<String, String> form) throws JSONException {
        if (user == null) {
            return status(false).put("errors", "Your session has expired, please log in again");
        }
        String type = form.get("service_type");
        String service = server.seed.getJSONObject("recharge_services").optString(String.valueOf(type), null);
        JSONObject provider = null;
        JSONArray providers = server.seed.getJSONObject("recharge_providers").optJSONArray(String.valueOf(type));
        for (int i = 0; providers != null && i < providers.length(); i++) {
            if (providers.getJSONObject(i).getString("id").equals(form.get("service_providers"))) {
                provider = providers.getJSONObject(i);
            }
        }
        String number = form.get("mobile_number");
        // Mobile and datacard numbers are 10-digit mobile numbers; the others are account numbers.
        String pattern = "1".equals(type) || "2".equals(type) ? "\\d{10}" : "[0-9A-Za-z]{6,20}";
        Double alc = alc(server, form.get("amount"));
        if (service == null || provider == null) {
            return status(false).put("errors", "Please select a valid provider");
        } else if (number == null || !number.matches(pattern)) {
            return status(false).put("errors", "Invalid " + service + " number: " + number);
        } else if (alc == null) {
            return status(false).put("errors", "Please enter a valid amount");
        } else if (StubServer.balance(user) < alc) {
            return status(false).put("errors", "Insufficient wallet balance: " + alc + " ALC needed, "
                    + StubServer.balance(user) + " ALC held");
        }
        JSONObject entry = server.book(user, -alc, provider.getString("name"), service + " recharge " + number);
        String id = server.newId();
        if (!user.has("recharges")) {
            user.put("recharges", new JSONArray());
        }
        user.getJSONArray("recharges").put(new JSONObject().put("id", id).put("orderid", "ORD" + id)
                .put("service_type", service).put("service_providers", provider.getString("name"))
                .put("mobile_number", number).put("status", "1").put("completed_on", entry.getString("created_at"))
                .put("track_id", entry.getString("transaction_id")).put("process_status", "Success")
                .put("coins", String.valueOf(alc)).put("amount", form.get("amount")));
        return status(true).put("message", "Recharge successful");
    }

    /** The user's recharges, newest first; status false when there are none. */
    private static JSONObject history(JSONObject user) throws JSONException {
        JSONArray kept = user == null ? null : user.optJSONArray("recharges");
        JSONArray orders = new JSONArray();
        for (int i = kept == null ? -1 : kept.length() - 1; i >= 0; i--) {
            orders.put(kept.get(i));
        }
        return data(status(orders.length() > 0).put("orders", orders));
    }
}
