package com.zalvebex.youyou.mvp.model;

/**
 * The signed envelope every request travels in; the field names are its JSON keys.
 */
public class AppRequest {

    private String channel;
    private String sign;
    private String check;
    private String data;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setData(String data) {
        this.data = data;
    }
}
