// Stand-in for the Yilan ad listener. The stand-in feeds carry no ads, so nothing calls it.
package com.yilan.sdk.ylad;

public interface YLAdListener {
    void onShow(String source, int type, String adId, String reqId);

    void onClick(String source, int type, String adId, String reqId);

    void onClose(String source, int type, String adId, String reqId);

    void onSuccess(String source, int type, String adId, String reqId);

    void onError(String source, int type, String adId, int code, String msg, String reqId);

    void onRenderError(String source, int type, String adId, int code, String msg, String reqId);

    void onAdEmpty(String source, int type, String adId, String reqId);

    void onTimeOver(String source, int type, String adId, String reqId);

    void onSkip(String source, int type, String adId, String reqId);

    void onVideoStart(String source, int type, String adId, String reqId);

    void onVideoPause(String source, int type, String adId, String reqId);

    void onVideoResume(String source, int type, String adId, String reqId);

    void onVideoComplete(String source, int type, String adId, String reqId);

    void onVideoError(String source, int type, String adId, String reqId);
}
