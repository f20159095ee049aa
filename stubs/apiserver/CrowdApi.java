package apiserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Crowds ("众筹"): a paid bill that its payer opens to helpers, who pay shares of it. The feed, one
 * crowd, and the crowds a user started or joined (/api/v1/play/, /api/v1/crowd/).
 */
class CrowdApi {

    /** Shares of a crowd. */
    static final int SHARES = 10;

    static class Comment {
        int id;
        String username;
        String comment;
        String created;
        /** What the commenter paid for the crowd, when they helped. */
        String money;
        boolean isPlayed;
        boolean isPayed;
        /** The client's time it was sent at (the POST's "created"), to know a retried POST. */
        String sent;
    }

    static class Crowd {
        int id;
        String organizer;
        int shop;
        /** Serial number of the bill the crowd was made from. */
        String sn;
        /** The amount the organizer paid. */
        double target;
        String share = "";
        /** Media ids of its pictures. */
        List<String> gallery = new ArrayList<>();
        /** Helpers and the shares each paid, in order of helping. */
        Map<String, Integer> players = new LinkedHashMap<>();
        /** Shares held by help bills not paid yet. */
        int occupy;
        Set<String> likes = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
        String created = ApiServer.now();

        int current() {
            int paid = 0;
            for (int peer : players.values()) {
                paid += peer;
            }
            return paid;
        }
    }

    private final Store store;
    final List<Crowd> crowds = new ArrayList<>();
    /** Pictures uploaded for crowds: upload id to media id. */
    private final Map<Integer, String> uploads = new LinkedHashMap<>();

    CrowdApi(ApiServer server) {
        store = server.store;
        server.route("GET", "/api/v1/play/", this::feed);
        server.route("GET", "/api/v1/play/{id}/", req -> {
            Crowd crowd = crowd(req.intParam("id", 0));
            return crowd == null ? ApiServer.status("fail", "众筹不存在！") : render(req, crowd);
        });
        server.route("GET", "/api/v1/crowd/", this::startedOrJoined);
        server.route("POST", "/api/v1/crowd/", req -> createFromBill(server.bills, req));
        server.route("POST", "/api/v1/crowd/upload/", this::upload);
        server.route("POST", "/api/v1/crowd/{pk}/", this::updateShare);
        server.route("GET", "/api/v1/comment/", this::comments);
        server.route("POST", "/api/v1/comment/", this::addComment);
        server.route("POST", "/api/v1/comment/remove/", this::removeComment);
        server.route("POST", "/api/v1/like/", this::like);
        server.route("GET", "/api/v1/like/short/", this::likers);
    }

    /** A crowd's comments, newest first, 10 a page. */
    private Object comments(ApiServer.Req req) {
        Crowd crowd = crowd(req.intParam("crowd", 0));
        if (crowd == null) {
            return ApiServer.status("fail", "众筹不存在！");
        }
        return ApiServer.page(req, crowd.comments, comment -> {
            Store.User user = store.users.get(comment.username);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", comment.id);
            out.put("user", person(req, user));
            out.put("is_played", comment.isPlayed);
            out.put("is_payed", comment.isPayed);
            out.put("money", comment.money == null ? "" : comment.money);
            out.put("created", comment.created);
            out.put("comment", comment.comment);
            return out;
        });
    }

    /**
     * My comment on a crowd; {created} when kept. An empty text is refused. The same text with
     * the same client time is a retried POST and kept once. The organizer is told, and a comment
     * starting "@nick " tells that user it refers to them.
     */
    private Object addComment(ApiServer.Req req) {
        Store.User me = req.user();
        Crowd crowd = crowd(req.intParam("crowd", 0));
        String text = req.param("comment") == null ? "" : req.param("comment").trim();
        if (me == null || crowd == null) {
            return ApiServer.status("fail", me == null ? "请先登录！" : "众筹不存在！");
        }
        if (text.isEmpty()) {
            return ApiServer.status("fail", "评论内容不能为空！");
        }
        String sent = String.valueOf(req.param("created"));
        for (Comment comment : crowd.comments) {
            if (comment.username.equals(me.username) && comment.comment.equals(text) && sent.equals(comment.sent)) {
                return Map.of("created", comment.created);
            }
        }
        Comment comment = new Comment();
        comment.id = store.nextId();
        comment.username = me.username;
        comment.comment = text;
        comment.created = ApiServer.now();
        comment.sent = sent;
        crowd.comments.add(0, comment);
        Store.User referred = null;
        if (text.startsWith("@") && text.indexOf(' ') > 1) {
            String nickname = text.substring(1, text.indexOf(' '));
            for (Store.User user : store.users.values()) {
                if (nickname.equals(user.nickname)) {
                    referred = user;
                }
            }
        }
        if (referred != null) {
            store.notify(referred.username, "refer_in_comment", me.username, crowd.id, text, null);
        }
        if (referred == null || !referred.username.equals(crowd.organizer)) {
            store.notify(crowd.organizer, "comment", me.username, crowd.id, text, null);
        }
        return Map.of("created", comment.created);
    }

