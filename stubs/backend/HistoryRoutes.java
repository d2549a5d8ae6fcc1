package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Stub server endpoints for the wallet's transaction history. */
class HistoryRoutes implements StubServer.Routes {

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        switch (path) {
            default:
                return null;
        }
    }
}
