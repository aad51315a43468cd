// Stand-in for the Kuaishou ad SDK's SdkConfig: the app id and name the SDK starts with.
package com.kwad.sdk.api;

public class SdkConfig {
    final String appId;
    final String appName;

    SdkConfig(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(appId, appName);
        }
    }
}
