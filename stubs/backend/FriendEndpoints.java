// Backend stand-in (not part of the app): friends (from the invites the server records), their
// contribution from the coins they earn, the daily bonus pool and its dividend, the invite
// challenge, the leaderboards. config.json "friends" holds the rates, stages and seeded invites.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

final class FriendEndpoints {

    private FriendEndpoints() {
    }

    static void register(BackendServer s) {
        seed(s.state(), s.config().getAsJsonObject("friends"));
        s.register("api/friendHallMsg", c -> signedIn(c, FriendEndpoints::hallMsg));
        s.register("api/contributionOutToCash", c -> c.user == null ? refuse(401, "请先登录") : outToCash(c));
        s.register("api/sonCashoutChallengeMsg", c -> signedIn(c, FriendEndpoints::challenge));
        s.register("api/contributionBigLeaders", FriendEndpoints::bigLeaders);
        s.register("api/getFriendsGiveTodayList", c -> signedIn(c, x -> givers(x, LocalDate.now(c.state.clock))));
        s.register("api/contributionLeaders", c -> signedIn(c, x -> givers(x, LocalDate.now(c.state.clock).minusDays(1))));
        s.register("api/directFriends", c -> signedIn(c, x -> friends(x, x.state.sons(x.user))));
        s.register("api/indirectFriends", c -> signedIn(c, x -> {
            List<State.User> grandsons = new ArrayList<>();
            for (State.User son : x.state.sons(x.user)) grandsons.addAll(x.state.sons(son));
            return friends(x, grandsons);
        }));
        s.register("api//addContributionByCompeteCoinTarget", c -> c.user == null ? refuse(401, "请先登录") : compete(c));
    }

    /** A refusal with data {}: the app's BaseResponse<JsonObject> cannot read a null data. */
    static Reply refuse(int status, String message) {
        return new Reply(status, message, new JsonObject());
    }

    private static Reply signedIn(Call c, BackendServer.Endpoint e) throws Exception {
        return c.user == null ? Reply.error(401, "请先登录") : e.handle(c);
    }

    /** Users and invites from the data file, each under its phone number. */
    private static void seed(State state, JsonObject friends) {
        for (JsonElement e : friends.getAsJsonArray("seed")) {
            JsonObject o = e.getAsJsonObject();
            State.User u = state.newUser();
            u.mobile = o.get("mobile").getAsString();
            u.wxName = o.has("wxName") ? o.get("wxName").getAsString() : "";
            if (o.has("inviter")) invite(state, u, state.byMobile(o.get("inviter").getAsString()));
            if (o.has("coin")) state.addCoins(u, o.get("coin").getAsInt(), "SEED");
        }
    }

    /** Records an invite: inviter becomes u's parent, once. */
    static void invite(State state, State.User u, State.User inviter) {
        synchronized (state) {
            if (inviter == null || inviter == u || u.inviter != null) return;
            u.inviter = inviter;
            inviter.sons++;
        }
    }

    /** The name lists show: WeChat name, else the masked phone, else the invite code. */
    static String name(State.User u) {
        if (!u.wxName.isEmpty()) return u.wxName;
        if (u.mobile.length() == 11) return u.mobile.substring(0, 3) + "****" + u.mobile.substring(7);
        return "用户" + u.inviteCode;
    }

    private static LocalDate day(State state, long millis) {
        return Instant.ofEpochMilli(millis).atZone(state.clock.getZone()).toLocalDate();
    }

    /** Coins a user earned on a day, or ever for day null (positive records, friend rewards aside). */
    static int earned(State state, State.User u, LocalDate day) {
        int sum = 0;
        for (State.CoinRecord r : u.coinRecords) {
            if (r.coin > 0 && !r.title.startsWith("FRIEND_") && (day == null || day(state, r.time).equals(day))) sum += r.coin;
        }
        return sum;
    }

