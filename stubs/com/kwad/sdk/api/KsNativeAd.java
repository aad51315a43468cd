// Stand-in for the Kuaishou ad SDK's native ad (PlainNativeAd is the stand-in's one kind).
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface KsNativeAd {
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);

    String getAdDescription();

    String getAppName();

    String getAppPackageName();

    String getAppVersion();

    String getCorporationName();

    long getAppPackageSize();

    String getAppPrivacyUrl();

    String getPermissionInfo();

    float getAppScore();

    String getAppDownloadCountDes();

    int getInteractionType();

    String getAppIconUrl();

    String getActionDescription();

    List<KsImage> getImageList();

    int getMaterialType();

    void setDownloadListener(KsAppDownloadListener listener);

    void setVideoPlayListener(VideoPlayListener listener);

    View getVideoView(Context context, KsAdVideoPlayConfig config);

    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }

    interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayComplete();

        void onVideoPlayError(int code, int extra);
    }
}
