// Stand-in for the iQIYI ad SDK's start-up config.
package com.mcto.sspsdk;

public class QySdkConfig {
    final String appId;

    QySdkConfig(String appId) {
        this.appId = appId;
    }

    public static Builder newAdConfig() {
        return new Builder();
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public QySdkConfig build() {
            return new QySdkConfig(appId);
        }
    }
}
