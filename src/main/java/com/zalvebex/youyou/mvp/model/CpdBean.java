/*
 * Holds the settings of the app-trial task: a needed duration, two coin amounts, two int switches
 * or counts and an order string, all read-only.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * App-trial task settings (api/114/getCPDBaseMsg).
 */
public class CpdBean {

    private int needSeconds;
    private int coinSh;
    private int coinSyd;
    private int cpd;
    /**
     * Upper-case unlike its neighbours, and its getter keeps the same spelling as getCPD_SYD;
     * renaming the field changes the name it is filled by.
     */
    private int CPD_SYD;
    /**
     * Order kept as one string; nothing here splits or parses it.
     */
    private String cpdOrder;

    public int getNeedSeconds() {
        return needSeconds;
    }

    public int getCoinSh() {
        return coinSh;
    }

    public int getCoinSyd() {
        return coinSyd;
    }

    public int getCpd() {
        return cpd;
    }

    public int getCPD_SYD() {
        return CPD_SYD;
    }

    public String getCpdOrder() {
        return cpdOrder;
    }
}
