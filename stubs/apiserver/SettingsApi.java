package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings area of the "Me" tab: feedback sent from the app (/api/v1/my/feedback/), kept on
 * the server for the back office to read.
 */
class SettingsApi {

    /** One message a user sent. */
    static class Feedback {
        int id;
        String from;
        String content;
        String time = ApiServer.now();
    }

    final List<Feedback> feedback = new ArrayList<>();
    private final ApiServer server;

    SettingsApi(ApiServer server) {
        this.server = server;
        server.route("POST", "/api/v1/my/feedback/", this::postFeedback);
    }

    /** Keeps the message (it may be empty) and answers its id; only for a logged-in user. */
    private Object postFeedback(ApiServer.Req req) {
        Store.User user = req.user();
        if (user == null) {
            return ApiServer.status("fail", "请先登录！");
        }
        Feedback item = new Feedback();
        item.id = server.store.nextId();
        item.from = user.username;
        item.content = req.param("content") == null ? "" : req.param("content");
        feedback.add(item);
        server.log("feedback " + item.id + " from " + item.from + ": " + item.content);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", item.id);
        return answer;
    }
}
