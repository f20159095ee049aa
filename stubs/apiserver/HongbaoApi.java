package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Hongbao activities of the back office (data.json "hongbao"): a shop's pool of money that users grab
 * from while it runs, from start_minutes to end_minutes after the server's start. Here: a shop's
 * running activity (/api/v1/newcore/hongbao/activity/?shop=), the featured running one, the
 * list, one activity, grabbing (a random amount within the activity's range from what
 * is left, kept as a Store.Hongbao of the user, one per user and activity), my hongbao and
 * my coupons (coupons are given by paid help bills, see BillApi).
 */
class HongbaoApi {

    /** How long grabbed hongbao money stays usable after its activity ends. */
    static final long KEEP_MILLIS = 30L * 24 * 3600 * 1000;

    static final String NOT_STARTED = "waiting";
    static final String RUNNING = "running";
    static final String ENDED = "ended";

    private final ApiServer server;
    private final Store store;
    private final Random random = new Random();

    HongbaoApi(ApiServer server) {
        this.server = server;
        store = server.store;
        server.route("GET", "/api/v1/newcore/hongbao/activity/", req -> {
            JsonObject activity = running(req.intParam("shop", 0));
            return activity == null ? new LinkedHashMap<String, Object>() : render(req, activity);
        });
        server.route("GET", "/api/v1/newcore/hongbao/rush/", this::featured);
        server.route("GET", "/api/v1/newcore/hongbao/", this::list);
        server.route("POST", "/api/v1/newcore/hongbao/", this::grab);
        server.route("GET", "/api/v1/newcore/hongbao/{id}/", req -> render(req, found(activity(req.intParam("id", 0)))));
        server.route("GET", "/api/v1/my/hongbao/", req -> {
            return ApiServer.page(req, mine(req.user(), store.hongbaos), hongbao -> renderMine(req, hongbao));
        });
        server.route("GET", "/api/v1/my/hongbao/{id}/", req -> renderMine(req, found(one(req, store.hongbaos))));
        server.route("GET", "/api/v1/my/coupon/", req -> {
            List<Store.Coupon> unused = new ArrayList<>();
            for (Store.Coupon coupon : mine(req.user(), store.coupons)) {
                if (!coupon.used) {
                    unused.add(coupon);
                }
            }
            return ApiServer.page(req, unused, coupon -> renderCoupon(req, coupon));
        });
        server.route("GET", "/api/v1/my/coupon/{id}/", req -> renderCoupon(req, found(one(req, store.coupons))));
    }

