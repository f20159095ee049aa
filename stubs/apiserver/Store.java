package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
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
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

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

    /** Something that happened to a user, kept until they mark it read (the app's "feedly"). */
    public static class Notice {
        public int id;
        public String to;
        /** start, refer_in_crowd, refer_in_comment, help, comment, like, get_coupon or get_hongbao. */
        public String verb;
        /** Who did it. */
        public String actor;
        /** The crowd it is about. */
        public int object;
        public String text;
        /** Media id of a picture, or null. */
        public String image;
        public String time = ApiServer.now();
    }

    /** A coupon of a shop's, given to a user; usable for paying at that shop. */
    public static class Coupon {
        public int id;
        public String owner;
        public int shop;
        public double money;
        public String created = ApiServer.now();
        public String expired;
        public boolean used;
    }

    /** Hongbao money a user holds, from a shop's hongbao activity; usable at that shop. */
    public static class Hongbao {
        public int id;
        public String owner;
        /** The hongbao activity it came from (data.json "hongbao" id). */
        public int activity;
        public int shop;
        public double money;
        public double balance;
        public String created = ApiServer.now();
        public String expired;
    }

    final ApiServer server;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Uploaded files by media id. */
    public final Map<String, byte[]> media = new HashMap<>();
    /** Gallery photo id to media id. */
    public final Map<Integer, String> photos = new HashMap<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Hongbao> hongbaos = new ArrayList<>();
    /** Unread notices, oldest first. */
    public final List<Notice> notices = new ArrayList<>();
    /** SMS codes by job and phone number: "signup:13800000000". */
    final Map<String, String> smsCodes = new HashMap<>();
    /** The back-office data file. */
    public final JsonObject data;
    /** When the server started; back-office times count from it. */
    public final long started = System.currentTimeMillis();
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

    /** The shop of the back-office data with this id, or null. */
    public JsonObject shop(int id) {
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("id").getAsInt() == id) {
                return shop.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A stored file, or for an image name of the back-office data (which ships no pictures) a plain
     * solid-colour placeholder picture; null for anything else.
     */
    byte[] mediaFile(String name) {
        byte[] file = media.get(name);
        if (file == null && name.endsWith(".png") && data.toString().contains("\"" + name + "\"")) {
            file = solidPng(0xff000000 | (name.hashCode() & 0x7f7f7f) | 0x404040);
        }
        return file;
    }

    /** A 64x64 PNG of one colour. */
    static byte[] solidPng(int argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 64; y++) {
                raw.write(0);
                for (int x = 0; x < 64; x++) {
                    raw.write(new byte[] {(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb});
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put(new byte[] {8, 2, 0, 0, 0}).array());
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                z.write(raw.toByteArray());
            }
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * Records a notice for the user and pushes their unread count to their device; nothing is
     * recorded for what users do to themselves.
     */
    public void notify(String to, String verb, String actor, int object, String text, String image) {
        if (to == null || to.equals(actor)) {
            return;
        }
        Notice notice = new Notice();
        notice.id = nextId();
        notice.to = to;
        notice.verb = verb;
        notice.actor = actor;
        notice.object = object;
        notice.text = text;
        notice.image = image;
        notices.add(notice);
        if (server.push != null) {
            server.push.push(to);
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
