// Stand-in for the Pangle (ByteDance) ad SDK's AdSlot: what an ad request asks for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;
    final String rewardName;
    final int rewardAmount;
    final float expressWidthDp;
    final float expressHeightDp;
    final String userId;
    final String mediaExtra;

    AdSlot(Builder b) {
        codeId = b.codeId;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        expressWidthDp = b.expressWidthDp;
        expressHeightDp = b.expressHeightDp;
        userId = b.userId;
        mediaExtra = b.mediaExtra;
    }

    public static class Builder {
        private String codeId;
        private String rewardName = "";
        private int rewardAmount;
        private float expressWidthDp;
        private float expressHeightDp;
        private String userId = "";
        private String mediaExtra;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * This stub ignores the argument, unlike the real builder, which records deep-link support
         * in the slot.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            this.expressWidthDp = widthDp;
            this.expressHeightDp = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String extra) {
            this.mediaExtra = extra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        /**
         * This stub ignores the count, unlike the real builder, which stores it; each express load
         * here gets exactly one ad.
         */
        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
