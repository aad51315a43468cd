/*
 * Several friends-hall answers share this one bean: the fields of the daily bonus card and a list
 * of person rows. An answer that fills only some fields leaves the rest null or 0, so a screen
 * should read only the fields its endpoint sends. The rows hold a head image, a name, a
 * contribution with its unit text, and a time.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Friends hall lists and the daily bonus card (api/friendHallMsg, directFriends, contributionLeaders, ...).
 */
public class FriendHallMsgBean {

    private String button;
    private int status;
    /**
     * Card cash as a double, with the usual binary rounding.
     */
    private double cash;
    private String periods;
    private String titleMsg;
    /**
     * Snake-case, unlike the camelCase fields around them; the field names are what get matched,
     * so the spelling has to stay as it is.
     */
    private int contribution_yesterday;
    private int contribution_today;
    /**
     * Rate is a String, so any arithmetic on it needs parsing first.
     */
    private String rate;
    private String remark;
    private String rules;
    /**
     * One row type serves every list answer that uses this bean.
     */
    private List<ListBean> list;

    public String getButton() {
        return button;
    }

    public int getStatus() {
        return status;
    }

    public double getCash() {
        return cash;
    }

    public String getPeriods() {
        return periods;
    }

    public String getTitleMsg() {
        return titleMsg;
    }

    public int getContribution_yesterday() {
        return contribution_yesterday;
    }

    public int getContribution_today() {
        return contribution_today;
    }

    public String getRate() {
        return rate;
    }

    public String getRemark() {
        return remark;
    }

    public String getRules() {
        return rules;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String head;
        private String name;
        private int contribution;
        private String unit;
        /**
         * Already text, unlike the long createTime of DrawcashRecordBean, so nothing is converted
         * here.
         */
        private String createTime;

        public String getHead() {
            return head;
        }

        public String getName() {
            return name;
        }

        public int getContribution() {
            return contribution;
        }

        public String getUnit() {
            return unit;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
