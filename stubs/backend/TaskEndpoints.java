// Backend stand-in (not part of the app): the daily tasks (morning check-in, meal subsidy, water,
// walk), the seven-day sign-in, the task hall and the My tab's task list, promo items, task states.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

final class TaskEndpoints {

    private TaskEndpoints() {
    }

    static void register(BackendServer s) {
        s.register("api/getUpEarlySignMsg", user(TaskEndpoints::morningMsg));
        s.register("api/getUpEarlyClickButton", user(TaskEndpoints::morningClick));
        s.register("api/getMealMsg", user(TaskEndpoints::mealMsg));
        s.register("api/getWaterMsg", user(c -> Reply.ok(waterBean(c))));
        s.register("api/clickForWater", user(c -> click(c, "water", "HOMEWATER", "WATER")));
        s.register("api/getWalkMsg", user(c -> Reply.ok(walkBean(c))));
        s.register("api/clickForWalk", user(c -> click(c, "walk", "WALK", "WALK_STEP")));
        s.register("api/getSignInHomePageMsg", user(TaskEndpoints::signMsg));
        s.register("api/signInHomePage", user(TaskEndpoints::signIn));
        s.register("api/getHallBaseMsg", user(TaskEndpoints::hall));
        String files = s.baseUrl().replace(BackendServer.ROOT, "/app-api/");
        s.register("api/114/getAutoUserHallBaseMsg", user(c -> autoHall(c, files)));
        s.register("api/myHotActivity", c -> {
            JsonObject data = new JsonObject();
            data.add("list", c.config.getAsJsonArray("hotActivity"));
            return Reply.ok(data);
        });
        s.register("api/setStatusInOneDayByCarrierType", user(c -> {
            if (c.str("carrierType").isEmpty()) return Reply.error(400, "缺少任务类型");
            c.user.daily.put(today(c) + ":status:" + c.str("carrierType") + ":" + c.str("key"), c.num("status"));
            return Reply.ok(null);
        }));
        // replaces ConfigEndpoints' registrations: the same report or coin, plus what the tasks need
        s.register("api/addCarrierTypeTime", c -> {
            if (c.user != null) addDaily(c, "time:" + c.str("carrierType"), c.num("time") > 0 ? c.num("time") : 1);
            return ConfigEndpoints.report(c, "carrierTime", null);
        });
        s.register("api/getCoinMsg", user(c -> {
            JsonObject data = new JsonObject();
            data.addProperty("coin", c.user.coin);
            data.addProperty("showAdActivity", c.config.getAsJsonObject("hall").get("showAdActivity").getAsBoolean());
            data.addProperty("awardHighActivity", earned(c, "HIGH_ACTIVITY", startOfDay(c)) == 0);
            data.addProperty("highActivityCoin", reward(c, "HIGH_ACTIVITY"));
            return Reply.ok(data);
        }));
    }

    static BackendServer.Endpoint user(BackendServer.Endpoint e) {
        return c -> c.user == null ? Reply.error(401, "请先登录") : e.handle(c);
    }

    static LocalDate today(Call c) {
        return LocalDate.now(c.state.clock);
    }

    static long daily(Call c, LocalDate day, String key) {
        return c.user.daily.getOrDefault(day + ":" + key, 0L);
    }

    static long addDaily(Call c, String key, long n) {
        return c.user.daily.merge(today(c) + ":" + key, n, Long::sum);
    }

    static long startOfDay(Call c) {
        return today(c).atStartOfDay(c.state.clock.getZone()).toInstant().toEpochMilli();
    }

    static LocalDate day(Call c, long millis) {
        return Instant.ofEpochMilli(millis).atZone(c.state.clock.getZone()).toLocalDate();
    }

    static int hour(Call c) {
        return Instant.ofEpochMilli(c.state.clock.millis()).atZone(c.state.clock.getZone()).getHour();
    }

    /** How many coin records of one kind the user has since a time. */
    static int earned(Call c, String title, long since) {
        int n = 0;
        for (State.CoinRecord r : c.user.coinRecords) if (r.title.equals(title) && r.time >= since) n++;
        return n;
    }

    static int reward(Call c, String carrierType) {
        JsonObject rewards = c.config.getAsJsonObject("rewards");
        return rewards.has(carrierType) ? rewards.get(carrierType).getAsInt() : 0;
    }

