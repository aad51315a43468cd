/*
 * Holds the morning check-in state: a list of streak targets, a page-level clickable flag and
 * button text, and the current streak length.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Morning check-in state (api/getUpEarlySignMsg).
 */
public class MorningClockBean {

    private List<MorningClockTargetBean> targetList;
    private boolean isCanClick;
    private String buttonMsg;
    /**
     * One streak count shared by all targets; the targets carry no progress of their own.
     */
    private int continuityDays;

    public List<MorningClockTargetBean> getTargetList() {
        return targetList;
    }

    public boolean isCanClick() {
        return isCanClick;
    }

    public String getButtonMsg() {
        return buttonMsg;
    }

    public int getContinuityDays() {
        return continuityDays;
    }

    public static class MorningClockTargetBean {
        /**
         * Days this target needs, an int defaulting to 0 when absent.
         */
        private int needDays;
        private int coin;
        /**
         * Each target has its own button text, separate from the page-level buttonMsg.
         */
        private String buttonMsg;

        public int getNeedDays() {
            return needDays;
        }

        public int getCoin() {
            return coin;
        }

        public String getButtonMsg() {
            return buttonMsg;
        }
    }
}
