// Backend stand-in (not part of the app): the wallet: balance and withdraw options, withdraw
// requests and their records, the withdraw videos watched, coin records, the JD Finance link.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import static backend.TaskEndpoints.user;

final class WalletEndpoints {

    /** Coins per yuan. */
    static final int COINS_PER_YUAN = 10000;

    private WalletEndpoints() {
    }

    static void register(BackendServer s) {
        s.register("api/getUserCoinMsg", user(WalletEndpoints::coinMsg));
        s.register("api/addCashoutReq", user(WalletEndpoints::cashout));
        s.register("api/getCashOutRecords", user(WalletEndpoints::cashoutRecords));
        s.register("api/addCashoutVedio", user(c -> {
            JsonObject data = new JsonObject();
            data.addProperty("vedioComplete", TaskEndpoints.addDaily(c, "cashoutVideo", 1));
            return Reply.ok(data);
        }));
        s.register("api/getCoinRecords", user(WalletEndpoints::coinRecords));
        s.register("api/getCommonJdUrl", user(c -> {
            JsonObject data = new JsonObject();
            data.add("url", c.config.getAsJsonObject("cashout").get("jdUrl"));
            return Reply.ok(data);
        }));
    }

    /** A once-only option stays closed after a withdraw of its amount that did not fail. */
    static boolean canCashOut(Call c, JsonObject option) {
        if (!option.has("once")) return true;
        for (State.Cashout r : c.user.cashouts) if (r.cash == option.get("money").getAsDouble() && r.status < 3) return false;
        return true;
    }

    /** The day's cap less what the user withdrew today (failed ones excepted). */
    static double maxCashout(Call c) {
        double left = c.config.getAsJsonObject("cashout").get("dailyMax").getAsDouble();
        for (State.Cashout r : c.user.cashouts) {
            if (r.status < 3 && TaskEndpoints.day(c, r.createTime).equals(TaskEndpoints.today(c))) left -= r.cash;
        }
        return Math.max(0, left);
    }

    static Reply coinMsg(Call c) {
        JsonObject cfg = c.config.getAsJsonObject("cashout"), rules = new JsonObject(), data = new JsonObject();
        JsonArray options = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("options")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("isCanCashOut", canCashOut(c, e.getAsJsonObject()));
            o.remove("once");
            options.add(o);
        }
        JsonObject v = c.config.getAsJsonObject("vedioRules");
        for (String k : new String[] {"CSJ_VEDIO", "YLH_VEDIO", "SDHZ_VEDIO", "FL_VEDIO", "CSJFULL_VEDIO", "KS_VEDIO"}) {
            rules.addProperty(k, v.getAsJsonObject(k).get("rate").getAsInt());
        }
        rules.addProperty("CORAL_VEDIO", v.getAsJsonObject("CORAL_VIDEO").get("rate").getAsInt());
        data.add("cashOutMoneyArr", options);
        data.addProperty("coin", c.user.coin);
        data.add("drawcashHint", cfg.get("hint"));
        data.add("drawcashRule", cfg.get("rule"));
        data.add("isOpenJDCash", cfg.get("isOpenJDCash"));
        data.addProperty("nickName", c.user.wxName);
        data.addProperty("openid", c.user.wxOpenid);
        data.addProperty("vedioComplete", TaskEndpoints.daily(c, TaskEndpoints.today(c), "cashoutVideo"));
        data.add("vedioRules", rules);
        data.addProperty("maxCashout", maxCashout(c));
        data.add("remark", cfg.get("remark"));
        return Reply.ok(data);
    }

    /** A withdraw of one option's amount: checked, its coins taken, written as in progress. */
    static Reply cashout(Call c) {
        double money;
        try {
            money = Double.parseDouble(c.str("money"));
        } catch (NumberFormatException e) {
            return Reply.error(400, "请选择提现金额");
        }
        JsonObject option = null;
        for (JsonElement e : c.config.getAsJsonObject("cashout").getAsJsonArray("options")) {
            if (e.getAsJsonObject().get("money").getAsDouble() == money) option = e.getAsJsonObject();
        }
        int coin = (int) Math.round(money * COINS_PER_YUAN);
        if (option == null) return Reply.error(400, "请选择提现金额");
        if (!canCashOut(c, option)) return Reply.error(400, "该档位仅可提现一次");
        if (c.user.mobile.isEmpty()) return Reply.error(400, "请先绑定手机号");
        if (c.user.wxOpenid.isEmpty()) return Reply.error(400, "请先授权微信");
        if (c.user.coin < coin) return Reply.error(400, "金币不足");
        if (money > maxCashout(c)) return Reply.error(400, "超出今日提现额度");
        if (TaskEndpoints.daily(c, TaskEndpoints.today(c), "cashoutVideo") < option.get("vedio").getAsLong()) {
            return Reply.error(400, "请先观看视频");
        }
        c.state.addCoins(c.user, -coin, "CASHOUT");
        State.Cashout r = c.state.addCashout(c.user, money, "WECHAT");
        JsonObject data = new JsonObject();
        data.addProperty("cashId", r.cashId);
        return Reply.ok(data);
    }

    static Reply cashoutRecords(Call c) {
        JsonArray records = new JsonArray();
        for (int i = c.user.cashouts.size() - 1; i >= 0; i--) {
            State.Cashout r = c.user.cashouts.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("cashId", r.cashId);
            o.addProperty("createTime", r.createTime);
            o.addProperty("cash", r.cash);
            o.addProperty("payChannel", r.payChannel);
            o.addProperty("errormsg", r.errormsg);
            o.addProperty("status", r.status);
            records.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        return Reply.ok(data);
    }

    /** Coin records newest first; the first of each day carries the day ("今天", "昨天", M月d日). */
    static Reply coinRecords(Call c) {
        JsonObject titles = c.config.getAsJsonObject("recordTitles");
        JsonArray list = new JsonArray();
        LocalDate shown = null;
        for (int i = c.user.coinRecords.size() - 1; i >= 0; i--) {
            State.CoinRecord r = c.user.coinRecords.get(i);
            LocalDate day = TaskEndpoints.day(c, r.time);
            long ago = TaskEndpoints.today(c).toEpochDay() - day.toEpochDay();
            JsonObject o = new JsonObject();
            o.addProperty("isShowDay", !day.equals(shown));
            o.addProperty("day", ago == 0 ? "今天" : ago == 1 ? "昨天" : day.format(DateTimeFormatter.ofPattern("M月d日")));
            o.addProperty("time", Instant.ofEpochMilli(r.time).atZone(c.state.clock.getZone())
                    .format(DateTimeFormatter.ofPattern("HH:mm")));
            o.addProperty("goldText", titles.has(r.title) ? titles.get(r.title).getAsString() : r.title);
            o.addProperty("type", r.coin < 0 ? 1 : 0);
            o.addProperty("rewardType", 0);
            o.addProperty("unitCoin", Math.abs(r.coin));
            list.add(o);
            shown = day;
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }
}
