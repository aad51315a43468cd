/*
 * Holds one int weight per feed-ad network, three in all; UserTaskMsgBean carries it as
 * flowAdRules, and a missing key leaves the weight at 0.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * Feed-ad weights per network.
 */
public class FlowAdRulesBean {

    private int csj;
    private int ylh;
    private int ks;

    public int getCsj() {
        return csj;
    }

    public int getYlh() {
        return ylh;
    }

    public int getKs() {
        return ks;
    }
}
