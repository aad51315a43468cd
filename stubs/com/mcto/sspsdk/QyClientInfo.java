// Stand-in for the iQIYI ad SDK's client info (the device OAID).
package com.mcto.sspsdk;

public class QyClientInfo {
    final String oaid;

    QyClientInfo(String oaid) {
        this.oaid = oaid;
    }

    public static Builder newQyAdsClientInfo() {
        return new Builder();
    }

    public static class Builder {
        private String oaid;

        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public QyClientInfo build() {
            return new QyClientInfo(oaid);
        }
    }
}
