/*
 * Holds one page of ringtone video rows. Each Data row has a name, a preview address, a video
 * address and an id. The adBean slot lets a feed ad sit in the same list as a row.
 */
package com.zalvebex.youyou.mvp.model;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import java.util.List;

/**
 * One page of ringtone videos (api/getXfPageMsg); adBean is set on the client for feed-ad rows.
 */
public class KylBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String nm;
        private String pvurl;
        private String url;
        private String vedioId;
        /**
         * transient keeps the ad out of Java serialization, so a row restored from a serialized
         * copy has a null adBean and must be set again through setAdBean.
         */
        private transient TTFeedAd adBean;

        public String getNm() {
            return nm;
        }

        public String getPvurl() {
            return pvurl;
        }

        public String getUrl() {
            return url;
        }

        public String getVedioId() {
            return vedioId;
        }

        public TTFeedAd getAdBean() {
            return adBean;
        }

        /**
         * The only setter in this class; every other field is read-only once filled.
         */
        public void setAdBean(TTFeedAd adBean) {
            this.adBean = adBean;
        }
    }
}
