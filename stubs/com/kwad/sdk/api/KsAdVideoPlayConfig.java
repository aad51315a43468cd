// Stand-in for the Kuaishou ad SDK's native video play options.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    KsAdVideoPlayConfig() {
    }

    public static class Builder {
        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public Builder dataFlowAutoStart(boolean autoStart) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
