/*
 * Common events that each adapter here reports; onError carries an SDK code or -1.
 */
package com.galtedor.adsdk.ext.d;

public interface RewardAdListener {
    public void onVideoCached();
    public void onError(int code);
    public void onADShow();
    public void onADClick();
    public void onADClose();
    public void onVideoComplete();
    public void onReward();
}
