package com.zalvebex.youyou.mvp.model;

/**
 * Ad code ids per carrier (common/baseCarrierAdcodeConfig).
 */
public class ServerAdBean {

    private java.util.Map<String, String> codes;

    public java.util.Map<String, String> getCodes() {
        return codes;
    }
}
