/*
 * Holds the meal subsidy state as two paths, a video path and a button path. Each path has its own
 * coin amount and its own may-click flag, plus a video count and a button text.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * Meal subsidy state (api/getMealMsg).
 */
public class MealBean {

    private int vedioCoin;
    private int buttonCoin;
    /**
     * An is-prefixed boolean read by isCanClickVedio(), like isCanClickButton below.
     */
    private boolean isCanClickVedio;
    /**
     * Int count for the video path; the button path has no count.
     */
    private int vedioCount;
    private boolean isCanClickButton;
    private String buttonMsg;

    public int getVedioCoin() {
        return vedioCoin;
    }

    public int getButtonCoin() {
        return buttonCoin;
    }

    public boolean isCanClickVedio() {
        return isCanClickVedio;
    }

    public int getVedioCount() {
        return vedioCount;
    }

    public boolean isCanClickButton() {
        return isCanClickButton;
    }

    public String getButtonMsg() {
        return buttonMsg;
    }
}
