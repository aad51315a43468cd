/*
 * Carries the banner entries for the My tab as one list; each entry has an image address, a title
 * and two further addresses.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Banners of the My tab (api/myHotActivity).
 */
public class BannerBean {

    /**
     * Stays null rather than empty when the answer has no list, so callers check before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * toUrl and url are separate fields; this class does not say which one a tap opens.
         */
        private String toUrl;
        private String url;
        private String title;
        private String imgUrl;

        public String getToUrl() {
            return toUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
