// Backend stand-in (not part of the app): the turntable (prizes, spins left today, the draw, the
// bottom grid's extra spins), the withdraw marquee, and the web turntable page PanFragment loads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Random;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

final class TurnEndpoints {

    private static final Random RANDOM = new Random();

    private TurnEndpoints() {
    }

    static void register(BackendServer s) {
        s.register("api/turn/getTurnMsg", TurnEndpoints::turnMsg);
        s.register("api/turn/clickForTurn", c -> {
            if (c.user == null) return Reply.error(401, "请先登录");
            JsonObject prize = draw(c.state, c.config, c.user);
            if (prize == null) return Reply.error(400, "抽奖次数已用完");
            JsonObject config = new JsonObject();
            config.add("index", prize.get("index"));
            config.add("count", prize.get("coin"));
            JsonObject data = new JsonObject();
            data.add("config", config);
            data.add("turntableKey", prize.get("key"));
            return Reply.ok(data);
        });
        s.register("api/turn/addTurnToOtherMsg", TurnEndpoints::addTurnToOther);
        s.register("common/cashoutLeadersForApp", TurnEndpoints::cashoutLeaders);
        s.page("/app-api/turn/", ex -> page(s, ex));
    }

    static String today(State state) {
        return LocalDate.now(state.clock).toString();
    }

    /** Spins left today: the daily spins plus the bottom grid's extra ones, less those used. */
    static int surplus(State state, JsonObject config, State.User u) {
        int daily = config.getAsJsonObject("turn").get("dailySpins").getAsInt();
        if (u == null) return daily;
        int extra = 0;
        for (String k : u.turnExtra) if (k.startsWith(today(state) + ":")) extra++;
        return daily + extra - u.turnSpins.getOrDefault(today(state), 0);
    }

    /** The wheel; a caller without an account (the guest wheel) sees the daily spins. */
    static Reply turnMsg(Call c) {
        JsonObject turn = c.config.getAsJsonObject("turn");
        JsonArray configs = new JsonArray();
        for (JsonElement p : turn.getAsJsonArray("prizes")) {
            JsonObject slice = new JsonObject();
            slice.add("type", p.getAsJsonObject().get("type"));
            slice.add("title", p.getAsJsonObject().get("title"));
            configs.add(slice);
        }
        JsonObject data = new JsonObject();
        data.add("titleMsg", turn.get("titleMsg"));
        data.addProperty("surplus", surplus(c.state, c.config, c.user));
        data.add("bottoms", turn.get("bottoms"));
        data.add("configs", configs);
        return Reply.ok(data);
    }

    /**
     * Draws a prize by the configured weights, spends a spin and credits its coins. The answer's
     * index counts slices from 1; null when no spin is left.
     */
    static JsonObject draw(State state, JsonObject config, State.User u) {
        synchronized (state) {
            if (surplus(state, config, u) <= 0) return null;
            JsonArray prizes = config.getAsJsonObject("turn").getAsJsonArray("prizes");
            int total = 0;
            for (JsonElement p : prizes) total += p.getAsJsonObject().get("weight").getAsInt();
            int roll = RANDOM.nextInt(total), index = 0;
            while ((roll -= prizes.get(index).getAsJsonObject().get("weight").getAsInt()) >= 0) index++;
            JsonObject prize = prizes.get(index).getAsJsonObject();
            int coin = prize.get("coin").getAsInt();
            u.turnSpins.merge(today(state), 1, Integer::sum);
            state.addCoins(u, coin, "CHALLENGE_TURN");
            JsonObject result = new JsonObject();
            result.addProperty("index", index + 1);
            result.addProperty("coin", coin);
            result.addProperty("key", Long.toHexString(RANDOM.nextLong()));
            return result;
        }
    }

    /** A rewarded bottom entry opened: one extra spin per entry and day. */
    static Reply addTurnToOther(Call c) {
        if (c.user == null) return Reply.error(401, "请先登录");
        String key = c.str("toOtherKey");
        for (JsonElement b : c.config.getAsJsonObject("turn").getAsJsonArray("bottoms")) {
            JsonObject item = b.getAsJsonObject();
            if (item.get("toOtherKey").getAsString().equals(key) && !item.get("rewardTitle").getAsString().isEmpty()) {
                c.user.turnExtra.add(today(c.state) + ":" + key);
                return Reply.ok(null);
            }
        }
        return Reply.error(400, "该入口没有奖励");
    }

    /** The marquee: the latest withdraw records that have not failed. */
    static Reply cashoutLeaders(Call c) {
        JsonArray list = new JsonArray();
        for (State.Cashout r : c.state.allCashouts()) {
            if (r.status == 3 || r.status == 4) continue;
            list.add("恭喜" + FriendEndpoints.name(r.user) + (r.status == 2 ? "成功提现" : "申请提现") + r.cash + "元");
            if (list.size() == 20) break;
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /**
     * turnWithInner.html (the wheel, its spin and the bottom entries through JsBridge) and
     * draw?token= (the page's spin, as clickForTurn).
     */
    private static void page(BackendServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        String token = "";
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("token=")) token = kv.substring(6);
        }
        State.User u = s.state().user(token);
        JsonObject turn = s.config().getAsJsonObject("turn");
        String body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.endsWith("/draw") && "POST".equals(ex.getRequestMethod())) {
            JsonObject prize = u == null ? null : draw(s.state(), s.config(), u);
            body = prize != null ? prize.toString() : "{\"error\":\"" + (u == null ? "请先登录" : "抽奖次数已用完") + "\"}";
        } else if (path.endsWith("/turnWithInner.html")) {
            type = "text/html; charset=utf-8";
            StringBuilder slices = new StringBuilder();
            for (JsonElement p : turn.getAsJsonArray("prizes")) {
                slices.append("<li>").append(p.getAsJsonObject().get("title").getAsString()).append("</li>");
            }
            body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>大转盘</title></head><body>"
                    + "<ul id=\"slices\">" + slices + "</ul><p>剩余<span id=\"surplus\">" + surplus(s.state(), s.config(), u)
                    + "</span>次</p><button id=\"spin\">抽奖</button>"
                    + "<button data-type=\"0\">分享资讯</button><button data-type=\"1\">试玩应用</button>"
                    + "<button data-type=\"2\">瓜分现金</button><button data-type=\"4\">更多任务</button><script>"
                    + "function bridge(f){if(window.WebViewJavascriptBridge)f(WebViewJavascriptBridge);"
                    + "else document.addEventListener('WebViewJavascriptBridgeReady',function(){f(WebViewJavascriptBridge);});}"
                    + "bridge(function(b){b.registerHandler('refreshTurnTable',function(d,cb){location.reload();cb('');});});"
                    + "document.getElementById('spin').onclick=function(){var x=new XMLHttpRequest();"
                    + "x.open('POST','draw'+location.search);x.onload=function(){var r=JSON.parse(x.responseText);"
                    + "bridge(function(b){if(r.error)b.send(r.error);"
                    + "else b.callHandler('getTurnResult',JSON.stringify({coin:r.coin,key:r.key}));});};x.send();};"
                    + "[].forEach.call(document.querySelectorAll('[data-type]'),function(e){e.onclick=function(){"
                    + "bridge(function(b){b.callHandler('actionPageForType',JSON.stringify({actionType:+e.dataset.type,coin:0}));});};});"
                    + "</script></body></html>";
        } else {
            status = 404;
            body = "";
        }
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
