/*
 * Holds the turntable state: a title, a remaining count, the bottom entries that each carry an
 * icon, texts and a key, and the list of wheel slots, each with a type and a title.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Turntable state (api/turn/getTurnMsg).
 */
public class TurnBean {

    private String titleMsg;
    /**
     * Remaining count as an int, 0 when the key is absent.
     */
    private int surplus;
    private List<BottomsBean> bottoms;
    /**
     * Slots in the order received; nothing here sorts or numbers them.
     */
    private List<ConfigsBean> configs;

    public String getTitleMsg() {
        return titleMsg;
    }

    public int getSurplus() {
        return surplus;
    }

    public List<BottomsBean> getBottoms() {
        return bottoms;
    }

    public List<ConfigsBean> getConfigs() {
        return configs;
    }

    public static class BottomsBean {
        private String icon;
        private String title;
        private String rewardTitle;
        /**
         * Opaque key string for the entry, null when absent.
         */
        private String toOtherKey;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getRewardTitle() {
            return rewardTitle;
        }

        public String getToOtherKey() {
            return toOtherKey;
        }
    }

    public static class ConfigsBean {
        /**
         * Slot type is a String, not an int code, so it is compared as text.
         */
        private String type;
        private String title;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }
    }
}
