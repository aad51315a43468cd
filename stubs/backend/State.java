// Backend stand-in (not part of the app): the server's state, in memory.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users (visitor, phone, WeChat), the SMS codes issued, pending account merges, coins with their
 * records, and the reports received. One lock for the whole state: its methods are synchronized,
 * and the server runs each endpoint holding it.
 */
public class State {

    /** One account. token is its user id, sent back by the app in every request. */
    public static final class User {
        public final long id;
        public final String token;
        public String mobile = "";
        public String wxOpenid = "";
        public String wxName = "";
        public String wxHeader = "";
        public final String inviteCode;
        public String device = "";
        public int coin;
        public int contribution;
        public int sons;
        public long lastOffline;
        public final List<CoinRecord> coinRecords = new ArrayList<>();
        public final Set<String> paidRewards = new HashSet<>();
        /** Per-day task state, keyed "yyyy-MM-dd:name": counters, streak days, task states. */
        public final Map<String, Long> daily = new HashMap<>();
        public final List<Cashout> cashouts = new ArrayList<>();
        public final long created = System.currentTimeMillis();
        public User inviter;
        public final Map<String, Integer> turnSpins = new HashMap<>();
        public final Set<String> turnExtra = new HashSet<>();
        public final Map<String, Integer> competeContribution = new HashMap<>();
        public final Set<String> dividendsPaid = new HashSet<>();
        public final Set<Integer> challengeStagesPaid = new HashSet<>();
        public final Set<String> newsRead = new HashSet<>();
        public final Map<String, Set<String>> xmlyUnlocked = new HashMap<>();

        User(long id, String token) {
            this.id = id;
            this.token = token;
            this.inviteCode = Long.toString(100000 + id);
        }

        public boolean isVisitor() {
            return mobile.isEmpty() && wxOpenid.isEmpty();
        }
    }

    /** A coin change: positive earned, negative spent. */
    public static final class CoinRecord {
        public final long time;
        public final String title;
        public final int coin;

        CoinRecord(long time, String title, int coin) {
            this.time = time;
            this.title = title;
            this.coin = coin;
        }
    }

    /** A withdraw record: status 0/1 in progress, 2 paid, 3/4 failed (errormsg says why). */
    public static final class Cashout {
        public final User user;
        public final String cashId;
        public final long createTime;
        public final double cash;
        public final String payChannel;
        public int status;
        public String errormsg = "";

        Cashout(User user, String cashId, long createTime, double cash, String payChannel) {
            this.user = user;
            this.cashId = cashId;
            this.createTime = createTime;
            this.cash = cash;
            this.payChannel = payChannel;
        }
    }

    /** Two accounts of one person waiting for the user to keep one. */
    public static final class Merge {
        public final String key;
        public final User mobileUser;
        public final User wxUser;

        Merge(String key, User mobileUser, User wxUser) {
            this.key = key;
            this.mobileUser = mobileUser;
            this.wxUser = wxUser;
        }
    }

    private static final class Code {
        final String code;
        final long issuedAt;

        Code(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final JsonObject config;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Merge> merges = new HashMap<>();
    private final Map<String, List<JsonObject>> reports = new HashMap<>();
    private long nextId = 1;
    /** The server's clock: "today", the daily tasks' hours and the coin records' times. */
    public Clock clock = Clock.systemDefaultZone();

    State(JsonObject config) {
        this.config = config;
    }

    public synchronized User user(String token) {
        return token == null || token.isEmpty() ? null : users.get(token);
    }

    public synchronized User newUser() {
        byte[] b = new byte[8];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        User u = new User(nextId++, token.toString());
        users.put(u.token, u);
        return u;
    }

    public synchronized void remove(User u) {
        users.remove(u.token);
    }

    public synchronized User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public synchronized User byOpenid(String openid) {
        for (User u : users.values()) if (u.wxOpenid.equals(openid)) return u;
        return null;
    }

    public synchronized User visitorOfDevice(String device) {
        if (device.isEmpty()) return null;
        for (User u : users.values()) if (u.isVisitor() && u.device.equals(device)) return u;
        return null;
    }

    /** Issues a 6-digit code for a phone (login or binding alike); it replaces the last one. */
    public synchronized String issueCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new Code(code, System.currentTimeMillis()));
        return code;
    }

    /** The code last issued for a phone and not yet used (what the log shows), or null. */
    public synchronized String issuedCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    /** Uses up a code: null when right, else the error message. A wrong code stays usable. */
    public synchronized String useCode(String mobile, String code) {
        Code c = codes.get(mobile);
        if (c == null) return "请先获取验证码";
        long ttl = config.get("smsCodeTtlSeconds").getAsLong() * 1000L;
        if (System.currentTimeMillis() - c.issuedAt > ttl) {
            codes.remove(mobile);
            return "验证码已过期，请重新获取";
        }
        if (!c.code.equals(code)) return "验证码错误";
        codes.remove(mobile);
        return null;
    }

    public synchronized Merge newMerge(User mobileUser, User wxUser) {
        Merge m = new Merge(Long.toHexString(random.nextLong()), mobileUser, wxUser);
        merges.put(m.key, m);
        return m;
    }

    public synchronized Merge merge(String key) {
        return merges.get(key);
    }

    public synchronized Merge takeMerge(String key) {
        return merges.remove(key);
    }

    /** Adds (or with a negative amount takes) coins and writes the record. */
    public synchronized void addCoins(User u, int coin, String title) {
        u.coin += coin;
        u.coinRecords.add(new CoinRecord(clock.millis(), title, coin));
    }

    /** Writes a withdraw record of a user, in progress. */
    public synchronized Cashout addCashout(User u, double cash, String payChannel) {
        Cashout c = new Cashout(u, Long.toHexString(random.nextLong()), clock.millis(), cash, payChannel);
        u.cashouts.add(c);
        return c;
    }

    /** Every user's withdraw records, newest first. */
    public synchronized List<Cashout> allCashouts() {
        List<Cashout> all = new ArrayList<>();
        for (User u : users.values()) all.addAll(u.cashouts);
        all.sort((x, y) -> Long.compare(y.createTime, x.createTime));
        return all;
    }

    /** The users a user invited (direct friends), oldest first. */
    public synchronized List<User> sons(User u) {
        List<User> sons = new ArrayList<>();
        for (User x : users.values()) if (x.inviter == u) sons.add(x);
        sons.sort((x, y) -> Long.compare(x.id, y.id));
        return sons;
    }

    public synchronized List<User> allUsers() {
        return new ArrayList<>(users.values());
    }

    /** Keeps a received report under its kind ("adCall", "error", "install", ...). */
    public synchronized void report(String kind, JsonObject body) {
        reports.computeIfAbsent(kind, k -> new ArrayList<>()).add(body);
    }

    public synchronized List<JsonObject> reports(String kind) {
        return new ArrayList<>(reports.getOrDefault(kind, new ArrayList<>()));
    }

    /** The app's UserBean of a user. */
    public synchronized JsonObject userBean(User u) {
        JsonObject consumer = new JsonObject();
        consumer.addProperty("pk_id", u.id);
        consumer.addProperty("mobile", u.mobile);
        consumer.addProperty("wxOpenid", u.wxOpenid);
        consumer.addProperty("wxName", u.wxName);
        consumer.addProperty("wxHeader", u.wxHeader);
        consumer.addProperty("inviteCode", u.inviteCode);
        JsonObject bean = new JsonObject();
        bean.addProperty("token", u.token);
        bean.add("consumer", consumer);
        return bean;
    }
}