    /** Removes a comment of mine, or any comment on my crowd. */
    private Object removeComment(ApiServer.Req req) {
        Store.User me = req.user();
        Crowd crowd = crowd(req.intParam("crowd", 0));
        int id = req.intParam("comment", 0);
        if (me != null && crowd != null && crowd.comments.removeIf(c -> c.id == id
                && (c.username.equals(me.username) || crowd.organizer.equals(me.username)))) {
            store.server.log(me.username + " removed comment " + id);
            return ApiServer.status("success", null);
        }
        return ApiServer.status("fail", "无法删除该评论！");
    }

    /** Likes the crowd, or takes my like back when I had liked it; the organizer hears of a like. */
    private Object like(ApiServer.Req req) {
        Store.User me = req.user();
        Crowd crowd = crowd(req.intParam("crowd", 0));
        if (me == null || crowd == null) {
            return ApiServer.status("fail", me == null ? "请先登录！" : "众筹不存在！");
        }
        boolean like = !crowd.likes.remove(me.username);
        if (like) {
            crowd.likes.add(me.username);
            store.notify(crowd.organizer, "like", me.username, crowd.id, "赞了你的众筹", null);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("like", like);
        out.put("count", crowd.likes.size());
        return out;
    }

    /** How many like the crowd, and their nicknames in the order they liked it. */
    private Object likers(ApiServer.Req req) {
        Crowd crowd = crowd(req.intParam("crowd", 0));
        List<String> nicknames = new ArrayList<>();
        for (String username : crowd == null ? new LinkedHashSet<String>() : crowd.likes) {
            Store.User user = store.users.get(username);
            nicknames.add(user == null || user.nickname == null ? username : user.nickname);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("count", nicknames.size());
        out.put("nickname", nicknames);
        return out;
    }

    Crowd crowd(int id) {
        for (Crowd crowd : crowds) {
            if (crowd.id == id) {
                return crowd;
            }
        }
        return null;
    }

    /** Opens a crowd on a paid bill of the organizer's. */
    Crowd create(String organizer, int shop, String sn, double target, List<String> gallery) {
        Crowd crowd = new Crowd();
        crowd.id = store.nextId();
        crowd.organizer = organizer;
        crowd.shop = shop;
        crowd.sn = sn;
        crowd.target = target;
        crowd.gallery.addAll(gallery);
        crowds.add(0, crowd);
        return crowd;
    }

    /** The crowd of my paid bill, opened with the shop's pictures (the same one when asked again). */
    private Object createFromBill(BillApi bills, ApiServer.Req req) {
        Store.User me = req.user();
        BillApi.Bill bill = bills.bill(req.param("sn"));
        if (me == null || bill == null || !bill.owner.equals(me.username) || bill.crowd != 0 || !bill.paid) {
            return ApiServer.status("fail", "订单未支付");
        }
        Crowd crowd = null;
        for (Crowd c : crowds) {
            if (bill.sn.equals(c.sn)) {
                crowd = c;
            }
        }
        if (crowd == null) {
            List<String> gallery = new ArrayList<>();
            for (com.google.gson.JsonElement image : store.shop(bill.shop).getAsJsonArray("gallery")) {
                gallery.add(image.getAsString());
            }
            crowd = create(me.username, bill.shop, bill.sn, bill.pay, gallery);
            for (Store.User user : store.users.values()) {
                if (user.following.contains(me.username)) {
                    store.notify(user.username, "start", me.username, crowd.id, "发起了众筹", null);
                }
            }
        }
        List<Object> gallery = new ArrayList<>();
        for (String mediaId : crowd.gallery) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("image", req.mediaUrl(mediaId));
            gallery.add(image);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", crowd.id);
        out.put("gallery", gallery);
        return out;
    }

    /** A picture for a crowd's share; its id goes into the share's images. */
    private Object upload(ApiServer.Req req) {
        byte[] image = req.files.get("image");
        if (req.user() == null || image == null || image.length == 0) {
            return ApiServer.status("fail", "上传失败");
        }
        int id = store.nextId();
        uploads.put(id, store.putMedia(image));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        return out;
    }

    /** My crowd's share text and, when uploads are named ("id,id,"), its pictures. */
    private Object updateShare(ApiServer.Req req) {
        Store.User me = req.user();
        Crowd crowd = crowd(req.intParam("pk", 0));
        if (me == null || crowd == null || !crowd.organizer.equals(me.username)) {
            return ApiServer.status("fail", "众筹不存在");
        }
        if (req.param("share") != null) {
            crowd.share = req.param("share").trim();
        }
        List<String> gallery = new ArrayList<>();
        for (String id : String.valueOf(req.param("images")).split(",")) {
            String mediaId = id.trim().matches("\\d+") ? uploads.get(Integer.parseInt(id.trim())) : null;
            if (mediaId != null) {
                gallery.add(mediaId);
            }
        }
        if (!gallery.isEmpty()) {
            crowd.gallery.clear();
            crowd.gallery.addAll(gallery);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("crowd", crowd.id);
        out.put("total", SHARES);
        out.put("share", crowd.share);
        out.put("target", crowd.target);
        return out;
    }

    /**
     * The feed, newest first: every crowd, the nearest first, those of whom I follow, or mine; with
     * sub=1 only those whose organizer fits the filter.
     */
    private Object feed(ApiServer.Req req) {
        Store.User me = req.user();
        String main = String.valueOf(req.param("main"));
        boolean sub = "1".equals(req.param("sub"));
        List<Crowd> list = new ArrayList<>();
        for (Crowd crowd : crowds) {
            if ((main.equals("follow") && (me == null || !me.following.contains(crowd.organizer)))
                    || (main.equals("my") && (me == null || !involves(crowd, me.username)))
                    || (sub && !fits(req, store.users.get(crowd.organizer)))) {
                continue;
            }
            list.add(crowd);
        }
        if (main.equals("nearby")) {
            list.sort((a, b) -> Double.compare(distance(me, a.shop), distance(me, b.shop)));
        }
        return renderPage(req, list);
    }

    /**
     * The feed filter: gender M or F ("" any); age from start to end, both included; constellation
     * code, A (摩羯) to L (射手) in the order of the year from January. Age and constellation come
     * from the birthday, so someone without one fits neither.
     */
    static boolean fits(ApiServer.Req req, Store.User user) {
        String gender = req.param("gender");
        if (gender != null && !gender.isEmpty() && !gender.equals(user.gender)) {
            return false;
        }
        LocalDate birthday;
        try {
            String[] ymd = String.valueOf(user.birthday).trim().split("-");
            birthday = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        } catch (RuntimeException none) {
            birthday = null;
        }
        boolean ages = req.param("start") != null || req.param("end") != null;
        String code = req.param("constellation");
        boolean constellation = code != null && !code.isEmpty();
        if (birthday == null) {
            return !ages && !constellation;
        }
        int age = Period.between(birthday, LocalDate.now()).getYears();
        if (ages && (age < req.intParam("start", 0) || age > req.intParam("end", Integer.MAX_VALUE))) {
            return false;
        }
        return !constellation || code.equals(constellationCode(birthday.getMonthValue(), birthday.getDayOfMonth()));
    }

    /** Days by month up to which a sign still holds, as the app's own reckoning has them. */
    private static final int[] SIGN_ENDS = {20, 18, 20, 20, 20, 21, 22, 22, 22, 22, 21, 21};

    static String constellationCode(int month, int day) {
        int sign = day <= SIGN_ENDS[month - 1] ? month - 1 : month;
        return String.valueOf((char) ('A' + sign % 12));
    }

    /** The crowds a user started (detail=start) or joined (detail=join); the session's user by default. */
    private Object startedOrJoined(ApiServer.Req req) {
        Store.User me = req.user();
        String username = req.param("username");
        if (username == null || username.isEmpty()) {
            username = me == null ? "" : me.username;
        }
        boolean joined = "join".equals(req.param("detail"));
        List<Crowd> list = new ArrayList<>();
        for (Crowd crowd : crowds) {
            if (joined ? crowd.players.containsKey(username) : crowd.organizer.equals(username)) {
                list.add(crowd);
            }
        }
        return renderPage(req, list);
    }

    static boolean involves(Crowd crowd, String username) {
        return crowd.organizer.equals(username) || crowd.players.containsKey(username);
    }

    private Map<String, Object> renderPage(ApiServer.Req req, List<Crowd> list) {
        return ApiServer.page(req, list, crowd -> render(req, crowd));
    }

    /** Metres from the user's last posted place to the shop; very far when either is unknown. */
    double distance(Store.User user, int shopId) {
        JsonObject shop = store.shop(shopId);
        if (user == null || user.latitude == null || shop == null) {
            return 1.0e9;
        }
        double lat1 = Math.toRadians(user.latitude);
        double lat2 = Math.toRadians(shop.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(shop.get("longitude").getAsDouble() - user.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** How the viewer stands to the user: 自己, 好友 (both follow), 关注 (the viewer follows), 陌生人. */
    static String relation(Store.User viewer, Store.User user) {
        if (viewer == null || user == null) {
            return "陌生人";
        }
        if (viewer.username.equals(user.username)) {
            return "自己";
        }
        if (viewer.following.contains(user.username)) {
            return user.following.contains(viewer.username) ? "好友" : "关注";
        }
        return "陌生人";
    }

    /** The user as a crowd shows its organizer: username, nickname and userinfo. */
    static Map<String, Object> person(ApiServer.Req req, Store.User user) {
        Map<String, Object> userinfo = new LinkedHashMap<>();
        userinfo.put("avatar", req.mediaUrl(user.avatar));
        userinfo.put("gender", user.gender);
        userinfo.put("brief", user.brief);
        userinfo.put("tags", user.tags);
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("username", user.username);
        person.put("nickname", user.nickname);
        person.put("userinfo", userinfo);
        return person;
    }

    /** A crowd as the app reads it (PlayerSerializer). */
    Map<String, Object> render(ApiServer.Req req, Crowd crowd) {
        Store.User me = req.user();
        Store.User organizer = store.users.get(crowd.organizer);
        JsonObject shop = store.shop(crowd.shop);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", crowd.id);
        out.put("organizer", person(req, organizer));
        Map<String, Object> shopOut = new LinkedHashMap<>();
        shopOut.put("id", crowd.shop);
        shopOut.put("name", shop == null ? "" : shop.get("name").getAsString());
        shopOut.put("brand", shop == null ? null : req.mediaUrl(shop.get("brand").getAsString()));
        out.put("shop", shopOut);
        List<Object> gallery = new ArrayList<>();
        for (String mediaId : crowd.gallery) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("image", req.mediaUrl(mediaId));
            image.put("width", 640);
            image.put("height", 640);
            gallery.add(image);
        }
        out.put("gallery", gallery);
        List<Object> players = new ArrayList<>();
        for (Map.Entry<String, Integer> player : crowd.players.entrySet()) {
            Store.User helper = store.users.get(player.getKey());
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("username", player.getKey());
            p.put("avatar", helper == null ? null : req.mediaUrl(helper.avatar));
            p.put("peer", player.getValue());
            players.add(p);
        }
        out.put("player", players);
        Map<String, Object> like = new LinkedHashMap<>();
        like.put("count", crowd.likes.size());
        like.put("like", me != null && crowd.likes.contains(me.username));
        out.put("like", like);
        out.put("releated", relation(me, organizer));
        out.put("status", distance(organizer, crowd.shop) < 1000);
        out.put("distance", Math.round(distance(me, crowd.shop)));
        out.put("target", crowd.target);
        int current = crowd.current();
        out.put("current", current);
        out.put("total", SHARES);
        out.put("occupy", crowd.occupy);
        out.put("share", crowd.share);
        out.put("comment", String.valueOf(crowd.comments.size()));
        out.put("state", current >= SHARES ? "finished" : "crowding");
        out.put("created", crowd.created);
        out.put("now", ApiServer.now());
        return out;
    }
}
