package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.status;

/** Stub server endpoints for signing up, OTPs, password reset and the location lists. */
class AccountRoutes implements StubServer.Routes {

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        String mobile = form.get("mobile_no");
        JSONObject account = mobile == null ? null : server.user(mobile);
        if (path.startsWith("states/")) {
            return places("state", server.seed.getJSONArray("states"), "country_id", path.substring("states/".length()));
        }
        if (path.startsWith("cities/")) {
            return places("cities", server.seed.getJSONArray("cities"), "state_id", path.substring("cities/".length()));
        }
        switch (path) {
            case "pages/terms":
                return "<html><body><h1>Terms and conditions</h1><p>ALC coins are bought at the live rate and"
                        + " can't be exchanged back for money.</p></body></html>";
            case "countries":
                return new JSONObject().put("success", true)
                        .put("data", new JSONObject().put("countries", server.seed.getJSONArray("countries")));
            case "register": {
                String referral = form.get("referral_code");
                if (referral != null && !referral.isEmpty() && !referralCodeExists(server, referral)) {
                    return data(status(false).put("errors", new JSONObject()
                            .put("referral_code", new JSONArray().put("The referral code is not valid."))));
                }
                if (mobile == null || account != null || emailTaken(server, form.get("email"))) {
                    return data(status(false).put("errors", new JSONObject()));
                }
                JSONObject created = new JSONObject();
                for (String key : new String[]{"mobile_no", "password", "email", "first_name", "last_name",
                        "country_id", "state", "city"}) {
                    created.put(key, form.get(key));
                }
                server.addUser(created);
                String number = String.format("%04d", Integer.parseInt(created.getString("id")));
                created.put("verified", false).put("balance", 0).put("kyc_verified", "0")
                        .put("loyalty_id", "400010002000" + number).put("referral_code", "REF" + number)
                        .put("city_contact_mobile", "9000000001")
                        .put("state_name", ProfileRoutes.placeName(server.seed.getJSONArray("states"), form.get("state")))
                        .put("city_name", ProfileRoutes.placeName(server.seed.getJSONArray("cities"), form.get("city")));
                return data(status(true));
            }
            case "check-email":
                return data(status(!emailTaken(server, form.get("email"))));
            case "check-mobile":
                return data(status("cash".equals(form.get("type")) == (account != null)));
            case "generate-otp":
                // With a number: a sign-up OTP for it; without one: the logged-in user's transfer OTP.
                if (mobile == null && user != null) {
                    return data(status(server.sendOtp(user.getString("mobile_no"))));
                }
                return data(status(account != null && server.sendOtp(mobile)).put("errors", "Unknown mobile number"));
            case "verify-otp": {
                boolean ok = server.useOtp(mobile, form.get("otp"));
                if (ok) {
                    account.put("verified", true);
                }
                return data(status(ok));
            }
            case "forgot-password":
                return data(status(account != null && account.getString("country_id").equals(form.get("country_id"))
                        && server.sendOtp(mobile)));
            case "change-password": {
                boolean ok = server.useOtp(mobile, form.get("otp"));
                if (ok) {
                    account.put("password", form.get("password"));
                }
                return data(status(ok));
            }
            default:
                return null;
        }
    }

    private static JSONObject places(String key, JSONArray all, String parentKey, String parentId) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject place : StubServer.list(all)) {
            if (place.getString(parentKey).equals(parentId)) {
                items.put(place);
            }
        }
        return new JSONObject().put("success", true).put("data", new JSONObject().put(key, items));
    }

    private static boolean emailTaken(StubServer server, String email) throws JSONException {
        for (JSONObject user : server.users()) {
            if (user.optString("email").equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    private static boolean referralCodeExists(StubServer server, String code) throws JSONException {
        for (JSONObject user : server.users()) {
            if (user.getString("referral_code").equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }
}
