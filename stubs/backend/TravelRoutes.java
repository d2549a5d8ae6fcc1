package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Stub server endpoints for hotels, travel and videos. */
class TravelRoutes implements StubServer.Routes {

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        switch (path) {
            case "hotels":
                // OyoRoom sends the token; without a good one there is no list, which it shows as "try later".
                if (user == null) {
                    return StubServer.data(StubServer.status(false));
                }
                return StubServer.data(StubServer.status(true).put("hotels", withImageUrls(server, "hotels")));
            case "videos":
                return StubServer.data(StubServer.status(true).put("videos", withImageUrls(server, "videos")));
            default:
                return null;
        }
    }

    /** The seed's entries under key, each image path made an address under the server's images/. */
    private static JSONArray withImageUrls(StubServer server, String key) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject seeded : StubServer.list(server.seed.getJSONArray(key))) {
            JSONObject item = new JSONObject(seeded.toString());
            items.put(item.put("image", server.baseUrl() + "images/" + item.getString("image")));
        }
        return items;
    }
}
