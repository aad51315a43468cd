// Backend stand-in (not part of the app): the home and channel video rewards, with the blessing
// bag; config.json "home", "hall".blessingBag and the rewards.
package backend;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

final class HomeEndpoints {

    private HomeEndpoints() {
    }

    static void register(BackendServer s) {
        s.register("api/getHomeVedioBaseMsg", c -> videoMsg(c, "HOMEVEDIO", "video"));
        s.register("api/getSmallHomeVedioBaseMsg", c -> videoMsg(c, "SMALLHOMEVEDIO", "smallVideo"));
    }

    /** The user's coin records of a kind today. */
    static int countToday(State state, State.User u, String title) {
        int n = 0;
        for (State.CoinRecord r : u.coinRecords) {
            if (r.title.equals(title) && Instant.ofEpochMilli(r.time).atZone(state.clock.getZone()).toLocalDate().equals(LocalDate.now(state.clock))) n++;
        }
        return n;
    }

    private static int reward(Call c, String carrierType) {
        return c.config.getAsJsonObject("rewards").get(carrierType).getAsInt();
    }

    /** The blessing bag: bags left today, and the seconds until the next one opens. */
    static JsonObject blessing(Call c) {
        JsonObject bagConfig = c.config.getAsJsonObject("hall").getAsJsonObject("blessingBag");
        long last = 0;
        for (State.CoinRecord r : c.user.coinRecords) if (r.title.equals("BLESSINGBAG")) last = r.time;
        long wait = bagConfig.get("intervalSeconds").getAsLong() - (c.state.clock.millis() - last) / 1000;
        JsonObject bag = new JsonObject();
        bag.addProperty("surplusCount", Math.max(0, bagConfig.get("max").getAsInt() - countToday(c.state, c.user, "BLESSINGBAG")));
        bag.addProperty("coin", reward(c, "BLESSINGBAG"));
        bag.addProperty("doubleCoin", reward(c, "BLESSINGBAG_DOUBLE"));
        bag.addProperty("surplusSeconds", Math.max(0, wait));
        return bag;
    }

    /** A video feed's reward: its coins, the watch time, and whether today's quota has room. */
    static Reply videoMsg(Call c, String carrierType, String key) {
        JsonObject home = c.config.getAsJsonObject("home");
        JsonObject data = new JsonObject();
        data.add("createRewardNeedTime", home.get(key + "NeedSeconds"));
        data.addProperty("rewardCoin", reward(c, carrierType));
        data.addProperty("rewardDoubleCoin", reward(c, carrierType + "_DOUBLE"));
        data.addProperty("isToCreateReward", c.user != null && countToday(c.state, c.user, carrierType) < home.get(key + "DailyMax").getAsInt());
        if (c.user != null) data.add("blessingBigMsgBean", blessing(c));
        return Reply.ok(data);
    }
}
