// Stand-in for the Ximalaya open SDK's Track: one episode and the URL it plays from. The catalogue
// names the episode's audio file as the backend stand-in serves it: app-api/<playUrl> on the host of
// the app's base URL (youyou.api.baseUrl, as network/ApiService reads it).
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Track extends PlayableModel {
    private String trackTitle;
    /** Seconds. */
    private int duration;
    private long playCount;
    private String coverUrlLarge;
    private String coverUrlMiddle;
    private String playUrl;

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getDuration() {
        return duration;
    }

    public long getPlayCount() {
        return playCount;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getPlayUrl() {
        return System.getProperty("youyou.api.baseUrl", "https://api.service.example/yy-api/")
                .replace("/yy-api/", "/app-api/") + playUrl;
    }

    public void setCovers(String coverUrlLarge, String coverUrlMiddle) {
        this.coverUrlLarge = coverUrlLarge;
        this.coverUrlMiddle = coverUrlMiddle;
    }
}
