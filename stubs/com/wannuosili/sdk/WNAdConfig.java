// Stand-in for the Wannuosili ad SDK's start-up config.
package com.wannuosili.sdk;

public class WNAdConfig {
    final String appId;

    WNAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WNAdConfig build() {
            return new WNAdConfig(appId);
        }
    }
}
