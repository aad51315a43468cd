// Stand-in for the Coral (TZ) ad SDK's ADLoader. A reward video load reports, on the main looper,
// loaded, shown, video finished and closed (the video watched to the end). The stand-in has no
// app-download inventory, so an APP_DOWNLOAD load reports the SDK's no-fill failure.
package com.tz.sdk.core.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.coral.callback.CoralADListener;
import com.tz.sdk.coral.callback.CoralVideoListener;
import com.tz.sdk.core.ad.ADError;
import com.tz.sdk.core.ad.ADSource;
import com.tz.sdk.core.ad.ADType;

import java.util.Collections;
import java.util.Map;

public class ADLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ADType type = ADType.REWARD_VIDEO;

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
        return this;
    }

    public ADLoader reward(boolean reward) {
        return this;
    }

    public ADLoader with(Map<String, Object> extras) {
        return this;
    }

    public void load(CoralADListener listener) {
        if (type != ADType.REWARD_VIDEO || !(listener instanceof CoralVideoListener)) {
            main.post(() -> listener.onAdFailed(new ADError(1001, "no ad")));
            return;
        }
        CoralVideoListener video = (CoralVideoListener) listener;
        CoralAD ad = new CoralAD("", "", "", listener);
        main.post(() -> {
            video.onAdLoaded(Collections.singletonList(ad));
            video.onAdShow(ad);
        });
        main.postDelayed(() -> {
            video.onVideoFinished(ad, null);
            video.onVideoClosed(ad, null);
        }, 500);
    }
}
