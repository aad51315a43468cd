// Backend stand-in (not part of the app): app config from config.json, the upgrade check, and
// the statistics endpoints (ad calls, ad clicks, rewards, installs, listening time, errors), and
// the ad networks' server-side reward callback.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

final class ConfigEndpoints {

    private ConfigEndpoints() {
    }

    static void register(BackendServer s) {
        s.register("common/commonMainMsg", c -> Reply.ok(c.config.getAsJsonObject("commonMainMsg")));
        s.register("common/baseCarrierAdcodeConfig", c -> {
            JsonObject data = new JsonObject();
            data.add("codes", c.config.getAsJsonObject("carrierAdcodes"));
            return Reply.ok(data);
        });
        s.register("na/getAdcodesInOpenApp", c -> Reply.ok(c.config.getAsJsonObject("adcodes")));
        s.register("common/checkUpgrade.do", ConfigEndpoints::checkUpgrade);
        s.register("common/reportErrornterface", c -> report(c, "error", new JsonObject()));
        s.register("stasticis/adCall/add", c -> { // a video shown ("0") counts against its network's quota of the day
            if (c.user != null && c.str("code").equals("0")) TaskEndpoints.addDaily(c, "shown:" + c.str("source"), 1);
            return report(c, "adCall", null);
        });
        s.register("api/reportClickAdEvent", c -> report(c, "adClick", new JsonObject()));
        s.register("api/saveInstallAppRecord", c -> report(c, "install", new JsonObject()));
        s.register("api/addCarrierTypeTime", c -> report(c, "carrierTime", null));
        s.register("api/reportAddCoinMsg", ConfigEndpoints::addCoin);
        s.page("/app-api/reward", ex -> rewardCallback(s, ex));
        s.register("api/getCoinMsg", c -> {
            if (c.user == null) return Reply.error(401, "请先登录");
            JsonObject data = new JsonObject();
            data.addProperty("coin", c.user.coin);
            return Reply.ok(data);
        });
    }

    /** isUpdate when config's version is above the one the app sends as "version". */
    static Reply checkUpgrade(Call c) {
        JsonObject upgrade = c.config.getAsJsonObject("upgrade");
        JsonObject data = upgrade.deepCopy();
        data.addProperty("isUpdate", compareVersions(upgrade.get("version").getAsString(), c.str("version")) > 0);
        return Reply.ok(data);
    }

    /**
     * A watched ad's reward: "coin", "waterCoin" or "offline_income" from the params, else the
     * carrier's amount in config.json; paid once per "tid" when the params carry one.
     */
    static Reply addCoin(Call c) {
        if (c.user == null) return Reply.error(401, "请先登录");
        String carrierType = c.str("carrierType");
        long coin = c.num("coin") > 0 ? c.num("coin") : c.num("waterCoin") > 0 ? c.num("waterCoin") : c.num("offline_income");
        JsonObject rewards = c.config.getAsJsonObject("rewards");
        if (coin <= 0 && rewards.has(carrierType)) coin = rewards.get(carrierType).getAsLong();
        if (coin <= 0) return Reply.error(400, "无效的奖励");
        String tid = c.str("tid");
        if (!tid.isEmpty() && !c.user.paidRewards.add(tid)) return Reply.error(400, "奖励已发放");
        c.state.addCoins(c.user, (int) coin, carrierType);
        return Reply.ok(null);
    }

    /**
     * An ad network's server-side reward callback (CSJ's media extra, Coral's login_key): the
     * params the app handed the network, paid for user_id as reportAddCoinMsg pays them.
     */
    private static void rewardCallback(BackendServer s, HttpExchange ex) throws IOException {
        Reply r;
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject cb = JsonParser.parseReader(in).getAsJsonObject();
            JsonObject params = JsonParser.parseString(cb.get("extra").getAsString()).getAsJsonObject();
            synchronized (s.state()) {
                State.User u = s.state().user(cb.get("user_id").getAsString());
                r = addCoin(new Call("app-api/reward", u == null ? "" : u.token, u, params, s.state(), s.config()));
            }
        } catch (RuntimeException e) {
            r = Reply.error(400, "无效的回调");
        }
        System.out.println("[backend] app-api/reward -> " + r.status + " " + r.message);
        TurnEndpoints.send(ex, r.status, "application/json", ("{\"isValid\":" + (r.status == 200) + "}").getBytes(StandardCharsets.UTF_8));
    }

    static Reply report(Call c, String kind, Object data) {
        JsonObject report = c.body.deepCopy();
        report.addProperty("userToken", c.token);
        c.state.report(kind, report);
        return Reply.ok(data);
    }

    /** Dotted versions compared part by part as numbers; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
