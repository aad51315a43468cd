/*
 * Holds the app-trial tasks for installed apps: one shared duration, then one row per app with an
 * id, coins, an icon, a name and a package.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * App-trial tasks of installed apps (api/getCpdUseAppModelMsg).
 */
public class TaskCpdBean {

    /**
     * A single duration for every task in the list; the rows carry none of their own.
     */
    private int needSeconds;
    private List<ListBean> list;

    public int getNeedSeconds() {
        return needSeconds;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * App id kept as text.
         */
        private String aid;
        private int coin;
        private String icon;
        private String name;
        /**
         * Package name as text, null when absent.
         */
        private String pkg;

        public String getAid() {
            return aid;
        }

        public int getCoin() {
            return coin;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getPkg() {
            return pkg;
        }
    }
}
