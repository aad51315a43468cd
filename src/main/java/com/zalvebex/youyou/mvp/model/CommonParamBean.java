/*
 * Holds three addresses from the common settings answer: service terms, privacy policy and share
 * page, all plain strings that are null when absent.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * Common app parameters (common/commonMainMsg).
 */
public class CommonParamBean {

    private String serviceUrl;
    private String privacyUrl;
    private String shareUrl;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
