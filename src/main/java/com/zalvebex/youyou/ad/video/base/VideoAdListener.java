package com.zalvebex.youyou.ad.video.base;

/**
 * Receives the three outcomes of a video ad: shown, closed, or error.
 */
public interface VideoAdListener {
    void onAdShow();
    void onAdClose();
    void onAdError();
}
