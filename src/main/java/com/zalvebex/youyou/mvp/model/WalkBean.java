/*
 * Holds the walk task's step and bubble figures read-only. It has no setters or constructor, so
 * only something that writes the fields reflectively fills them; an unset int reads 0 and walkText
 * reads null.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * Walk task state (api/getWalkMsg).
 */
public class WalkBean {

    private int bubbleCoin;
    private int bubbleCount;
    private int maxWalk;
    private int walk;
    private boolean isWalk;
    private String walkText;

    public int getBubbleCoin() {
        return bubbleCoin;
    }

    public int getBubbleCount() {
        return bubbleCount;
    }

    public int getMaxWalk() {
        return maxWalk;
    }

    public int getWalk() {
        return walk;
    }

    public boolean isWalk() {
        return isWalk;
    }

    public String getWalkText() {
        return walkText;
    }
}
