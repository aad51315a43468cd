// Stand-in for the iQIYI ad SDK's ad slot.
package com.mcto.sspsdk;

public class QyAdSlot {
    final String codeId;

    QyAdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static Builder newQyAdSlot() {
        return new Builder();
    }

    public static class Builder {
        private String codeId;

        public Builder adCount(int count) {
            return this;
        }

        public Builder adDuration(int seconds) {
            return this;
        }

        public Builder codeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder rewardVideoAdOrientation(int orientation) {
            return this;
        }

        public QyAdSlot build() {
            return new QyAdSlot(codeId);
        }
    }
}
