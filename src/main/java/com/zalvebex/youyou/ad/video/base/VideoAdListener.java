package com.zalvebex.youyou.ad.video.base;

/**
 * Receives the three outcomes of a video ad: closed after it showed, failed, or clicked.
 */
public interface VideoAdListener {
    void onAdClosed();
    void onAdFailed();
    void onAdClicked();
}
