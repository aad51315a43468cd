// Stand-in for the Kuaishou ad SDK's KsLoadManager: answers on the main looper. A reward video
// load gets one plain ad; a native load gets the scene's number of plain native ads. While
// unfilled is set, every load answers with an empty list, as a network with no ad to give.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    public static boolean unfilled;
    private final Handler main = new Handler(Looper.getMainLooper());

    KsLoadManager() {
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        main.post(() -> listener.onRewardVideoAdLoad(unfilled ? Collections.emptyList() : Collections.singletonList(new KsRewardVideoAd())));
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        main.post(() -> {
            List<KsNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < (unfilled ? 0 : Math.max(scene.adNum, 1)); i++) {
                ads.add(new PlainNativeAd());
            }
            listener.onNativeAdLoad(ads);
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> adList);
    }
}