    /** What one user's earnings on a day gave to another: a rate of them to parent and grandparent. */
    static int given(State state, JsonObject friends, State.User from, State.User to, LocalDate day) {
        String rate = from.inviter == to ? "directRate" : from.inviter != null && from.inviter.inviter == to ? "indirectRate" : null;
        return rate == null ? 0 : earned(state, from, day) * friends.get(rate).getAsInt() / 100;
    }

    /** A user's contribution on a day, or ever for day null: the compete-target claims and what friends gave. */
    static int contribution(Call c, State.User u, LocalDate day) {
        JsonObject friends = c.config.getAsJsonObject("friends");
        int sum = day == null ? u.contribution : u.competeContribution.getOrDefault(day.toString(), 0);
        for (State.User son : c.state.sons(u)) {
            sum += given(c.state, friends, son, u, day);
            for (State.User grandson : c.state.sons(son)) sum += given(c.state, friends, grandson, u, day);
        }
        return sum;
    }

    /** A day's pool in yuan: a share of the coins all users earned that day. */
    static double pool(Call c, LocalDate day) {
        JsonObject friends = c.config.getAsJsonObject("friends");
        long coins = 0;
        for (State.User u : c.state.allUsers()) coins += earned(c.state, u, day);
        return floor2(coins * friends.get("poolRate").getAsDouble() / 100 / friends.get("coinsPerYuan").getAsDouble());
    }

    /** Yuan per contribution point of a day: its pool shared over all contribution. */
    static double rate(Call c, LocalDate day) {
        long total = 0;
        for (State.User u : c.state.allUsers()) total += contribution(c, u, day);
        return total == 0 ? 0 : pool(c, day) / total;
    }

    static double floor2(double yuan) {
        return Math.floor(yuan * 100 + 1e-9) / 100;
    }

    /** The bonus card: today's pool, the contribution, and yesterday's dividend to claim. */
    static Reply hallMsg(Call c) {
        JsonObject friends = c.config.getAsJsonObject("friends");
        LocalDate yesterday = LocalDate.now(c.state.clock).minusDays(1);
        boolean paid = c.user.dividendsPaid.contains(yesterday.toString());
        double rate = rate(c, yesterday);
        double cash = paid ? 0 : floor2(contribution(c, c.user, yesterday) * rate);
        JsonObject data = new JsonObject();
        data.addProperty("status", paid ? 1 : 0);
        data.addProperty("cash", cash);
        data.addProperty("button", paid ? "已领取" : cash >= friends.get("minDividend").getAsDouble() ? "领取分红" : "戳我分红");
        data.addProperty("periods", yesterday + "期");
        data.addProperty("titleMsg", String.format("%.2f", pool(c, LocalDate.now(c.state.clock))));
        data.addProperty("contribution_yesterday", contribution(c, c.user, yesterday));
        data.addProperty("contribution_today", contribution(c, c.user, LocalDate.now(c.state.clock)));
        data.addProperty("rate", String.format("%.4f元/贡献值", rate));
        data.add("remark", friends.get("remark"));
        data.add("rules", friends.get("rules"));
        data.add("list", new JsonArray());
        return Reply.ok(data);
    }

    /** Claims yesterday's dividend into coins, once, when it reaches the minimum. */
    static Reply outToCash(Call c) {
        JsonObject friends = c.config.getAsJsonObject("friends");
        LocalDate yesterday = LocalDate.now(c.state.clock).minusDays(1);
        if (c.user.dividendsPaid.contains(yesterday.toString())) return refuse(400, "本期分红已领取");
        double cash = floor2(contribution(c, c.user, yesterday) * rate(c, yesterday));
        if (cash < friends.get("minDividend").getAsDouble()) return refuse(400, "您的贡献值未达到提现要求");
        c.user.dividendsPaid.add(yesterday.toString());
        c.state.addCoins(c.user, (int) Math.round(cash * friends.get("coinsPerYuan").getAsDouble()), "FRIEND_DIVIDEND");
        JsonObject data = new JsonObject();
        data.addProperty("cash", cash);
        return Reply.ok(data);
    }

