package apiserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Notices and push (/api/v1/push/): the unread notices of the session's user ("feedly"), marking
 * one read, and the push client id of the user's device. Push itself is an outside
 * service: whenever a user gets a notice, what it would deliver to the devices that user registered
 * (their unread count) is written to the log as "PUSH to &lt;client id&gt;: &lt;count&gt;".
 */
class PushApi {

    private final ApiServer server;
    private final Store store;
    /** Push client id to the user of that device: the last one to register it. */
    private final Map<String, String> devices = new HashMap<>();

    PushApi(ApiServer server) {
        this.server = server;
        store = server.store;
        server.route("GET", "/api/v1/push/feedly/", this::feedly);
        server.route("POST", "/api/v1/push/done/", this::done);
        server.route("POST", "/api/v1/push/android/", this::register);
    }

    /** My unread notices, newest first; none without a session. */
    private Object feedly(ApiServer.Req req) {
        Store.User me = req.user();
        List<Object> list = new ArrayList<>();
        for (Store.Notice notice : store.notices) {
            if (me == null || !notice.to.equals(me.username)) {
                continue;
            }
            Store.User actor = store.users.get(notice.actor);
            Map<String, Object> who = new LinkedHashMap<>();
            who.put("username", notice.actor);
            who.put("nickname", actor == null ? notice.actor : actor.nickname);
            who.put("avatar", actor == null ? null : req.mediaUrl(actor.avatar));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(notice.id));
            item.put("verb", notice.verb);
            item.put("object", notice.object);
            item.put("actor", who);
            item.put("text", notice.text);
            item.put("image", req.mediaUrl(notice.image));
            item.put("time", notice.time);
            list.add(0, item);
        }
        return list;
    }

    /** Marks one of my notices read: it leaves the feedly. */
    private Object done(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", "请先登录");
        }
        int id = req.intParam("ids", 0);
        for (Store.Notice notice : store.notices) {
            if (notice.id == id && notice.to.equals(me.username)) {
                store.notices.remove(notice);
                return ApiServer.status("success", null);
            }
        }
        return ApiServer.status("fail", "消息不存在");
    }

    /** Keeps the push client id of the device the session's user is on. */
    private Object register(ApiServer.Req req) {
        Store.User me = req.user();
        String cid = req.param("registration_id");
        if (me == null) {
            return ApiServer.status("fail", "请先登录");
        }
        if (cid == null || cid.trim().isEmpty()) {
            return ApiServer.status("fail", "registration_id不能为空");
        }
        devices.put(cid.trim(), me.username);
        return ApiServer.status("success", null);
    }

    /** Hands the user's unread count to the push service for each of their devices. */
    void push(String username) {
        int unread = 0;
        for (Store.Notice notice : store.notices) {
            if (notice.to.equals(username)) {
                unread++;
            }
        }
        for (Map.Entry<String, String> device : devices.entrySet()) {
            if (device.getValue().equals(username)) {
                server.log("PUSH to " + device.getKey() + ": " + unread);
            }
        }
    }
}
