package com.zalvebex.youyou.mvp.model;

/**
 * One turntable spin (api/turn/clickForTurn): the slot hit, its coins and the reward key.
 */
public class ClickTurnBean {

    private ConfigBean config;
    private String turntableKey;

    public ConfigBean getConfig() {
        return config;
    }

    public String getTurntableKey() {
        return turntableKey;
    }

    public static class ConfigBean {
        private int index;
        private int count;

        public int getIndex() {
            return index;
        }

        public int getCount() {
            return count;
        }
    }
}
