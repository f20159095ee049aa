package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * People and how users stand to each other: friends (both follow each other), following and fans,
 * finding people, following, the blacklist and reports (/api/v1/my/friend/, /api/v1/my/follow/,
 * /api/v1/search/, /api/v1/my/black/, /api/v1/report/).
 */
class SocialApi {

    static final String NOT_LOGGED_IN = "请先登录！";
    static final String NO_SUCH_USER = "用户不存在！";

    /** A report a user made, kept for the back office. */
    static class Report {
        String reporter;
        /** user, crowd or comment. */
        String type;
        int number;
        String reason;
        String detail;
        String created = ApiServer.now();
    }

    private final ApiServer server;
    private final Store store;
    final List<Report> reports = new ArrayList<>();

    SocialApi(ApiServer server) {
        this.server = server;
        store = server.store;
        server.route("GET", "/api/v1/my/friend/list_count/", this::friends);
        server.route("GET", "/api/v1/my/follow/list_count/", this::followList);
        server.route("GET", "/api/v1/search/", this::search);
        server.route("POST", "/api/v1/my/follow/", req -> change(req, "follow"));
        server.route("POST", "/api/v1/my/follow/remove/", req -> change(req, "unfollow"));
        server.route("GET", "/api/v1/my/black/", this::blackList);
        server.route("POST", "/api/v1/my/black/", req -> change(req, "block"));
        server.route("POST", "/api/v1/my/black/remove/", req -> change(req, "unblock"));
        server.route("POST", "/api/v1/report/", this::report);
    }

    /** Those I follow who follow me too, as {data: [{username, nickname, avatar}]}. */
    private Object friends(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", NOT_LOGGED_IN);
        }
        List<Store.User> friends = new ArrayList<>();
        for (String username : me.following) {
            Store.User other = store.users.get(username);
            if (other != null && other.following.contains(me.username)) {
                friends.add(other);
            }
        }
        return people(req, friends);
    }

    /** Whom I follow (fans=false) or who follows me (fans=true). */
    private Object followList(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", NOT_LOGGED_IN);
        }
        String fans = req.param("fans");
        List<Store.User> list = new ArrayList<>();
        if ("false".equals(fans)) {
            for (String username : me.following) {
                if (store.users.containsKey(username)) {
                    list.add(store.users.get(username));
                }
            }
        } else if ("true".equals(fans)) {
            for (Store.User other : store.users.values()) {
                if (other.following.contains(me.username)) {
                    list.add(other);
                }
            }
        } else {
            return ApiServer.status("fail", "fans 应为 true 或 false！");
        }
        return people(req, list);
    }

    private static Map<String, Object> people(ApiServer.Req req, List<Store.User> users) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.User user : users) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("username", user.username);
            item.put("nickname", user.nickname);
            item.put("avatar", avatar(req, user));
            data.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        return answer;
    }

    /** The avatar's address, or "" when there is none (the app reads some lists with getString). */
    private static String avatar(ApiServer.Req req, Store.User user) {
        return user.avatar == null ? "" : req.mediaUrl(user.avatar);
    }

    /**
     * A bare array of the others whose nickname holds the text, or whose username or phone number
     * is the text; every key is present and non-null. An empty text finds nobody.
     */
    private Object search(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", NOT_LOGGED_IN);
        }
        String q = req.param("q") == null ? "" : req.param("q").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        if (q.isEmpty()) {
            return found;
        }
        for (Store.User user : store.users.values()) {
            if (user == me || user.nickname == null) {
                continue;
            }
            if (user.nickname.toLowerCase(Locale.ROOT).contains(q) || q.equals(user.username)
                    || q.equals(user.cellnumber)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("username", user.username);
                item.put("nickname", user.nickname);
                item.put("avatar", avatar(req, user));
                item.put("date_joined", user.dateJoined);
                item.put("last_login", user.lastLogin == null ? "" : user.lastLogin);
                found.add(item);
            }
        }
        return found;
    }

    /**
     * A bare array of whom I blocked, each with all five keys non-null. Remarks are not kept and
     * the server has no pinyin table, so both are "".
     */
    private Object blackList(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", NOT_LOGGED_IN);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String username : me.blacked) {
            Store.User user = store.users.get(username);
            if (user == null) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("username", user.username);
            item.put("nickname", user.nickname == null ? "" : user.nickname);
            item.put("avatar", avatar(req, user));
            item.put("remark", "");
            item.put("pinyin", "");
            list.add(item);
        }
        return list;
    }

    /**
     * Follow, unfollow (fans=true removes a fan instead), block and unblock of the form's
     * username. Following and blocking again answer success (a retried POST may arrive twice);
     * removing what isn't there fails. Blocking ends the follows both ways, and nobody follows across
     * a block.
     */
    private Object change(ApiServer.Req req, String what) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", NOT_LOGGED_IN);
        }
        Store.User other = store.users.get(String.valueOf(req.param("username")));
        if (other == null) {
            return ApiServer.status("fail", NO_SUCH_USER);
        }
        if (other == me) {
            return ApiServer.status("fail", "不能对自己操作！");
        }
        switch (what) {
            case "follow":
                if (me.blacked.contains(other.username) || other.blacked.contains(me.username)) {
                    return ApiServer.status("fail", "对方在黑名单中！");
                }
                me.following.add(other.username);
                break;
            case "unfollow":
                boolean removed = "true".equals(req.param("fans"))
                        ? other.following.remove(me.username) : me.following.remove(other.username);
                if (!removed) {
                    return ApiServer.status("fail", "未关注该用户！");
                }
                break;
            case "block":
                me.blacked.add(other.username);
                me.following.remove(other.username);
                other.following.remove(me.username);
                break;
            default:
                if (!me.blacked.remove(other.username)) {
                    return ApiServer.status("fail", "该用户不在黑名单中！");
                }
                break;
        }
        server.log(me.username + " " + what + " " + other.username);
        return ApiServer.status("success", null);
    }

    /** A report on a user (by id), a crowd or a comment, kept for the back office. */
    private Object report(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null) {
            return ApiServer.status("fail", NOT_LOGGED_IN);
        }
        String type = String.valueOf(req.param("report_type"));
        int number = req.intParam("number", -1);
        if (!exists(type, number)) {
            return ApiServer.status("fail", "举报对象不存在！");
        }
        String reason = req.param("short");
        if (reason == null || reason.trim().isEmpty()) {
            return ApiServer.status("fail", "请选择举报原因！");
        }
        Report report = new Report();
        report.reporter = me.username;
        report.type = type;
        report.number = number;
        report.reason = reason;
        report.detail = req.param("detail") == null ? "" : req.param("detail");
        reports.add(report);
        server.log("report by " + me.username + ": " + type + " " + number + " (" + reason + ")");
        return ApiServer.status("success", null);
    }

    private boolean exists(String type, int number) {
        switch (type) {
            case "user":
                for (Store.User user : store.users.values()) {
                    if (user.id == number) {
                        return true;
                    }
                }
                return false;
            case "crowd":
                return server.crowds.crowd(number) != null;
            case "comment":
                for (CrowdApi.Crowd crowd : server.crowds.crowds) {
                    for (CrowdApi.Comment comment : crowd.comments) {
                        if (comment.id == number) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }
}
