package com.zalvebex.youyou.mvp.model;

/**
 * A signed-in user (visitor, phone or WeChat login); token is the user id the requests carry. On status 612 only toKeepAnAccount is set.
 */
public class UserBean {

    private String token;
    private String toKeepAnAccount;
    private ConsumerBean consumer;

    public String getToken() {
        return token;
    }

    public String getToKeepAnAccount() {
        return toKeepAnAccount;
    }

    public ConsumerBean getConsumer() {
        return consumer;
    }

    public static class ConsumerBean {
        private long pk_id;
        private String mobile;
        private String wxOpenid;
        private String wxName;
        private String wxHeader;
        private String inviteCode;

        public long getPk_id() {
            return pk_id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getWxOpenid() {
            return wxOpenid;
        }

        public String getWxName() {
            return wxName;
        }

        public String getWxHeader() {
            return wxHeader;
        }

        public String getInviteCode() {
            return inviteCode;
        }
    }
}
