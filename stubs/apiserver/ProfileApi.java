package apiserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Profiles (/api/v1/my/info/, /api/v1/my/photo/, /api/v1/my/visit/): a user's profile as the app
 * reads it, editing my own, my photo gallery, and who visited my profile.
 */
class ProfileApi {

    /** One look at someone's profile by another user. */
    static class Visit {
        String visitor;
        String user;
        String created = ApiServer.now();
    }

    /** Longest values the edit screens let through. */
    static final int NICKNAME_MAX = 12;
    static final int BRIEF_MAX = 30;
    static final int TAG_MAX = 10;
    static final int ENJOY_MAX = 50;

    private final Store store;
    private final ApiServer server;
    /** Visits, newest first; one per visitor and user (the latest). */
    final List<Visit> visits = new ArrayList<>();

    ProfileApi(ApiServer server) {
        this.server = server;
        store = server.store;
        server.route("GET", "/api/v1/my/info/", this::loginInfo);
        server.route("GET", "/api/v1/my/info/{username}/", this::profile);
        server.route("POST", "/api/v1/my/info/{username}/", this::edit);
        server.route("POST", "/api/v1/my/photo/", this::addPhoto);
        server.route("DELETE", "/api/v1/my/photo/{id}/", this::deletePhoto);
        server.route("GET", "/api/v1/my/visit/", this::visitors);
    }

    /** The profile of the user the "nickname" parameter names (it carries the username). */
    private Object loginInfo(ApiServer.Req req) {
        Store.User user = store.users.get(String.valueOf(req.param("nickname")));
        if (user == null) {
            user = req.user();
        }
        return user == null ? ApiServer.status("fail", "用户不存在！") : render(req, user);
    }

    /**
     * A user's profile. Someone who opens another user's profile page (asked without the
     * trailing slash; the chat's user lookup and the blacklist ask with it) is recorded as a visitor.
     */
    private Object profile(ApiServer.Req req) {
        Store.User user = store.users.get(req.param("username"));
        if (user == null) {
            return ApiServer.status("fail", "用户不存在！");
        }
        Store.User viewer = req.user();
        Map<String, Object> answer = render(req, user);
        if (viewer != null && answer.get("username") != null && !viewer.username.equals(user.username)
                && !req.path.endsWith("/")) {
            visit(viewer.username, user.username);
        }
        return answer;
    }

    void visit(String visitor, String user) {
        visits.removeIf(v -> v.visitor.equals(visitor) && v.user.equals(user));
        Visit visit = new Visit();
        visit.visitor = visitor;
        visit.user = user;
        visits.add(0, visit);
    }

    /**
     * A user's profile as the app reads it (UserInfoGetResponse), seen by the request's user. A user
     * who has blocked the viewer is answered without a username (the app then refuses to show it).
     */
    Map<String, Object> render(ApiServer.Req req, Store.User user) {
        Store.User viewer = req.user();
        Map<String, Object> out = new LinkedHashMap<>();
        if (viewer != null && user.blacked.contains(viewer.username)) {
            out.put("username", null);
            out.put("gender", user.gender);
            return out;
        }
        out.put("id", user.id);
        out.put("username", user.username);
        out.put("nickname", user.nickname);
        out.put("avatar", req.mediaUrl(user.avatar));
        // The app needs a gender; a profile not filled in yet has the base profile's default, M.
        out.put("gender", user.gender == null ? "M" : user.gender);
        out.put("birthday", user.birthday == null ? "" : user.birthday);
        out.put("brief", user.brief == null ? "" : user.brief);
        out.put("tags", user.tags);
        out.put("enjoy", user.enjoy);
        List<Object> gallery = new ArrayList<>();
        for (int id : user.gallery) {
            Map<String, Object> photo = new LinkedHashMap<>();
            photo.put("id", id);
            photo.put("image", req.mediaUrl(store.photos.get(id)));
            gallery.add(photo);
        }
        out.put("gallery", gallery);
        out.put("releated", CrowdApi.relation(viewer, user));
        CrowdApi.Crowd last = null;
        int started = 0;
        for (CrowdApi.Crowd crowd : server.crowds.crowds) {
            if (crowd.organizer.equals(user.username)) {
                started++;
                if (last == null) {
                    last = crowd; // the list is newest first
                }
            }
        }
        out.put("crowd_count", started);
        out.put("last_crowd", last == null ? null : server.crowds.render(req, last));
        out.put("last_login", user.lastLogin);
        return out;
    }

