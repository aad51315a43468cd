/*
 * Holds the week's sign-in card: today's value as nowDate and one row per day with a day number,
 * coins and a status.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * The week's sign-in card (api/getSignInHomePageMsg).
 */
public class SignCardBean {

    /**
     * An int, matching the int d of each day row.
     */
    private int nowDate;
    private List<ListBean> list;

    public int getNowDate() {
        return nowDate;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * The single-letter day field, read through getD.
         */
        private int d;
        private int coin;
        /**
         * Status code whose values are not defined here.
         */
        private int status;

        public int getD() {
            return d;
        }

        public int getCoin() {
            return coin;
        }

        public int getStatus() {
            return status;
        }
    }
}
