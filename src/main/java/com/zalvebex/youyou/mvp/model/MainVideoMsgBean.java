/*
 * Holds the home video reward settings: the time needed before a reward, the plain and doubled
 * coin amounts, whether a reward can be created, and the blessing block that UserTaskMsgBean also
 * uses.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * Home video reward settings (api/getHomeVedioBaseMsg, getSmallHomeVedioBaseMsg).
 */
public class MainVideoMsgBean {

    /**
     * Time needed before a reward is created; its unit is not stated in this class.
     */
    private int createRewardNeedTime;
    private int rewardCoin;
    private int rewardDoubleCoin;
    private boolean isToCreateReward;
    /**
     * Reuses UserTaskMsgBean.BlessingBigMsgBean, so any change to that nested class also changes
     * the shape of this answer.
     */
    private UserTaskMsgBean.BlessingBigMsgBean blessingBigMsgBean;

    public int getCreateRewardNeedTime() {
        return createRewardNeedTime;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }

    public int getRewardDoubleCoin() {
        return rewardDoubleCoin;
    }

    public boolean isToCreateReward() {
        return isToCreateReward;
    }

    public UserTaskMsgBean.BlessingBigMsgBean getBlessingBigMsgBean() {
        return blessingBigMsgBean;
    }
}
