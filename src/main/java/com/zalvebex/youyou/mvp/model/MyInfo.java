/*
 * Models the My tab answer: userMsg with the coin balance and autoList with the daily tasks. Each
 * task splits into baseConfig, the display texts and task id, and otherConfig, the live numbers:
 * status, progress against a maximum, coin amounts, a key, and a package name and download
 * address. Both halves are separate nested objects, so either can be null when its key is missing.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * My tab: the user's coins and the daily task list (api/114/getAutoUserHallBaseMsg).
 */
public class MyInfo {

    private UserMsgBean userMsg;
    private List<AutoListBean> autoList;

    public UserMsgBean getUserMsg() {
        return userMsg;
    }

    public List<AutoListBean> getAutoList() {
        return autoList;
    }

    public static class UserMsgBean {
        /**
         * Int here, while DrawcashBean keeps its balance as a double.
         */
        private int coin;

        public int getCoin() {
            return coin;
        }
    }

    /**
     * Pairs the display texts with the live state of one task; callers check each half for null.
     */
    public static class AutoListBean {
        private BaseConfigBean baseConfig;
        private OtherConfigBean otherConfig;

        public BaseConfigBean getBaseConfig() {
            return baseConfig;
        }

        public OtherConfigBean getOtherConfig() {
            return otherConfig;
        }
    }

    public static class BaseConfigBean {
        /**
         * Task id kept as text.
         */
        private String taskId;
        private String title;
        private String context;
        private String buttonText;
        private String coinText;
        /**
         * Spelled runingText, matching its getter getRuningText; both names must stay in step with
         * the key.
         */
        private String runingText;

        public String getTaskId() {
            return taskId;
        }

        public String getTitle() {
            return title;
        }

        public String getContext() {
            return context;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getCoinText() {
            return coinText;
        }

        public String getRuningText() {
            return runingText;
        }
    }

    public static class OtherConfigBean {
        /**
         * Status code; its values are not defined in this class.
         */
        private int status;
        /**
         * complete and max form the progress, for example 2 of 5; nothing here checks that
         * complete stays at or below max.
         */
        private int complete;
        private int max;
        private int coin;
        /**
         * Opaque key string, null when absent.
         */
        private String key;
        /**
         * Package name as text; it and downloadUrl stay null when the answer leaves them out.
         */
        private String pkg;
        private String downloadUrl;
        /**
         * doubleCoin and readCoin are coin amounts beside coin, each an int that defaults to 0.
         */
        private int doubleCoin;
        private int readCoin;

        public int getStatus() {
            return status;
        }

        public int getComplete() {
            return complete;
        }

        public int getMax() {
            return max;
        }

        public int getCoin() {
            return coin;
        }

        public String getKey() {
            return key;
        }

        public String getPkg() {
            return pkg;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public int getDoubleCoin() {
            return doubleCoin;
        }

        public int getReadCoin() {
            return readCoin;
        }
    }
}
