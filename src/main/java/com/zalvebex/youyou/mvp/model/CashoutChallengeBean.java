/*
 * Describes the invite challenge: one count of friends invited and an ordered list of stages, each
 * with a needed count, a cash amount and a status.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Invite challenge stages (api/sonCashoutChallengeMsg): friends invited and each stage's goal.
 */
public class CashoutChallengeBean {

    private int complete;
    /**
     * The stages carry no progress of their own, so the single complete count above serves every
     * stage.
     */
    private List<ListBean> list;

    public int getComplete() {
        return complete;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int needCount;
        /**
         * Cash is a double, so an amount such as 0.3 is stored with binary rounding; format it
         * before display.
         */
        private double cash;
        private int status;

        public int getNeedCount() {
            return needCount;
        }

        public double getCash() {
            return cash;
        }

        public int getStatus() {
            return status;
        }
    }
}
