// Backend stand-in (not part of the app): news read rewards, feedback, audio-book unlocks, the
// app-trial (CPD) wall, its "syd" ad source and trial apps, the caller-show tabs and videos, and the files the app
// downloads (apk/<pkg>.apk, video/<id>.mp4 and .png, audio/<id>.wav), generated small. config.json "news",
// "xmly", "cpd", "kyl".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

final class ContentEndpoints {

    private ContentEndpoints() {
    }

    static void register(BackendServer s) {
        String files = s.baseUrl().replace(BackendServer.ROOT, "/app-api/");
        s.register("api/getXinwenMsg", ContentEndpoints::newsRead);
        s.register("api/feedback", ContentEndpoints::feedback);
        s.register("api/getXmlyUnlockMsg", c -> c.user == null ? Reply.error(401, "请先登录") : Reply.ok(unlocked(c)));
        s.register("api/pushXmlyUnlockMsg", c -> {
            if (c.user == null) return Reply.error(401, "请先登录");
            if (!c.str("entry").matches("\\d+")) return Reply.error(400, "无效的章节");
            c.user.xmlyUnlocked.computeIfAbsent(c.str("album"), k -> new LinkedHashSet<>()).add(c.str("entry"));
            return Reply.ok(unlocked(c));
        });
        s.register("api/114/getCPDBaseMsg", ContentEndpoints::cpdBaseMsg);
        s.register("api/getCpdUseAppModelMsg", ContentEndpoints::cpdUseApps);
        s.register("api/getXfBRTRoot", c -> {
            JsonArray tabs = new JsonArray();
            for (JsonElement t : c.config.getAsJsonObject("kyl").getAsJsonArray("tabs")) {
                JsonObject tab = new JsonObject();
                tab.add("name", t.getAsJsonObject().get("name"));
                tab.add("targetid", t.getAsJsonObject().get("targetid"));
                tabs.add(tab);
            }
            JsonObject data = new JsonObject();
            data.add("rootArr", tabs);
            return Reply.ok(data);
        });
        s.register("api/getXfPageMsg", c -> kylPage(c, files));
        s.page("/app-api/apk/", ContentEndpoints::file);
        s.page("/app-api/cpd/", ex -> cpdSource(ex, s, files));
        s.page("/app-api/video/", ContentEndpoints::file);
        s.page("/app-api/audio/", ContentEndpoints::file);
    }

    /** A finished read pays readCoin, once per item a day, up to dailyMax reads. */
    static Reply newsRead(Call c) {
        if (c.user == null) return FriendEndpoints.refuse(401, "请先登录");
        JsonObject news = c.config.getAsJsonObject("news");
        String today = LocalDate.now(c.state.clock).toString();
        int reads = 0;
        for (String r : c.user.newsRead) if (r.startsWith(today + ":")) reads++;
        if (reads >= news.get("dailyMax").getAsInt()) return FriendEndpoints.refuse(400, "今日阅读奖励已领完");
        if (!c.user.newsRead.add(today + ":" + c.str("position"))) return FriendEndpoints.refuse(400, "该新闻已领取奖励");
        int coin = news.get("readCoin").getAsInt();
        c.state.addCoins(c.user, coin, "RuiShiNews");
        TaskEndpoints.addDaily(c, "time:RuiShiNews", 1); // the news task's progress
        JsonObject data = new JsonObject();
        data.addProperty("coin", coin);
        return Reply.ok(data);
    }

    static Reply feedback(Call c) {
        if (c.str("content").trim().isEmpty()) return Reply.error(400, "请输入反馈内容");
        return ConfigEndpoints.report(c, "feedback", null);
    }

    /** An album's unlocked entries (1-based), the first freeCount ones always. */
    private static JsonObject unlocked(Call c) {
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 1; i <= c.config.getAsJsonObject("xmly").get("freeCount").getAsInt(); i++) ids.add(String.valueOf(i));
        ids.addAll(c.user.xmlyUnlocked.getOrDefault(c.str("album"), new LinkedHashSet<>()));
        JsonArray list = new JsonArray();
        for (String id : ids) list.add(id);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The wall's settings; its coins are the CPD and CPD_SYD rewards a claim is paid. */
    static Reply cpdBaseMsg(Call c) {
        JsonObject cpd = c.config.getAsJsonObject("cpd");
        JsonObject data = new JsonObject();
        data.add("needSeconds", cpd.get("needSeconds"));
        data.add("coinSh", c.config.getAsJsonObject("rewards").get("CPD"));
        data.add("coinSyd", c.config.getAsJsonObject("rewards").get("CPD_SYD"));
        data.add("cpd", cpd.get("cpd"));
        data.add("CPD_SYD", cpd.get("CPD_SYD"));
        data.add("cpdOrder", cpd.get("cpdOrder"));
        return Reply.ok(data);
    }