    /**
     * Edits my profile with the fields sent. A birthday is kept zero-padded, tags and hobbies
     * are split on commas, and the avatar is one of my gallery photos (by id; 0 or less leaves it).
     * A value the screens would refuse (empty nickname, too long, not a date, not my photo) is not
     * taken; the answer is the whole profile as it then stands, with the refusal as its detail.
     */
    private Object edit(ApiServer.Req req) {
        Store.User me = req.user();
        if (me == null || !me.username.equals(req.param("username"))) {
            return ApiServer.status("fail", "只能修改自己的资料！");
        }
        List<String> refused = new ArrayList<>();
        String nickname = req.param("nickname");
        if (nickname != null) {
            nickname = nickname.trim();
            if (nickname.isEmpty() || nickname.length() > NICKNAME_MAX) {
                refused.add("昵称");
            } else {
                me.nickname = nickname;
            }
        }
        String birthday = req.param("birthday");
        if (birthday != null) {
            String padded = birthday(birthday);
            if (padded == null) {
                refused.add("生日");
            } else {
                me.birthday = padded;
            }
        }
        if (req.param("tags") != null) {
            List<String> tags = split(req.param("tags"), TAG_MAX);
            if (tags == null) {
                refused.add("标签");
            } else {
                me.tags = tags;
            }
        }
        if (req.param("enjoy") != null) {
            List<String> enjoy = req.param("enjoy").length() > ENJOY_MAX ? null : split(req.param("enjoy"), ENJOY_MAX);
            if (enjoy == null) {
                refused.add("兴趣爱好");
            } else {
                me.enjoy = enjoy;
            }
        }
        if (req.param("haunt") != null) {
            me.haunt = req.param("haunt").trim();
        }
        int avatar = req.intParam("avatar", 0);
        if (avatar > 0) {
            if (me.gallery.contains(avatar)) {
                me.avatar = store.photos.get(avatar);
            } else {
                refused.add("头像");
            }
        }
        String brief = req.param("brief");
        if (brief != null) {
            if (brief.trim().length() > BRIEF_MAX) {
                refused.add("个性签名");
            } else {
                me.brief = brief.trim();
            }
        }
        Map<String, Object> answer = render(req, me);
        answer.put("status", refused.isEmpty() ? "success" : "fail");
        if (!refused.isEmpty()) {
            answer.put("detail", String.join("、", refused) + "不合法！");
        }
        return answer;
    }

    /** "1990-3-7" or "1990-03-07" as "1990-03-07"; null for no real date or one in the future. */
    static String birthday(String text) {
        String[] parts = text.trim().split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            String padded = String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            if (format.parse(padded).getTime() > System.currentTimeMillis()) {
                return null;
            }
            return padded;
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }

    /** The entries of a list typed as one text, split on "," or "，"; null when one is longer than max. */
    static List<String> split(String text, int max) {
        List<String> list = new ArrayList<>();
        for (String part : text.split("[,，]")) {
            part = part.trim();
            if (part.length() > max) {
                return null;
            }
            if (!part.isEmpty()) {
                list.add(part);
            }
        }
        return list;
    }

    /** A photo for my gallery, added at its end. */
    private Object addPhoto(ApiServer.Req req) {
        Store.User me = req.user();
        byte[] image = req.files.get("image");
        if (me == null) {
            return ApiServer.status("fail", "请先登录！");
        }
        if (image == null || image.length == 0) {
            return ApiServer.status("fail", "没有图片！");
        }
        int id = store.nextId();
        store.photos.put(id, store.putMedia(image));
        me.gallery.add(id);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", id);
        return answer;
    }

    /** Deletes one of my gallery photos. */
    private Object deletePhoto(ApiServer.Req req) {
        Store.User me = req.user();
        Integer id = req.intParam("id", 0);
        if (me == null || !me.gallery.remove(id)) {
            return ApiServer.status("fail", "照片不存在！");
        }
        store.photos.remove(id);
        return ApiServer.status("success", null);
    }

    /** Who visited my profile, the latest first. */
    private Object visitors(ApiServer.Req req) {
        Store.User me = req.user();
        List<Object> list = new ArrayList<>();
        for (Visit visit : visits) {
            Store.User visitor = store.users.get(visit.visitor);
            if (me == null || !visit.user.equals(me.username) || visitor == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("username", visitor.username);
            row.put("nickname", visitor.nickname);
            row.put("avatar", req.mediaUrl(visitor.avatar));
            row.put("created", visit.created);
            row.put("brief", visitor.brief == null ? "" : visitor.brief);
            list.add(row);
        }
        return ApiServer.page(req, list);
    }
}