    /** The featured activity while it runs, {id, gallery}; {} when none runs. */
    private Object featured(ApiServer.Req req) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (JsonElement a : store.data.getAsJsonArray("hongbao")) {
            JsonObject activity = a.getAsJsonObject();
            if (activity.has("featured") && activity.get("featured").getAsBoolean() && RUNNING.equals(state(activity))) {
                out.put("id", activity.get("id").getAsInt());
                out.put("gallery", ShopApi.gallery(req, activity));
                break;
            }
        }
        return out;
    }

    /** The activities, running ones first, then those to come (soonest first), then the ended ones. */
    private Object list(ApiServer.Req req) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement a : store.data.getAsJsonArray("hongbao")) {
            all.add(a.getAsJsonObject());
        }
        List<String> order = List.of(RUNNING, NOT_STARTED, ENDED);
        all.sort(Comparator.comparingInt((JsonObject a) -> order.indexOf(state(a))).thenComparingLong(this::start));
        return ApiServer.page(req, all, activity -> {
            int shopId = activity.get("shop").getAsInt();
            JsonObject shop = store.shop(shopId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", activity.get("id").getAsInt());
            row.put("title", ShopApi.text(activity, "title"));
            row.put("gallery", ShopApi.gallery(req, activity));
            row.put("now", time(System.currentTimeMillis()));
            row.put("start_time", time(start(activity)));
            row.put("end_time", time(end(activity)));
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("id", shopId);
            s.put("brand", req.mediaUrl(ShopApi.text(shop, "brand")));
            s.put("name", ShopApi.text(shop, "name"));
            s.put("average", shop.get("average").getAsDouble());
            s.put("address", ShopApi.text(shop, "address"));
            row.put("shop", s);
            row.put("distance", Math.round(server.crowds.distance(req.user(), shopId)));
            return row;
        });
    }

    /**
     * The user grabs from a running activity (JSON body {"hongbao": "<id>"}): a random amount
     * between money_min and money_max, at most what is left, in fen. Answers {money, hongbao_limit};
     * {"status":"fail"} when not logged in, the activity is not running or empty, or the user has
     * grabbed from it already.
     */
    private Object grab(ApiServer.Req req) {
        Store.User me = req.user();
        JsonObject activity = null;
        try {
            activity = activity(Integer.parseInt(req.json.getAsJsonObject().get("hongbao").getAsString().trim()));
        } catch (RuntimeException e) {
            // no activity named: a miss
        }
        if (me == null || activity == null || !RUNNING.equals(state(activity)) || balance(activity) < 0.01) {
            return ApiServer.status("fail", null);
        }
        int id = activity.get("id").getAsInt();
        for (Store.Hongbao hongbao : store.hongbaos) {
            if (hongbao.activity == id && hongbao.owner.equals(me.username)) {
                return ApiServer.status("fail", null);
            }
        }
        long min = Math.round(activity.get("money_min").getAsDouble() * 100);
        long max = Math.round(activity.get("money_max").getAsDouble() * 100);
        long fen = Math.min(min + (long) (random.nextDouble() * (max - min + 1)), Math.round(balance(activity) * 100));
        Store.Hongbao hongbao = new Store.Hongbao();
        hongbao.id = store.nextId();
        hongbao.owner = me.username;
        hongbao.activity = id;
        hongbao.shop = activity.get("shop").getAsInt();
        hongbao.money = fen / 100.0;
        hongbao.balance = hongbao.money;
        hongbao.expired = time(end(activity) + KEEP_MILLIS);
        store.hongbaos.add(hongbao);
        String money = String.format("%.2f", hongbao.money);
        store.notify(me.username, "get_hongbao", null, id, "抢到" + money + "元红包", activity.getAsJsonArray("gallery")
                .get(0).getAsString());
        server.log(me.username + " grabbed " + money + " from hongbao activity " + id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("money", hongbao.money);
        out.put("hongbao_limit", limit(activity));
        return out;
    }

    private static double limit(JsonObject activity) {
        return activity.has("hongbao_limit") ? activity.get("hongbao_limit").getAsDouble() : 0;
    }

    /** What the user holds of these (coupons or hongbao), newest first. */
    private static <T> List<T> mine(Store.User me, List<T> all) {
        List<T> list = new ArrayList<>();
        for (T item : all) {
            String owner = item instanceof Store.Coupon ? ((Store.Coupon) item).owner : ((Store.Hongbao) item).owner;
            if (me != null && owner.equals(me.username)) {
                list.add(0, item);
            }
        }
        return list;
    }

    /** The session user's item with the path's id, or null. */
    private static <T> T one(ApiServer.Req req, List<T> all) {
        for (T item : mine(req.user(), all)) {
            int id = item instanceof Store.Coupon ? ((Store.Coupon) item).id : ((Store.Hongbao) item).id;
            if (String.valueOf(id).equals(req.param("id"))) {
                return item;
            }
        }
        return null;
    }

    private static <T> T found(T item) {
        if (item == null) {
            throw new ApiServer.HttpError(404, ApiServer.status("fail", "不存在"));
        }
        return item;
    }

    private Map<String, Object> shop(ApiServer.Req req, int id) {
        JsonObject shop = store.shop(id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("name", ShopApi.text(shop, "name"));
        out.put("brand", req.mediaUrl(ShopApi.text(shop, "brand")));
        return out;
    }

    /** A coupon with its shop, the shop's ratio (most of a bill it may pay) and its rule. */
    private Map<String, Object> renderCoupon(ApiServer.Req req, Store.Coupon coupon) {
        String ratio = ShopApi.text(store.shop(coupon.shop), "ratio");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(coupon.id));
        out.put("money", String.format("%.2f", coupon.money));
        out.put("ratio", ratio == null ? "0" : ratio);
        out.put("created", coupon.created);
        out.put("expired", coupon.expired);
        out.put("shop", shop(req, coupon.shop));
        if (ratio != null) {
            Map<String, Object> rule = new LinkedHashMap<>();
            rule.put("brief", String.format("每次买单最多抵扣消费金额的%.0f%%，不找零，不兑换现金",
                    Double.parseDouble(ratio) * 100));
            out.put("rule", rule);
        }
        return out;
    }

    /** Hongbao money I hold (MyHongbaoSerializer), used up once nothing is left. */
    private Map<String, Object> renderMine(ApiServer.Req req, Store.Hongbao hongbao) {
        JsonObject activity = activity(hongbao.activity);
        Map<String, Object> scope = shop(req, hongbao.shop);
        scope.put("hongbao_limit", limit(activity));
        List<Object> scopes = new ArrayList<>();
        scopes.add(scope);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", hongbao.id);
        out.put("use_has_scope", true);
        out.put("use_scopes", scopes);
        out.put("title", ShopApi.text(activity, "title"));
        out.put("text", String.format("仅限%s使用，消费满%.0f元可用，可分多次使用", scope.get("name"), limit(activity)));
        out.put("money", hongbao.money);
        out.put("balance", BillApi.round(hongbao.balance));
        out.put("can_withdraw", false);
        out.put("hongbao_type", "shop");
        out.put("created", hongbao.created);
        out.put("has_expired", hongbao.expired.compareTo(ApiServer.now()) < 0);
        out.put("expired", hongbao.expired);
        out.put("state", hongbao.balance > 0.005 ? "actived" : "used");
        out.put("hongbao", hongbao.activity);
        return out;
    }

    /** The activity with this id, or null. */
    JsonObject activity(int id) {
        for (JsonElement a : store.data.getAsJsonArray("hongbao")) {
            if (a.getAsJsonObject().get("id").getAsInt() == id) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** The shop's activity that runs now, or null. */
    JsonObject running(int shopId) {
        for (JsonElement a : store.data.getAsJsonArray("hongbao")) {
            JsonObject activity = a.getAsJsonObject();
            if (activity.get("shop").getAsInt() == shopId && RUNNING.equals(state(activity))) {
                return activity;
            }
        }
        return null;
    }

    long start(JsonObject activity) {
        return store.started + activity.get("start_minutes").getAsLong() * 60000L;
    }

    long end(JsonObject activity) {
        return store.started + activity.get("end_minutes").getAsLong() * 60000L;
    }

    /** Not started, running (start and end included) or ended, now. */
    String state(JsonObject activity) {
        long now = System.currentTimeMillis();
        return now < start(activity) ? NOT_STARTED : now > end(activity) ? ENDED : RUNNING;
    }

    /** The money left: the activity's pool less what users have grabbed from it. */
    double balance(JsonObject activity) {
        double left = Double.parseDouble(activity.get("balance").getAsString());
        for (Store.Hongbao hongbao : store.hongbaos) {
            if (hongbao.activity == activity.get("id").getAsInt()) {
                left -= hongbao.money;
            }
        }
        return Math.max(0, left);
    }

    /**
     * The activity as the app reads its details (RedEnvelopeDetailSerializer), for the session's user:
     * visitor is how many grabbed, balance ("12.50") the money they grabbed, as the app shows them
     * ("N人抢了X元").
     */
    Map<String, Object> render(ApiServer.Req req, JsonObject activity) {
        int id = activity.get("id").getAsInt();
        Store.User me = req.user();
        Set<String> visitors = new HashSet<>();
        double grabbed = 0;
        for (Store.Hongbao hongbao : store.hongbaos) {
            if (hongbao.activity == id) {
                visitors.add(hongbao.owner);
                grabbed += hongbao.money;
            }
        }
        String state = state(activity);
        double balance = balance(activity);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("title", ShopApi.text(activity, "title"));
        out.put("state", state);
        out.put("balance", String.format("%.2f", grabbed));
        out.put("visitor", visitors.size());
        out.put("has_rush", RUNNING.equals(state) && balance > 0 && me != null && !visitors.contains(me.username));
        out.put("now", time(System.currentTimeMillis()));
        out.put("start_time", time(start(activity)));
        out.put("end_time", time(end(activity)));
        out.put("gallery", ShopApi.gallery(req, activity));
        return out;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
