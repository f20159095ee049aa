package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The replacement server's in-memory data, kept for as long as it runs, and the back-office data read
 * from data.json.
 */
public class Store {

    /** An account and its profile. */
    public static class User {
        public int id;
        public String username;
        public String cellnumber;
        public String password;
        public String nickname;
        public String gender;
        /** Media id of the avatar image. */
        public String avatar;
        public String birthday;
        public String brief;
        public List<String> tags = new ArrayList<>();
        public List<String> enjoy = new ArrayList<>();
        public String haunt;
        /** Gallery photo ids, in order. */
        public List<Integer> gallery = new ArrayList<>();
        /** True once the base profile (nickname, gender, avatar) is filled in. */
        public boolean base;
        public String dateJoined = ApiServer.now();
        public String lastLogin;
        public Set<String> following = new LinkedHashSet<>();
        public Set<String> blacked = new LinkedHashSet<>();
        public Double latitude;
        public Double longitude;
    }

    final ApiServer server;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Uploaded files by media id. */
    public final Map<String, byte[]> media = new HashMap<>();
    /** Gallery photo id to media id. */
    public final Map<Integer, String> photos = new HashMap<>();
    /** SMS codes by job and phone number: "signup:13800000000". */
    final Map<String, String> smsCodes = new HashMap<>();
    /** The back-office data file. */
    public final JsonObject data;
    private final AtomicInteger ids = new AtomicInteger(100000);
    private final Random random = new Random();

    Store(ApiServer server) {
        this.server = server;
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("apiserver/data.json is missing or broken", e);
        }
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    public User userByPhone(String cellnumber) {
        for (User user : users.values()) {
            if (user.cellnumber != null && user.cellnumber.equals(cellnumber)) {
                return user;
            }
        }
        return null;
    }

    public String putMedia(byte[] data) {
        String mediaId = "m" + nextId() + ".jpg";
        media.put(mediaId, data);
        return mediaId;
    }

    /** "Sends" a new 6-digit code by SMS: the gateway is outside, so the code goes to the log. */
    String sendSms(String job, String cellnumber) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(job + ":" + cellnumber, code);
        server.log("SMS to " + cellnumber + ": 您的验证码是" + code + " (" + job + ")");
        return code;
    }

    boolean checkSms(String job, String cellnumber, String code) {
        return code != null && code.equals(smsCodes.get(job + ":" + cellnumber));
    }
}
