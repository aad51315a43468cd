// Stand-in for the Yilan video SDK's start-up builder: keeps the application and access keys.
package com.yilan.sdk.ui.init;

import android.app.Application;

public class YLUIInit {
    private static final YLUIInit INSTANCE = new YLUIInit();
    private Application application;
    private String accessKey;
    private String accessToken;

    public static YLUIInit getInstance() {
        return INSTANCE;
    }

    public YLUIInit setApplication(Application application) {
        this.application = application;
        return this;
    }

    public YLUIInit setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public YLUIInit setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public void build() {
    }
}
