// Stand-in for the Yilan video SDK's UI config: holds the registered ad listener.
package com.yilan.sdk.ui.configs;

import com.yilan.sdk.ylad.YLAdListener;

public class YLUIConfig {
    private static final YLUIConfig INSTANCE = new YLUIConfig();
    private YLAdListener adListener;

    public static YLUIConfig getInstance() {
        return INSTANCE;
    }

    public YLUIConfig registerAdListener(YLAdListener listener) {
        adListener = listener;
        return this;
    }

    public YLUIConfig unRegisterAdListener() {
        adListener = null;
        return this;
    }
}
