package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shops (/api/v1/shop/): the shop list by filter (nearby, city, recommend) narrowed by district, shop
 * type and a search word; one shop's details; and merchant applications (/api/v1/my/join/), which
 * are kept for the back office.
 */
class ShopApi {

    /** The application fields the form sends, with what is told when one is missing. */
    private static final String[][] APPLICATION = {
            {"contacts", "请填写联系人"}, {"cellnumber", "请填写手机号码"}, {"phonenumber", "请填写固定电话"},
            {"business", "请填写经营范围"}, {"address", "请填写商家地址"}};

    private final Store store;
    private final ApiServer server;
    /** Merchant applications in the order they came, each with its applicant and time. */
    final List<Map<String, String>> applications = new ArrayList<>();

    ShopApi(ApiServer server) {
        this.server = server;
        store = server.store;
        server.route("GET", "/api/v1/shop/", this::list);
        server.route("GET", "/api/v1/shop/{id}/", this::details);
        server.route("POST", "/api/v1/my/join/", this::join);
    }

    /** A page of shops. nearby = all, the nearest first; city = the user's city; recommend = recommended. */
    private Object list(ApiServer.Req req) {
        Store.User me = req.user();
        String filter = String.valueOf(req.param("filter"));
        String city = blank(req.param("city")) ? cityOf(me) : req.param("city");
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement element : store.data.getAsJsonArray("shops")) {
            JsonObject shop = element.getAsJsonObject();
            if ((filter.equals("city") && city != null && !city.equals(text(shop, "city")))
                    || (filter.equals("recommend") && !shop.get("recommend").getAsBoolean())
                    || (!blank(req.param("district")) && !req.param("district").equals(text(shop, "district")))
                    || !ofType(shop, req.param("type")) || !matches(shop, req.param("search"))) {
                continue;
            }
            shops.add(shop);
        }
        if (filter.equals("nearby")) {
            shops.sort((a, b) -> Double.compare(server.crowds.distance(me, id(a)), server.crowds.distance(me, id(b))));
        }
        return ApiServer.page(req, shops, s -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", id(s));
            out.put("name", text(s, "name"));
            out.put("brand", req.mediaUrl(text(s, "brand")));
            out.put("address", text(s, "address"));
            out.put("phonenumber", text(s, "phonenumber"));
            out.put("distance", Math.round(server.crowds.distance(me, id(s))));
            out.put("average", s.get("average").getAsDouble());
            return out;
        });
    }

    /** One shop, with how many crowds were paid there. An unknown shop is a 404. */
    private Object details(ApiServer.Req req) {
        JsonObject shop = store.shop(req.intParam("id", 0));
        if (shop == null) {
            throw new ApiServer.HttpError(404, ApiServer.status("fail", "商家不存在！"));
        }
        int crowdNum = 0;
        for (CrowdApi.Crowd crowd : server.crowds.crowds) {
            if (crowd.shop == id(shop)) {
                crowdNum++;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id(shop));
        out.put("name", text(shop, "name"));
        out.put("brand", req.mediaUrl(text(shop, "brand")));
        out.put("address", text(shop, "address"));
        out.put("cellnumber", text(shop, "cellnumber"));
        out.put("phonenumber", text(shop, "phonenumber"));
        out.put("average", shop.get("average").getAsDouble());
        out.put("crowd_num", crowdNum);
        List<Object> recommends = new ArrayList<>();
        for (JsonElement element : shop.getAsJsonArray("recommends")) {
            JsonObject r = element.getAsJsonObject();
            Map<String, Object> recommend = new LinkedHashMap<>();
            recommend.put("image", req.mediaUrl(text(r, "image")));
            recommend.put("title", text(r, "title"));
            recommend.put("explain", text(r, "explain"));
            recommend.put("price", r.get("price").getAsInt());
            recommends.add(recommend);
        }
        out.put("recommends", recommends);
        out.put("gallery", gallery(req, shop));
        return out;
    }

    /** A merchant application of the logged-in user, kept when every field is filled in. */
    private Object join(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", "请先登录！");
        }
        Map<String, String> application = new LinkedHashMap<>();
        for (String[] field : APPLICATION) {
            if (blank(req.param(field[0]))) {
                return ApiServer.status("fail", field[1]);
            }
            application.put(field[0], req.param(field[0]).trim());
        }
        application.put("username", me.username);
        application.put("created", ApiServer.now());
        applications.add(application);
        server.log("merchant application from " + me.username + ": " + application);
        return ApiServer.status("success", null);
    }

    /** The user's city: that of the shop nearest the user's last posted place; null when unknown. */
    private String cityOf(Store.User user) {
        if (user == null || user.latitude == null) {
            return null;
        }
        JsonObject nearest = null;
        for (JsonElement element : store.data.getAsJsonArray("shops")) {
            JsonObject shop = element.getAsJsonObject();
            if (nearest == null || server.crowds.distance(user, id(shop)) < server.crowds.distance(user, id(nearest))) {
                nearest = shop;
            }
        }
        return nearest == null ? null : text(nearest, "city");
    }

    /** A type is a shop type or one of its kinds; "全部…" (all of a type) means the type itself. */
    private static boolean ofType(JsonObject shop, String type) {
        if (blank(type) || type.equals("全部分类")) {
            return true;
        }
        String wanted = type.startsWith("全部") ? type.substring(2) : type;
        for (JsonElement t : shop.getAsJsonArray("type")) {
            if (t.getAsString().equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject shop, String search) {
        return blank(search) || text(shop, "name").contains(search.trim())
                || text(shop, "address").contains(search.trim());
    }

    /** The pictures of a shop or a hongbao activity as the app reads them: [{image}]. */
    static List<Object> gallery(ApiServer.Req req, JsonObject owner) {
        List<Object> gallery = new ArrayList<>();
        for (JsonElement name : owner.getAsJsonArray("gallery")) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("image", req.mediaUrl(name.getAsString()));
            gallery.add(image);
        }
        return gallery;
    }

    private static int id(JsonObject shop) {
        return shop.get("id").getAsInt();
    }

    static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