    /** Trial apps: the configured apps this user's installs were reported for (saveInstallAppRecord). */
    static Reply cpdUseApps(Call c) {
        JsonObject cpd = c.config.getAsJsonObject("cpd");
        Set<String> installed = new LinkedHashSet<>();
        for (JsonObject r : c.state.reports("install")) if (r.get("userToken").getAsString().equals(c.token)) installed.add(r.get("pkg").getAsString());
        JsonArray list = new JsonArray();
        for (String pkg : installed) {
            for (JsonElement a : cpd.getAsJsonArray("apps")) {
                JsonObject app = a.getAsJsonObject();
                if (!app.get("pkg").getAsString().equals(pkg)) continue;
                JsonObject item = app.deepCopy();
                item.add("coin", c.config.getAsJsonObject("rewards").get("CPD_USEAPP"));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("needSeconds", cpd.get("needSeconds"));
        data.add("list", list);
        return Reply.ok(data);
    }

    /**
     * The CPD ("syd") ad source the app's youyou.cpd.url names (cpd/syd): config.json's "syd"
     * materials, each with its apk/<pkg>.apk and trackers back here; cpd/track keeps each tracker
     * call as a "cpdTrack" report (e, pkg).
     */
    private static void cpdSource(HttpExchange ex, BackendServer s, String files) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        if (path.endsWith("/track")) {
            JsonObject report = new JsonObject();
            for (String kv : ex.getRequestURI().getQuery().split("&")) report.addProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            s.state().report("cpdTrack", report);
        } else {
            JsonArray materials = new JsonArray();
            for (JsonElement m : s.config().getAsJsonObject("cpd").getAsJsonArray("syd")) {
                JsonObject material = m.getAsJsonObject().deepCopy();
                String pkg = material.get("app_apk_name").getAsString();
                material.addProperty("app_url", files + "apk/" + pkg + ".apk");
                JsonObject tracker = new JsonObject();
                for (String e : new String[]{"show", "clikc", "download_start", "download_finish", "install_start", "install_finish", "activation"}) {
                    JsonArray urls = new JsonArray();
                    urls.add(files + "cpd/track?e=" + e + "&pkg=" + pkg);
                    tracker.add(e, urls);
                }
                material.add("tracker", tracker);
                materials.add(material);
            }
            JsonObject data = new JsonObject();
            data.add("materials", materials);
            answer.add("data", data);
        }
        TurnEndpoints.send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One page of a tab's videos (page from 1, pageSize 6 unless asked), with served file URLs. */
    static Reply kylPage(Call c, String files) {
        JsonArray videos = null;
        for (JsonElement t : c.config.getAsJsonObject("kyl").getAsJsonArray("tabs")) {
            if (t.getAsJsonObject().get("targetid").getAsString().equals(c.str("targetid"))) videos = t.getAsJsonObject().getAsJsonArray("videos");
        }
        if (videos == null) return Reply.error(400, "没有该分类");
        int size = c.num("pageSize") > 0 ? (int) c.num("pageSize") : 6;
        int from = (int) Math.max(0, c.num("page") - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(videos.size(), from + size); i++) {
            JsonObject v = videos.get(i).getAsJsonObject();
            String id = v.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.add("nm", v.get("nm"));
            item.addProperty("vedioId", id);
            item.addProperty("url", files + "video/" + id + ".mp4");
            item.addProperty("pvurl", files + "video/" + id + ".png");
            data.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        return Reply.ok(page);
    }

    /** apk/<pkg>.apk: a zip naming the package; video/<id>.mp4: an mp4 header and id; .png: a frame. */
    private static void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String type;
        if (path.startsWith("/app-api/apk/") && name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"" + name.substring(0, name.length() - 4) + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } else if (path.startsWith("/app-api/video/") && name.endsWith(".mp4")) {
            type = "video/mp4";
            byte[] id = name.getBytes(StandardCharsets.UTF_8);
            out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
            out.write(new byte[]{0, 0, 0, (byte) (8 + id.length), 'm', 'd', 'a', 't'});
            out.write(id);
        } else if (path.startsWith("/app-api/video/") && name.endsWith(".png")) {
            type = "image/png";
            BufferedImage img = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 90; x++) for (int y = 0; y < 160; y++) img.setRGB(x, y, new Color(0xFF7C00).getRGB());
            ImageIO.write(img, "png", out);
        } else if (path.startsWith("/app-api/audio/") && name.endsWith(".wav")) {
            type = "audio/wav"; // an audio-book episode: two seconds of a 440 Hz tone, 8 kHz 16-bit mono
            byte[] pcm = new byte[2 * 8000 * 2];
            for (int i = 0; i < pcm.length / 2; i++) {
                short v = (short) (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000);
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, out);
        } else {
            TurnEndpoints.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        TurnEndpoints.send(ex, 200, type, out.toByteArray());
    }
}