    /**
     * The invite challenge. A friend counts once their withdraws (not failed) reach
     * inviteMinCashout. A reached stage is paid in coins when first seen (status 1), then shows 2.
     */
    static Reply challenge(Call c) {
        JsonObject friends = c.config.getAsJsonObject("friends");
        int complete = 0;
        for (State.User son : c.state.sons(c.user)) {
            double cash = 0;
            for (State.Cashout r : son.cashouts) if (r.status != 3 && r.status != 4) cash += r.cash;
            if (cash >= friends.get("inviteMinCashout").getAsDouble()) complete++;
        }
        JsonArray list = new JsonArray();
        JsonArray stages = friends.getAsJsonArray("challenge");
        for (int i = 0; i < stages.size(); i++) {
            JsonObject stage = stages.get(i).getAsJsonObject().deepCopy();
            int status = 0;
            if (complete >= stage.get("needCount").getAsInt()) {
                status = c.user.challengeStagesPaid.add(i) ? 1 : 2;
                if (status == 1) {
                    c.state.addCoins(c.user, (int) Math.round(stage.get("cash").getAsDouble() * friends.get("coinsPerYuan").getAsDouble()), "FRIEND_CHALLENGE");
                }
            }
            stage.addProperty("status", status);
            list.add(stage);
        }
        JsonObject data = new JsonObject();
        data.addProperty("complete", complete);
        data.add("list", list);
        return Reply.ok(data);
    }

    /** All users by their whole contribution, highest first. */
    static Reply bigLeaders(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (State.User u : c.state.allUsers()) {
            int total = contribution(c, u, null);
            if (total > 0) rows.add(row(u, total, ""));
        }
        return list(rows);
    }

    /** The caller's friends by what they gave on a day, highest first. */
    static Reply givers(Call c, LocalDate day) {
        JsonObject friends = c.config.getAsJsonObject("friends");
        List<JsonObject> rows = new ArrayList<>();
        for (State.User son : c.state.sons(c.user)) {
            int given = given(c.state, friends, son, c.user, day);
            if (given > 0) rows.add(row(son, given, ""));
            for (State.User g : c.state.sons(son)) {
                given = given(c.state, friends, g, c.user, day);
                if (given > 0) rows.add(row(g, given, ""));
            }
        }
        return list(rows);
    }

    /** Friends with the day they joined. */
    static Reply friends(Call c, List<State.User> users) {
        JsonArray list = new JsonArray();
        for (State.User u : users) list.add(row(u, 0, day(c.state, u.created).toString()));
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /** Rewards reaching the day's coin target with contribution, once a day. */
    static Reply compete(Call c) {
        JsonObject friends = c.config.getAsJsonObject("friends");
        String today = LocalDate.now(c.state.clock).toString();
        if (c.user.competeContribution.containsKey(today)) return refuse(400, "今日贡献值已领取");
        if (earned(c.state, c.user, LocalDate.now(c.state.clock)) < friends.get("competeCoinTarget").getAsInt()) return refuse(400, "请先完成任务");
        int add = friends.get("competeContribution").getAsInt();
        c.user.competeContribution.put(today, add);
        c.user.contribution += add;
        JsonObject data = new JsonObject();
        data.addProperty("contribution", add);
        return new Reply(200, "贡献值+" + add, data);
    }

    private static JsonObject row(State.User u, int contribution, String createTime) {
        JsonObject row = new JsonObject();
        row.addProperty("head", u.wxHeader);
        row.addProperty("name", name(u));
        row.addProperty("contribution", contribution);
        row.addProperty("unit", "贡献值");
        row.addProperty("createTime", createTime);
        return row;
    }

    private static Reply list(List<JsonObject> rows) {
        rows.sort((x, y) -> y.get("contribution").getAsInt() - x.get("contribution").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject r : rows.subList(0, Math.min(50, rows.size()))) list.add(r);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }
}
