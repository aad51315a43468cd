/*
 * Holds the list of ringtone video tabs, each tab a name with a target id.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Ringtone video tabs (api/getXfBRTRoot).
 */
public class KylTabBean {

    private List<RootArrBean> rootArr;

    public List<RootArrBean> getRootArr() {
        return rootArr;
    }

    public static class RootArrBean {
        private String name;
        /**
         * Stored as a String, so ids compare as text, not as numbers.
         */
        private String targetid;

        public String getName() {
            return name;
        }

        public String getTargetid() {
            return targetid;
        }
    }
}
