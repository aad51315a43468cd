// Stand-in for the Coral (TZ) ad SDK's ADLoader. A reward video load reports, on the main looper,
// loaded, shown, video finished and closed (the video watched to the end); before the finish it
// does what Coral's server does with a load's login_key: it sends it, with the account_id, to the
// app's server as a reward callback (through the Pangle stand-in's, the same server-side call).
// An APP_DOWNLOAD load reports loaded with count plain app ads, each a new package whose APK is
// the backend stand-in's apk/<pkg>.apk on the host of the app's base URL (youyou.api.baseUrl, as
// network/ApiService reads it).
package com.tz.sdk.core.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.coral.callback.CoralADListener;
import com.tz.sdk.coral.callback.CoralVideoListener;
import com.tz.sdk.core.ad.ADError;
import com.tz.sdk.core.ad.ADSource;
import com.tz.sdk.core.ad.ADType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ADLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private static final String DEFAULT_BASE_URL = "https://api.service.example/yy-api/";
    private static int appsOffered;
    private ADType type = ADType.REWARD_VIDEO;
    private int count = 1;
    private Map<String, Object> extras = Collections.emptyMap();

    public ADLoader(Context context) {
    }

    public ADLoader get(ADType type) {
        this.type = type;
        return this;
    }

    public ADLoader from(ADSource source) {
        return this;
    }

    public ADLoader count(int count) {
        this.count = count;
        return this;
    }

    public ADLoader reward(boolean reward) {
        return this;
    }

    public ADLoader with(Map<String, Object> extras) {
        this.extras = extras;
        return this;
    }

    public void load(CoralADListener listener) {
        if (type == ADType.APP_DOWNLOAD) {
            List<CoralAD> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(count, 1); i++) {
                String pkg = "com.standin.coral.app" + (++appsOffered);
                ads.add(new CoralAD("", "试玩应用" + appsOffered, "下载安装并打开应用试玩", apkUrl(pkg), pkg, listener));
            }
            main.post(() -> listener.onAdLoaded(ads));
            return;
        }
        if (!(listener instanceof CoralVideoListener)) {
            main.post(() -> listener.onAdFailed(new ADError(1001, "no ad")));
            return;
        }
        CoralVideoListener video = (CoralVideoListener) listener;
        CoralAD ad = new CoralAD("", "", "", "", "", listener);
        main.post(() -> {
            video.onAdLoaded(Collections.singletonList(ad));
            video.onAdShow(ad);
        });
        Object loginKey = extras.get("login_key");
        main.postDelayed(() -> new Thread(() -> {
            if (loginKey != null) TTRewardVideoAd.rewardCallback(String.valueOf(extras.get("account_id")), loginKey.toString());
            main.post(() -> {
                video.onVideoFinished(ad, null);
                video.onVideoClosed(ad, null);
            });
        }).start(), 500);
    }

    private static String apkUrl(String pkg) {
        String base = System.getProperty("youyou.api.baseUrl", DEFAULT_BASE_URL);
        String host = base.endsWith("/yy-api/") ? base.substring(0, base.length() - "yy-api/".length()) : base;
        return host + "app-api/apk/" + pkg + ".apk";
    }
}
