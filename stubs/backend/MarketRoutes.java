package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.list;
import static backend.StubServer.status;

/**
 * Stub server endpoints for the marketplace, merchants, nearby merchants and offers, from the seed
 * keys market_services, market_subsectors, market_merchants and market_offers (merchant ids). Every
 * call needs a valid token; without one the reply holds no list.
 */
class MarketRoutes implements StubServer.Routes {
    private static final String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /** How far from the device a merchant counts as nearby. */
    private static final double NEARBY_KM = 10;

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        boolean ours = path.equals("services") || path.equals("offers") || path.equals("nearby-merchants")
                || path.matches("sectors/[^/]+/sub|(merchant-list|merchant-details|marketplace-merchants)/[^/]+");
        if (!ours) {
            return null;
        }
        if (user == null) {
            return data(status(false));
        }
        JSONObject seed = server.seed;
        List<JSONObject> merchants = list(seed.getJSONArray("market_merchants"));
        String id = path.substring(path.indexOf('/') + 1);
        if (path.equals("services")) {
            return data(status(true).put("services", seed.getJSONArray("market_services")));
        }
        if (path.startsWith("sectors/")) {
            JSONArray subsectors = new JSONArray();
            for (JSONObject subsector : list(seed.getJSONArray("market_subsectors"))) {
                if (subsector.getString("parent_id").equals(id.substring(0, id.indexOf('/')))) {
                    subsectors.put(subsector);
                }
            }
            return data(status(true).put("subsectors", subsectors));
        }
        if (path.startsWith("merchant-list/")) {
            // city_id "0" or "null" is the filter dialog's "Select City": no filter.
            String city = form.get("city_id");
            boolean anyCity = city == null || city.equals("0") || city.equals("null");
            JSONArray rows = new JSONArray();
            for (JSONObject merchant : merchants) {
                if (merchant.getString("sub_sector").equals(id) && (anyCity || merchant.getString("city_id").equals(city))) {
                    rows.put(row(merchant, "id", "company_name", "email_for_business", "mobile_no")
                            .put("sector", sectorName(seed, merchant)).put("mainprofilephoto", merchant.getString("photo")));
                }
            }
            return merchantsReply(rows);
        }
        if (path.startsWith("marketplace-merchants/")) {
            JSONArray rows = new JSONArray();
            for (JSONObject merchant : merchants) {
                if (merchant.getString("sector").equals(id)) {
                    rows.put(row(merchant, "id", "mobile_no", "company_name", "last_name", "photo")
                            .put("sector", sectorName(seed, merchant)).put("email", merchant.getString("email_for_business")));
                }
            }
            return merchantsReply(rows);
        }
        if (path.startsWith("merchant-details/")) {
            for (JSONObject merchant : merchants) {
                if (merchant.getString("id").equals(id)) {
                    return data(status(true).put("merchant", details(merchant)).put("days", week(merchant))
                            .put("sector_attributes", attributes(merchant)));
                }
            }
            return data(status(false));
        }
        if (path.equals("nearby-merchants")) {
            final double lat = Double.parseDouble(form.get("lat"));
            final double lng = Double.parseDouble(form.get("long"));
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject merchant : merchants) {
                if (km(lat, lng, merchant) <= NEARBY_KM) {
                    near.add(merchant);
                }
            }
            near.sort(Comparator.comparingDouble(merchant -> km(lat, lng, merchant)));
            JSONArray rows = new JSONArray();
            for (JSONObject merchant : near) {
                rows.put(listed(merchant));
            }
            return merchantsReply(rows);
        }
        // offers: the merchants that run one, in the seed's order.
        JSONArray rows = new JSONArray();
        JSONArray offers = seed.getJSONArray("market_offers");
        for (int i = 0; i < offers.length(); i++) {
            for (JSONObject merchant : merchants) {
                if (merchant.getString("id").equals(offers.getString(i))) {
                    rows.put(listed(merchant));
                }
            }
        }
        return data(status(true).put("offers", rows));
    }

    private static JSONObject merchantsReply(JSONArray rows) throws JSONException {
        return data(status(true).put("merchants", rows));
    }

    private static JSONObject row(JSONObject merchant, String... keys) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            row.put(key, merchant.getString(key));
        }
        return row;
    }

    /** A merchant as the nearby and offer lists show it. */
    private static JSONObject listed(JSONObject merchant) throws JSONException {
        return row(merchant, "id", "address", "mobile_no", "first_name", "last_name", "company_name", "photo");
    }

    private static JSONObject details(JSONObject merchant) throws JSONException {
        JSONArray banners = merchant.getJSONArray("banners");
        return row(merchant, "mobile_no", "company_name", "address", "first_name", "last_name", "awarding_percent",
                "awarding_at", "lat", "long", "website")
                .put("banner_1", banners.getString(0)).put("banner_2", banners.getString(1)).put("banner_3", banners.getString(2));
    }

    /** The opening hours of each day; a day off runs from midnight to midnight. */
    private static JSONObject week(JSONObject merchant) throws JSONException {
        JSONObject days = new JSONObject();
        String off = merchant.getJSONArray("off").toString();
        for (String day : WEEK) {
            boolean isOff = off.contains("\"" + day + "\"");
            days.put("day[" + day + "]", day).put("off[" + day + "]", isOff ? "1" : "0")
                    .put("start[" + day + "]", isOff ? "12:00 AM" : merchant.getString("open"))
                    .put("end[" + day + "]", isOff ? "12:00 AM" : merchant.getString("close"));
        }
        return days;
    }

    private static JSONArray attributes(JSONObject merchant) throws JSONException {
        JSONArray values = new JSONArray();
        JSONArray attributes = merchant.getJSONArray("attributes");
        for (int i = 0; i < attributes.length(); i++) {
            values.put(new JSONObject().put("value", attributes.getString(i)));
        }
        return values;
    }

    private static String sectorName(JSONObject seed, JSONObject merchant) throws JSONException {
        for (JSONObject service : list(seed.getJSONArray("market_services"))) {
            if (service.getString("id").equals(merchant.getString("sector"))) {
                return service.getString("name");
            }
        }
        return "";
    }

    /** Distance in km from (lat, lng) to the merchant, on a sphere. */
    private static double km(double lat, double lng, JSONObject merchant) {
        double mLat = Math.toRadians(merchant.optDouble("lat"));
        double mLng = Math.toRadians(merchant.optDouble("long"));
        double a = Math.pow(Math.sin((mLat - Math.toRadians(lat)) / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(mLat)
                * Math.pow(Math.sin((mLng - Math.toRadians(lng)) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
