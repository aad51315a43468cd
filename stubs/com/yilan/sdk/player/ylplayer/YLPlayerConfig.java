// Stand-in for the Yilan video SDK's player config: holds the one registered player callback.
package com.yilan.sdk.player.ylplayer;

import com.yilan.sdk.player.ylplayer.callback.OnPlayerCallBack;

public class YLPlayerConfig {
    private static final YLPlayerConfig CONFIG = new YLPlayerConfig();
    private OnPlayerCallBack callBack;

    public static YLPlayerConfig config() {
        return CONFIG;
    }

    public YLPlayerConfig registerPlayerCallBack(OnPlayerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public YLPlayerConfig unRegisterPlayerCallback() {
        callBack = null;
        return this;
    }

    public OnPlayerCallBack getPlayerCallBack() {
        return callBack;
    }
}