    /** The streak day a check-in today has: one more than yesterday's, else 1. */
    static Reply morningMsg(Call c) {
        JsonObject cfg = c.config.getAsJsonObject("morningClock");
        int from = cfg.get("fromHour").getAsInt(), to = cfg.get("toHour").getAsInt();
        long done = daily(c, today(c), "morning");
        long streak = done > 0 ? done : daily(c, today(c).minusDays(1), "morning") + 1;
        JsonArray targets = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("targets")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("buttonMsg", (done > 0 ? done : streak - 1) >= t.get("needDays").getAsInt() ? "已达成" : "未达成");
            targets.add(t);
        }
        boolean open = hour(c) >= from && hour(c) < to;
        JsonObject data = new JsonObject();
        data.add("targetList", targets);
        data.addProperty("isCanClick", done == 0 && open);
        data.addProperty("buttonMsg", done > 0 ? "今日已打卡" : open ? "立即打卡" : from + ":00-" + to + ":00可打卡");
        data.addProperty("continuityDays", streak);
        return Reply.ok(data);
    }

    /** The day's check-in; reaching a target's day count pays its coins. */
    static Reply morningClick(Call c) {
        JsonObject cfg = c.config.getAsJsonObject("morningClock");
        if (daily(c, today(c), "morning") > 0) return Reply.error(400, "今日已打卡");
        if (hour(c) < cfg.get("fromHour").getAsInt() || hour(c) >= cfg.get("toHour").getAsInt()) {
            return Reply.error(400, "不在打卡时间");
        }
        long streak = daily(c, today(c).minusDays(1), "morning") + 1;
        addDaily(c, "morning", streak);
        int coin = 0;
        for (JsonElement e : cfg.getAsJsonArray("targets")) {
            if (e.getAsJsonObject().get("needDays").getAsLong() == streak) coin = e.getAsJsonObject().get("coin").getAsInt();
        }
        if (coin > 0) c.state.addCoins(c.user, coin, "MORNING_CLOCK_TARGET");
        JsonObject data = new JsonObject();
        data.addProperty("continuityDays", streak);
        data.addProperty("coin", coin);
        return Reply.ok(data);
    }

    /**
     * The meal on now (config "meals"), its claim (EATMEAL) and its video bubbles
     * (EATMEAL_SUBSIDY), both paid through reportAddCoinMsg and counted from the coin records.
     */
    static Reply mealMsg(Call c) {
        JsonObject cfg = c.config.getAsJsonObject("meals");
        JsonObject meal = null, next = null;
        for (JsonElement e : cfg.getAsJsonArray("times")) {
            JsonObject m = e.getAsJsonObject();
            if (hour(c) >= m.get("from").getAsInt() && hour(c) < m.get("to").getAsInt()) meal = m;
            if (next == null && hour(c) < m.get("from").getAsInt()) next = m;
        }
        if (next == null) next = cfg.getAsJsonArray("times").get(0).getAsJsonObject();
        long since = meal == null ? 0 : startOfDay(c) + meal.get("from").getAsLong() * 3600_000L;
        int videos = cfg.get("videos").getAsInt();
        int used = meal == null ? 0 : earned(c, "EATMEAL_SUBSIDY", since);
        boolean claimed = meal != null && earned(c, "EATMEAL", since) > 0;
        String name = meal == null ? "" : meal.get("name").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("vedioCoin", reward(c, "EATMEAL_SUBSIDY"));
        data.addProperty("buttonCoin", reward(c, "EATMEAL"));
        data.addProperty("isCanClickVedio", meal != null && used < videos);
        data.addProperty("vedioCount", Math.max(0, videos - used));
        data.addProperty("isCanClickButton", meal != null && !claimed);
        data.addProperty("buttonMsg", meal == null ? next.get("name").getAsString() + next.get("from").getAsInt() + ":00开始"
                : claimed ? name + "补贴已领取" : "领取" + name + "补贴");
        return Reply.ok(data);
    }

    /** Clicks done today of "water" or "walk", and the milliseconds left until the next one. */
    static long[] clicks(Call c, String kind) {
        JsonObject cfg = c.config.getAsJsonObject(kind);
        long done = daily(c, today(c), kind), last = daily(c, today(c), kind + ".last");
        long wait = done == 0 ? 0 : Math.max(0, last + cfg.get("intervalMinutes").getAsLong() * 60_000L - c.state.clock.millis());
        return new long[] {done, cfg.get("max").getAsLong(), wait};
    }

    static JsonObject waterBean(Call c) {
        long[] w = clicks(c, "water");
        JsonObject data = new JsonObject();
        data.addProperty("canGetCoinMax", w[1]);
        data.addProperty("complete", w[0]);
        data.addProperty("isStatus", w[0] < w[1] && w[2] == 0);
        data.addProperty("nextClickTime", w[0] < w[1] ? w[2] : 0);
        return data;
    }

    static JsonObject walkBean(Call c) {
        long[] w = clicks(c, "walk");
        JsonObject cfg = c.config.getAsJsonObject("walk");
        long steps = cfg.get("stepsPerClick").getAsLong();
        JsonObject data = new JsonObject();
        data.addProperty("bubbleCoin", reward(c, "WALK_BUBBLE"));
        data.addProperty("bubbleCount", Math.max(0, cfg.get("bubbles").getAsInt() - earned(c, "WALK_BUBBLE", startOfDay(c))));
        data.addProperty("maxWalk", w[1] * steps);
        data.addProperty("walk", w[0] * steps);
        data.addProperty("isWalk", w[0] < w[1] && w[2] == 0);
        data.addProperty("walkText", w[0] >= w[1] ? "今日已领完" : w[2] > 0 ? (w[2] + 59_999) / 60_000 + "分钟后可领" : "领取" + steps + "步奖励");
        return data;
    }

    /** One water or walk click: paid with the carrier's reward, then the interval starts. */
    static Reply click(Call c, String kind, String carrierType, String title) {
        long[] w = clicks(c, kind);
        if (w[0] >= w[1]) return Reply.error(400, "今日次数已用完");
        if (w[2] > 0) return Reply.error(400, "还没到时间哦");
        addDaily(c, kind, 1);
        c.user.daily.put(today(c) + ":" + kind + ".last", c.state.clock.millis());
        int coin = reward(c, carrierType);
        c.state.addCoins(c.user, coin, title);
        JsonObject data = new JsonObject();
        data.addProperty("coin", coin);
        return Reply.ok(data);
    }

    /** Today's day in the seven-day card: today's if signed, else the day after yesterday's. */
    static long signDay(Call c) {
        long d = daily(c, today(c), "signin");
        return d > 0 ? d : daily(c, today(c).minusDays(1), "signin") % 7 + 1;
    }

    static Reply signMsg(Call c) {
        long now = signDay(c);
        boolean signed = daily(c, today(c), "signin") > 0;
        JsonArray coins = c.config.getAsJsonArray("signInCoins"), list = new JsonArray();
        for (int d = 1; d <= 7; d++) {
            JsonObject item = new JsonObject();
            item.addProperty("d", d);
            item.addProperty("coin", coins.get(d - 1).getAsInt());
            item.addProperty("status", d < now || d == now && signed ? 1 : 0);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("nowDate", now);
        data.add("list", list);
        return Reply.ok(data);
    }

    static Reply signIn(Call c) {
        if (daily(c, today(c), "signin") > 0) return Reply.error(400, "今日已签到");
        long d = signDay(c);
        addDaily(c, "signin", d);
        int coin = c.config.getAsJsonArray("signInCoins").get((int) d - 1).getAsInt();
        c.state.addCoins(c.user, coin, "SIGNIN_HOMEPAGE_AWARD");
        JsonObject data = new JsonObject();
        data.addProperty("nowDate", d);
        data.addProperty("coin", coin);
        return Reply.ok(data);
    }

    /**
     * The hall: ad rules (each network's quota less its videos shown today), and the new-user gift
     * and offline income, each paid when first shown.
     */
    static Reply hall(Call c) {
        JsonObject cfg = c.config.getAsJsonObject("hall");
        int first = 0, offline = 0;
        if (c.user.paidRewards.add("CARRIER_NEW_USER")) {
            first = cfg.get("newUserCoin").getAsInt();
            c.state.addCoins(c.user, first, "CARRIER_NEW_USER");
        }
        if (c.user.lastOffline > 0) {
            long hours = (c.state.clock.millis() - c.user.lastOffline) / 3600_000L;
            offline = (int) Math.min(cfg.get("offlineMaxCoin").getAsLong(), hours * cfg.get("offlineCoinPerHour").getAsLong());
            c.user.lastOffline = 0;
            if (offline > 0) c.state.addCoins(c.user, offline, "OFFLINE");
        }
        JsonObject bag = cfg.getAsJsonObject("blessingBag"), bagMsg = new JsonObject();
        long last = 0;
        for (State.CoinRecord r : c.user.coinRecords) if (r.title.equals("BLESSINGBAG")) last = Math.max(last, r.time);
        bagMsg.addProperty("surplusCount", Math.max(0, bag.get("max").getAsInt() - earned(c, "BLESSINGBAG", startOfDay(c))));
        bagMsg.addProperty("coin", reward(c, "BLESSINGBAG"));
        bagMsg.addProperty("doubleCoin", reward(c, "BLESSINGBAG_DOUBLE"));
        bagMsg.addProperty("surplusSeconds", Math.max(0, bag.get("intervalSeconds").getAsLong() - (c.state.clock.millis() - last) / 1000));
        JsonObject data = new JsonObject(), userMsg = new JsonObject(), offlineBean = new JsonObject(), news = new JsonObject();
        news.addProperty("readCoin", reward(c, "SHARE_NEWS_READ"));
        data.add("shareNews", news);
        data.addProperty("ip", "127.0.0.1");
        data.add("userRiskApps", cfg.getAsJsonObject("userRiskApps"));
        JsonObject rules = c.config.getAsJsonObject("vedioRules").deepCopy();
        for (String rule : rules.keySet()) { // CSJ_VEDIO is the source "CSJ" of the app's ad reports
            if (!rules.get(rule).isJsonObject()) continue;
            JsonObject r = rules.getAsJsonObject(rule);
            r.addProperty("surplus", Math.max(0, r.get("surplus").getAsLong() - daily(c, today(c), "shown:" + rule.substring(0, rule.indexOf('_')))));
        }
        data.add("vedioRules", rules);
        data.add("flowAdRules", c.config.getAsJsonObject("flowAdRules"));
        data.addProperty("channel", cfg.get("channel").getAsString());
        data.add("adcode", cfg.getAsJsonObject("adcode"));
        data.addProperty("isNeedReportClickAdEvent", cfg.get("isNeedReportClickAdEvent").getAsBoolean());
        userMsg.addProperty("firstGiveCoin", first);
        userMsg.addProperty("showCoin", c.user.coin);
        data.add("userMsg", userMsg);
        offlineBean.addProperty("offlineIncome", offline);
        data.add("offlineBean", offlineBean);
        data.add("blessingBigMsgBean", bagMsg);
        return Reply.ok(data);
    }

    /**
     * The task list of config "tasks". Status: 2 done (claimed max times, or once for a task with
     * a "progress" counter), else the day's state set by setStatusInOneDayByCarrierType, else 1
     * when the progress counter reached max, else 0. A row tells its progress (complete/max) and a
     * button text of its status: the task's action while open, a claim at 1, done at 2. A task
     * with a pkg downloads the stand-in's apk of it; one configured with "otherConfig": false comes
     * without that part.
     */
    static Reply autoHall(Call c, String files) {
        JsonArray list = new JsonArray();
        for (JsonElement e : c.config.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject(), base = new JsonObject(), other = new JsonObject(), item = new JsonObject();
            String type = t.get("carrierType").getAsString(), key = t.has("key") ? t.get("key").getAsString() : "";
            boolean progress = t.has("progress");
            int max = t.get("max").getAsInt(), claims = earned(c, type, startOfDay(c)), coin = reward(c, type);
            long complete = progress ? Math.min(max, daily(c, today(c), "time:" + t.get("progress").getAsString())) : claims;
            Long set = c.user.daily.get(today(c) + ":status:" + type + ":" + key);
            long status = claims >= (progress ? 1 : max) ? 2 : set != null ? set : progress && complete >= max ? 1 : 0;
            if (type.equals("ADDCONTRIBUTION")) { // the friends' daily contribution: claimable once the day's coins reach the target
                status = c.user.competeContribution.containsKey(today(c).toString()) ? 2 : FriendEndpoints.earned(c.state, c.user, today(c))
                        >= c.config.getAsJsonObject("friends").get("competeCoinTarget").getAsInt() ? 1 : 0;
            }
            for (String f : new String[] {"taskId", "title", "context"}) base.add(f, t.get(f));
            base.addProperty("runingText", complete + "/" + max);
            base.addProperty("buttonText", status == 1 ? "领取" : status == 2 ? "已完成" : t.get("buttonText").getAsString());
            base.addProperty("coinText", "+" + coin + "金币");
            other.addProperty("status", status);
            other.addProperty("complete", complete);
            other.addProperty("max", max);
            other.addProperty("coin", coin);
            other.addProperty("key", key);
            other.addProperty("pkg", t.has("pkg") ? t.get("pkg").getAsString() : "");
            other.addProperty("downloadUrl", t.has("pkg") ? files + "apk/" + t.get("pkg").getAsString() + ".apk" : "");
            other.addProperty("doubleCoin", reward(c, type + "_DOUBLE"));
            other.addProperty("readCoin", reward(c, "SHARE_NEWS_READ"));
            item.add("baseConfig", base);
            if (!t.has("otherConfig") || t.get("otherConfig").getAsBoolean()) item.add("otherConfig", other);
            list.add(item);
        }
        JsonObject data = new JsonObject(), userMsg = new JsonObject();
        userMsg.addProperty("coin", c.user.coin);
        data.add("userMsg", userMsg);
        data.add("autoList", list);
        return Reply.ok(data);
    }
}
