// Stand-in for the Kuaishou ad SDK's native ad: a plain single-image H5 ad with no image and no
// app; shown once its view is registered, clicked when that view is tapped.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

class PlainNativeAd implements KsNativeAd {
    private static final int MATERIAL_SINGLE_IMAGE = 2;
    private static final int INTERACTION_H5 = 2;

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        for (View v : clickViews) {
            v.setOnClickListener(view -> listener.onAdClicked(view, this));
        }
        // This stub reports the show as soon as the view is registered, whether or not it is on
        // screen, while the Kuaishou SDK reports it only once the ad is actually displayed.
        listener.onAdShow(this);
    }

    @Override
    public String getAdDescription() {
        return "AD";
    }

    @Override
    public String getAppName() {
        return "";
    }

    @Override
    public String getAppPackageName() {
        return "";
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public String getCorporationName() {
        return "";
    }

    @Override
    public long getAppPackageSize() {
        return 0;
    }

    @Override
    public String getAppPrivacyUrl() {
        return "";
    }

    @Override
    public String getPermissionInfo() {
        return "";
    }

    @Override
    public float getAppScore() {
        return 0;
    }

    @Override
    public String getAppDownloadCountDes() {
        return "";
    }

    @Override
    public int getInteractionType() {
        return INTERACTION_H5;
    }

    @Override
    public String getAppIconUrl() {
        return "";
    }

    @Override
    public String getActionDescription() {
        return "查看详情";
    }

    @Override
    public List<KsImage> getImageList() {
        return Collections.emptyList();
    }

    @Override
    public int getMaterialType() {
        return MATERIAL_SINGLE_IMAGE;
    }

    @Override
    public void setDownloadListener(KsAppDownloadListener listener) {
    }

    @Override
    public void setVideoPlayListener(VideoPlayListener listener) {
    }

    @Override
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        TextView view = new TextView(context);
        view.setText("AD");
        return view;
    }
}
