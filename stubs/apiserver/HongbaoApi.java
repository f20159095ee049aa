package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hongbao activities of the back office (data.json "hongbao"): a shop's pool of money that users grab
 * from while it runs, from start_minutes to end_minutes after the server's start. Here: a shop's
 * running activity (/api/v1/newcore/hongbao/activity/?shop=), answered as the app reads an
 * activity's details (RedEnvelopeDetailSerializer), or {} when the shop has none running.
 */
class HongbaoApi {

    static final String NOT_STARTED = "waiting";
    static final String RUNNING = "running";
    static final String ENDED = "ended";

    private final Store store;

    HongbaoApi(ApiServer server) {
        store = server.store;
        server.route("GET", "/api/v1/newcore/hongbao/activity/", req -> {
            JsonObject activity = running(req.intParam("shop", 0));
            return activity == null ? new LinkedHashMap<String, Object>() : render(req, activity);
        });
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

    /** The activity as the app reads its details (RedEnvelopeDetailSerializer), for the session's user. */
    Map<String, Object> render(ApiServer.Req req, JsonObject activity) {
        int id = activity.get("id").getAsInt();
        Store.User me = req.user();
        Set<String> visitors = new HashSet<>();
        for (Store.Hongbao hongbao : store.hongbaos) {
            if (hongbao.activity == id) {
                visitors.add(hongbao.owner);
            }
        }
        String state = state(activity);
        double balance = balance(activity);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("title", ShopApi.text(activity, "title"));
        out.put("state", state);
        out.put("balance", String.format("%.2f", balance));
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
