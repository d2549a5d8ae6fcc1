package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.status;

/**
 * Stub server endpoints for gold and gift cards. The gold screens call the paths of the gold-rate
 * services they were written for ("APP%20DEVELOPMENT" arrives decoded). Rates are ALC per gram
 * (seed "gold_rate"); the unit rates are their inverse, grams per ALC. Purchases debit the wallet
 * through book(), so they are recorded in the user's history.
 */
class GoldGiftRoutes implements StubServer.Routes {
    private static final String GOLD_API = "LARAVEL/DEVELOPMENT/APP DEVELOPMENT/app/public/api/v1/gold/";

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        JSONObject rate = server.seed.getJSONObject("gold_rate");
        switch (path) {
            case "public/api/v1/gold/rate":
            case GOLD_API + "rate":
                return data(new JSONObject().put("buy_at", rate.getString("buy_at")).put("sale_at", rate.getString("sale_at")));
            case "mobile_api/BuyRateForWeight.php":
                return new JSONObject().put("response", new JSONArray()
                        .put(new JSONObject().put("UnitRate", String.valueOf(1 / rate.getDouble("buy_at")))));
            case "mobile_api/SellRateForAmount.php":
                return new JSONObject().put("response", new JSONArray()
                        .put(new JSONObject().put("UnitRatePerGram", String.valueOf(1 / rate.getDouble("sale_at")))));
            case GOLD_API + "delivery":
                return data(new JSONObject().put("delivery", new JSONObject().put("data", server.seed.getJSONArray("gold_products"))));
            case "gold-buy":
                return buyGold(server, user, form, rate.getDouble("buy_at"));
            case "gift-card-list":
                return data(status(user != null).put("gift_cards", user == null ? new JSONArray() : server.seed.getJSONArray("gift_cards")));
            case "gift-card-buy":
                return buyGiftCard(server, user, form);
            default:
                return null;
        }
    }

    /** Buys the quoted ALC worth of gold, if the quote's rate is still the rate and the wallet holds it. */
    private static JSONObject buyGold(StubServer server, JSONObject user, Map<String, String> form, double buyAt) throws JSONException {
        if (user == null) {
            return refusal("Please log in again");
        }
        double alc = number(form.get("alc"));
        if (number(form.get("rate")) != buyAt) {
            return refusal("The gold rate has changed, please try again");
        }
        if (!(alc > 0)) {
            return refusal("Enter a valid amount");
        }
        if (alc > StubServer.balance(user)) {
            return refusal("Insufficient balance");
        }
        String grams = String.valueOf(Math.round(alc / buyAt * 10000) / 10000.0);
        JSONObject entry = server.book(user, -alc, "Gold", "Gold purchase " + grams + "g");
        return data(status(true).put("purchase", new JSONObject().put("grams", grams).put("alc", String.valueOf(alc))
                .put("rate", String.valueOf(buyAt)).put("transaction_id", entry.getString("transaction_id"))
                .put("created_at", entry.getString("created_at"))));
    }

    /** Buys quantity cards of amount ALC each, for the user or as a gift to a mobile number. */
    private static JSONObject buyGiftCard(StubServer server, JSONObject user, Map<String, String> form) throws JSONException {
        if (user == null) {
            return refusal("Please log in again");
        }
        JSONObject card = null;
        for (JSONObject each : StubServer.list(server.seed.getJSONArray("gift_cards"))) {
            if (each.getString("id").equals(form.get("id"))) {
                card = each;
            }
        }
        double quantity = number(form.get("quantity"));
        double amount = number(form.get("amount"));
        String mobile = form.get("mobile") == null ? "" : form.get("mobile").trim();
        if (card == null || !(quantity >= 1) || quantity != Math.floor(quantity) || !(amount >= 100)) {
            return refusal("Choose a gift card, a quantity and an amount of at least 100 ALC");
        }
        if (!mobile.isEmpty() && !mobile.matches("\\d{10}")) {
            return refusal("Enter the recipient's 10-digit mobile number");
        }
        double total = quantity * amount;
        if (total > StubServer.balance(user)) {
            return refusal("Insufficient balance");
        }
        String note = (int) quantity + " x " + amount + " ALC" + (mobile.isEmpty() ? "" : ", a gift to " + mobile);
        JSONObject entry = server.book(user, -total, card.getString("name"), note);
        return data(status(true).put("purchase", new JSONObject().put("name", card.getString("name"))
                .put("quantity", String.valueOf((int) quantity)).put("amount", String.valueOf(total))
                .put("greeting", form.containsKey("greeting") ? form.get("greeting") : "").put("mobile", mobile)
                .put("status", "Success").put("transaction_id", entry.getString("transaction_id"))
                .put("created_at", entry.getString("created_at"))));
    }

    private static JSONObject refusal(String errors) throws JSONException {
        return data(status(false).put("errors", errors));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }
}
