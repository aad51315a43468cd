/*
 * Models the wallet page answer: a coin balance, a list of cash-out amounts with a flag saying
 * whether each one can be cashed out, hint and rule texts, nickname and openid, and video weights
 * per network. CashOutMoneyArrBean describes one amount; VedioRules holds one int per video
 * network. There are only getters, so the page reads these values as the server sent them and
 * computes nothing itself.
 */
package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Wallet page (api/getUserCoinMsg): coins, cash-out options and the video weights of the page.
 */
public class DrawcashBean {

    private List<CashOutMoneyArrBean> cashOutMoneyArr;
    /**
     * Balance is a double here, unlike the int coin fields of MyInfo and the other beans, so
     * fractional amounts are kept.
     */
    private double coin;
    private String drawcashHint;
    private String drawcashRule;
    /**
     * Boolean named with an is prefix and read by isOpenJDCash(); JavaBeans introspection would
     * see this as a property openJDCash, while name-based field mapping uses isOpenJDCash.
     */
    private boolean isOpenJDCash;
    private String nickName;
    private String openid;
    /**
     * Page-wide video progress as one int; the per-amount video numbers sit in
     * CashOutMoneyArrBean.vedio.
     */
    private int vedioComplete;
    private VedioRules vedioRules;
    /**
     * Kept as a double; nothing here ties it to the money values in cashOutMoneyArr.
     */
    private double maxCashout;
    /**
     * Page-level remark, separate from the remark that each cash-out amount carries.
     */
    private String remark;

    public List<CashOutMoneyArrBean> getCashOutMoneyArr() {
        return cashOutMoneyArr;
    }

    public double getCoin() {
        return coin;
    }

    public String getDrawcashHint() {
        return drawcashHint;
    }

    public String getDrawcashRule() {
        return drawcashRule;
    }

    public boolean isOpenJDCash() {
        return isOpenJDCash;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public int getVedioComplete() {
        return vedioComplete;
    }

    public VedioRules getVedioRules() {
        return vedioRules;
    }

    public double getMaxCashout() {
        return maxCashout;
    }

    public String getRemark() {
        return remark;
    }

    public static class CashOutMoneyArrBean {
        private double money;
        /**
         * Whether an amount can be cashed out comes from the server for each amount; nothing here
         * derives it from coin or money.
         */
        private boolean isCanCashOut;
        private String remark;
        /**
         * Video number tied to this one amount, an int that defaults to 0.
         */
        private int vedio;

        public double getMoney() {
            return money;
        }

        public boolean isCanCashOut() {
            return isCanCashOut;
        }

        public String getRemark() {
            return remark;
        }

        public int getVedio() {
            return vedio;
        }
    }

    /**
     * Flat int weights per network. UserTaskMsgBean.VedioRulesBean holds a RuleBean for the same
     * networks, and its coral field is spelled CORAL_VIDEO, while here it is CORAL_VEDIO, so the
     * two classes read different keys.
     */
    public static class VedioRules {
        private int CSJ_VEDIO;
        private int YLH_VEDIO;
        private int SDHZ_VEDIO;
        private int FL_VEDIO;
        private int CORAL_VEDIO;
        private int CSJFULL_VEDIO;
        private int KS_VEDIO;

        public int getCSJ_VEDIO() {
            return CSJ_VEDIO;
        }

        public int getYLH_VEDIO() {
            return YLH_VEDIO;
        }

        public int getSDHZ_VEDIO() {
            return SDHZ_VEDIO;
        }

        public int getFL_VEDIO() {
            return FL_VEDIO;
        }

        public int getCORAL_VEDIO() {
            return CORAL_VEDIO;
        }

        public int getCSJFULL_VEDIO() {
            return CSJFULL_VEDIO;
        }

        public int getKS_VEDIO() {
            return KS_VEDIO;
        }
    }
}
