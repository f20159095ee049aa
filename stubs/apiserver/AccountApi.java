package apiserver;

import java.util.Map;

/**
 * Accounts and sessions: SMS codes, signup, login, quick login, password reset, the base profile,
 * the chat token and logout (/api/v1/account/...).
 */
class AccountApi {

    static final String REGISTERED = "您的手机号码已经注册！";

    private final Store store;

    AccountApi(ApiServer server) {
        store = server.store;
        server.route("GET", "/api/v1/account/sms/", this::sendCode);
        server.route("POST", "/api/v1/account/sms/", req -> ApiServer.status(
                store.checkSms("reset", req.param("cellnumber"), req.param("code")) ? "success" : "fail", null));
        server.route("POST", "/api/v1/account/signup/", this::signup);
        server.route("GET", "/api/v1/account/rong/", this::rongToken);
        server.route("POST", "/api/v1/account/login/", this::login);
        server.route("POST", "/api/v1/account/login/quick/", this::quickLogin);
        server.route("POST", "/api/v1/account/password/reset/", this::resetPassword);
        server.route("POST", "/api/v1/account/info/", this::baseInfo);
        server.route("GET", "/api/v1/account/logout/", req -> {
            req.logout();
            return ApiServer.status("success", null);
        });
    }

    private Object sendCode(ApiServer.Req req) {
        String cellnumber = req.param("cellnumber");
        String job = req.param("job");
        if (cellnumber == null || !cellnumber.matches("1\\d{10}")) {
            return ApiServer.status("fail", "手机号码格式不正确！");
        }
        boolean registered = store.userByPhone(cellnumber) != null;
        if (job == null || !(job.equals("signup") || job.equals("reset") || job.equals("quick"))) {
            return ApiServer.status("fail", "未知的验证类型！");
        }
        if (job.equals("signup") && registered) {
            return ApiServer.status("fail", REGISTERED);
        }
        if (!job.equals("signup") && !registered) {
            return ApiServer.status("fail", "该手机号码尚未注册！");
        }
        store.sendSms(job, cellnumber);
        return ApiServer.status("success", null);
    }

    private Object signup(ApiServer.Req req) {
        String cellnumber = req.param("cellnumber");
        if (store.userByPhone(cellnumber) != null) {
            return ApiServer.status("fail", REGISTERED);
        }
        if (!store.checkSms("signup", cellnumber, req.param("code"))) {
            return ApiServer.status("fail", "验证码错误！");
        }
        String password = req.param("password");
        if (password == null || password.isEmpty()) {
            return ApiServer.status("fail", "密码不能为空！");
        }
        Store.User user = new Store.User();
        user.id = store.nextId();
        user.username = String.valueOf(user.id);
        user.cellnumber = cellnumber;
        user.password = password;
        store.users.put(user.username, user);
        req.login(user);
        Map<String, Object> answer = ApiServer.status("success", null);
        answer.put("uid", user.username);
        return answer;
    }

    /** The chat token of the session's user, in the form the chat stand-in reads. */
    static String chatToken(Store.User user) {
        return "uid:" + user.username;
    }

    private Object rongToken(ApiServer.Req req) {
        Store.User user = req.user();
        if (user == null) {
            return ApiServer.status("fail", "请先登录！");
        }
        Map<String, Object> answer = ApiServer.status("success", null);
        answer.put("token", chatToken(user));
        return answer;
    }

    /** The answer of a successful login: username, nickname, chat token, base profile done. */
    private static Object loggedIn(ApiServer.Req req, Store.User user) {
        req.login(user);
        user.lastLogin = ApiServer.now();
        Map<String, Object> answer = ApiServer.status("success", null);
        answer.put("username", user.username);
        answer.put("nickname", user.nickname);
        answer.put("token", chatToken(user));
        answer.put("base", user.base);
        return answer;
    }

    private Object login(ApiServer.Req req) {
        Store.User user = store.userByPhone(req.param("cellnumber"));
        if (user == null || !user.password.equals(req.param("password"))) {
            return ApiServer.status("fail", "手机号码或密码错误！");
        }
        return loggedIn(req, user);
    }

    private Object quickLogin(ApiServer.Req req) {
        Store.User user = store.userByPhone(req.param("cellnumber"));
        if (user == null || !store.checkSms("quick", user.cellnumber, req.param("code"))) {
            return ApiServer.status("fail", "验证码错误！");
        }
        return loggedIn(req, user);
    }

    private Object resetPassword(ApiServer.Req req) {
        Store.User user = store.userByPhone(req.param("cellnumber"));
        String password = req.param("password");
        if (user == null || !store.checkSms("reset", user.cellnumber, req.param("code"))
                || password == null || password.isEmpty()) {
            return ApiServer.status("fail", "重置密码失败！");
        }
        user.password = password;
        return ApiServer.status("success", null);
    }

    private Object baseInfo(ApiServer.Req req) {
        Store.User user = req.user();
        if (user == null) {
            return ApiServer.status("fail", "请先登录！");
        }
        String nickname = req.param("fullname");
        if (nickname == null || nickname.trim().isEmpty()) {
            return ApiServer.status("fail", "昵称不能为空！");
        }
        user.nickname = nickname.trim();
        user.gender = "F".equals(req.param("gender")) ? "F" : "M";
        byte[] avatar = req.files.get("avatar");
        if (avatar != null && avatar.length > 0) {
            user.avatar = store.putMedia(avatar);
        }
        user.base = true;
        return ApiServer.status("success", null);
    }
}
