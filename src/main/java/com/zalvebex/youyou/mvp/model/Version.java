/*
 * Holds the upgrade check answer: version text, download address, remark and two flags.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * Upgrade check answer (common/checkUpgrade.do).
 */
public class Version {

    /**
     * Version kept as text, so any comparison with the installed version needs parsing.
     */
    private String version;
    private String url;
    private String remark;
    /**
     * Two is-prefixed booleans read by isForce() and isUpdate(); both are false when absent.
     */
    private boolean isForce;
    private boolean isUpdate;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isForce() {
        return isForce;
    }

    public boolean isUpdate() {
        return isUpdate;
    }
}
