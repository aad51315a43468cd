package com.zalvebex.youyou.mvp.model;

/**
 * One network in a weighted pick: its weight and its ad type.
 */
public class WeightBean {

    private final int weight;
    private final String type;

    public WeightBean(int weight, String type) {
        this.weight = weight;
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public String getType() {
        return type;
    }
}
