package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.status;

/**
 * Stub server endpoints for the profile, KYC, bank details and deactivating the account. What they
 * keep goes on the account, so user-details shows it: the profile fields, kyc_verified, the bank
 * details and bank_image (a path under images/; the image itself is kept as sent in
 * bank_image_data). The KYC documents (photo, photoid, address_proof) are paths on the account too.
 */
class ProfileRoutes implements StubServer.Routes {
    private static final String[] PROFILE_FIELDS = {"first_name", "email", "address", "pincode", "nominee_name",
            "nominee_relation", "nominee_dob", "nominee_contact", "dob"};
    private static final String[] BANK_FIELDS = {"account_holder_name", "account_number", "bank_name", "bank_branch",
            "ifsc_code"};

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        switch (path) {
            case "resend-mail": {
                boolean ok = user != null && !user.optString("email").isEmpty();
                if (ok) {
                    System.out.println("[stub server] verification mail to " + user.getString("email"));
                }
                return data(status(ok));
            }
            case "update-profile":
                // UpdateProfile shows a false status as a failure; UserProfileActivity reloads the profile.
                return data(status(user != null && updateProfile(server, user, form)));
            case "aadhaar-verify": {
                // The OTP goes to the mobile number the Aadhaar is linked to: here the user's own.
                String aadhaar = form.get("aadhaarno");
                boolean ok = user != null && aadhaar != null && aadhaar.matches("\\d{12}")
                        && !takenByAnother(server, user, "aadhaar_no", aadhaar) && server.sendOtp(user.getString("mobile_no"));
                if (ok) {
                    user.put("aadhaar_pending", aadhaar);
                }
                return data(status(ok).put("result", ok ? "OTP sent to the mobile number linked to your Aadhaar" : ""));
            }
            case "aadhaar-otp-verify": {
                boolean ok = user != null && form.get("aadhaarno") != null
                        && form.get("aadhaarno").equals(user.optString("aadhaar_pending"))
                        && server.useOtp(user.getString("mobile_no"), form.get("otp"));
                if (ok) {
                    user.put("aadhaar_no", user.remove("aadhaar_pending")).put("kyc_verified", "1");
                }
                return data(status(ok));
            }
            case "pan-verify": {
                String pan = form.get("pan_number");
                boolean ok = user != null && pan != null && pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")
                        && !takenByAnother(server, user, "pan_number", pan);
                if (ok) {
                    user.put("pan_number", pan).put("kyc_verified", "1");
                }
                return data(status(ok));
            }
            case "bank-details": {
                boolean ok = user != null;
                for (String key : BANK_FIELDS) {
                    ok &= form.get(key) != null && !form.get(key).trim().isEmpty();
                }
                if (ok) {
                    for (String key : BANK_FIELDS) {
                        user.put(key, form.get(key));
                    }
                }
                return data(status(ok));
            }
            case "bank-image-upload": {
                // The app shows a false status as a failed upload.
                String image = form.get("bank_image");
                boolean ok = user != null && image != null && !image.isEmpty();
                if (ok) {
                    user.put("bank_image_data", image).put("bank_image", "bank/" + user.getString("id") + "-" + server.newId() + ".jpg");
                }
                return data(status(ok));
            }
            case "deactivate-account": {
                // The account leaves the server's accounts: logging in finds no such account, and
                // its sessions end with it.
                boolean ok = user != null;
                for (Iterator<JSONObject> accounts = server.users().iterator(); ok && accounts.hasNext(); ) {
                    if (accounts.next() == user) {
                        accounts.remove();
                    }
                }
                return data(status(ok));
            }
            default:
                return null;
        }
    }

    /** Stores the fields sent; a state or city id also sets its name from the seed's lists. */
    private static boolean updateProfile(StubServer server, JSONObject user, Map<String, String> form) throws JSONException {
        if (form.containsKey("email") && !form.get("email").equalsIgnoreCase(user.optString("email"))) {
            user.put("email_verified_at", JSONObject.NULL);
        }
        for (String key : PROFILE_FIELDS) {
            if (form.containsKey(key)) {
                user.put(key, form.get(key));
            }
        }
        if (form.containsKey("state")) {
            user.put("state", form.get("state")).put("state_name", placeName(server.seed.getJSONArray("states"), form.get("state")));
        }
        if (form.containsKey("city")) {
            user.put("city", form.get("city")).put("city_name", placeName(server.seed.getJSONArray("cities"), form.get("city")));
        }
        return true;
    }

    static Object placeName(JSONArray places, String id) throws JSONException {
        for (JSONObject place : StubServer.list(places)) {
            if (place.getString("id").equals(id)) {
                return place.getString("name");
            }
        }
        return JSONObject.NULL;
    }

    private static boolean takenByAnother(StubServer server, JSONObject user, String key, String value) {
        for (JSONObject other : server.users()) {
            if (other != user && value.equals(other.optString(key))) {
                return true;
            }
        }
        return false;
    }
}
