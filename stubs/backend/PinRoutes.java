package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.status;

/**
 * Stub server endpoints for the PIN lock. The PIN itself stays on the phone; forgetting it asks
 * the server to mail the logged-in user how to reset it.
 */
class PinRoutes implements StubServer.Routes {

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        switch (path) {
            case "forgot-pin":
                if (user == null) {
                    return data(status(false));
                }
                return data(status(true).put("message", "PIN reset instructions sent to " + user.getString("email")));
            default:
                return null;
        }
    }
}
