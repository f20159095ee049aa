package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's place (/api/v1/location/): a POST keeps the latitude and longitude the app posts, from
 * which crowds are ordered "nearby" and distances shown; a GET answers the city the user is in, that of
 * the nearest shop.
 */
class LocationApi {

    private final ApiServer server;

    LocationApi(ApiServer server) {
        this.server = server;
        server.route("POST", "/api/v1/location/", this::set);
        server.route("GET", "/api/v1/location/", this::city);
    }

    private Object set(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", "请先登录");
        }
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(req.param("latitude"));
            longitude = Double.parseDouble(req.param("longitude"));
        } catch (RuntimeException e) {
            return ApiServer.status("fail", "位置无效");
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return ApiServer.status("fail", "位置无效");
        }
        me.latitude = latitude;
        me.longitude = longitude;
        return ApiServer.status("success", null);
    }

    /** {city}: the city of the shop nearest to my last posted place; none while that is unknown. */
    private Object city(ApiServer.Req req) {
        Store.User me = req.user();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (me == null || me.latitude == null) {
            return answer;
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : server.store.data.getAsJsonArray("shops")) {
            JsonObject shop = element.getAsJsonObject();
            double metres = server.crowds.distance(me, shop.get("id").getAsInt());
            if (metres < best) {
                best = metres;
                nearest = shop;
            }
        }
        answer.put("city", nearest == null ? null : nearest.get("city").getAsString());
        return answer;
    }
}
