/*
 * Holds the home hall answer in one bean: share reward, ip and channel, a flagged risk app, rules
 * for reward video and feed ads, an ad code key, whether ad clicks are reported, user coin
 * figures, offline income and the blessing block. Each group is a nested object with getters only.
 * Any group can be null when its key is absent. VedioRulesBean wraps each video network in a
 * RuleBean with a rate and a remaining count.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * Home hall data (api/getHallBaseMsg): ad weights and quotas, risk apps, rewards waiting for the user.
 */
public class UserTaskMsgBean {

    private ShareNewsBean shareNews;
    /**
     * Ip address as plain text.
     */
    private String ip;
    /**
     * One app name and package pair, not a list.
     */
    private UserRiskAppsBean userRiskApps;
    /**
     * Rate and remaining count per video network; see VedioRulesBean.
     */
    private VedioRulesBean vedioRules;
    private FlowAdRulesBean flowAdRules;
    private String channel;
    private AdcodeBean adcode;
    /**
     * An is-prefixed boolean read by isNeedReportClickAdEvent(); false when absent.
     */
    private boolean isNeedReportClickAdEvent;
    private UserMsgBean userMsg;
    private OfflineBean offlineBean;
    /**
     * The same nested type that MainVideoMsgBean uses, so changes here affect both answers.
     */
    private BlessingBigMsgBean blessingBigMsgBean;

    public ShareNewsBean getShareNews() {
        return shareNews;
    }

    public String getIp() {
        return ip;
    }

    public UserRiskAppsBean getUserRiskApps() {
        return userRiskApps;
    }

    public VedioRulesBean getVedioRules() {
        return vedioRules;
    }

    public FlowAdRulesBean getFlowAdRules() {
        return flowAdRules;
    }

    public String getChannel() {
        return channel;
    }

    public AdcodeBean getAdcode() {
        return adcode;
    }

    public boolean isNeedReportClickAdEvent() {
        return isNeedReportClickAdEvent;
    }

    public UserMsgBean getUserMsg() {
        return userMsg;
    }

    public OfflineBean getOfflineBean() {
        return offlineBean;
    }

    public BlessingBigMsgBean getBlessingBigMsgBean() {
        return blessingBigMsgBean;
    }

    public static class ShareNewsBean {
        private int readCoin;

        public int getReadCoin() {
            return readCoin;
        }
    }

    public static class UserRiskAppsBean {
        private String userRiskAppName;
        private String userRiskAppPkg;

        public String getUserRiskAppName() {
            return userRiskAppName;
        }

        public String getUserRiskAppPkg() {
            return userRiskAppPkg;
        }
    }

    /**
     * Seven per-network rules and one flag; a missing network leaves its RuleBean null, so callers
     * check before calling getRate.
     */
    public static class VedioRulesBean {
        private RuleBean CSJ_VEDIO;
        private RuleBean YLH_VEDIO;
        private RuleBean SDHZ_VEDIO;
        private RuleBean FL_VEDIO;
        /**
         * Spelled VIDEO here, unlike its VEDIO neighbours and DrawcashBean's CORAL_VEDIO; its
         * getter is getCorAl_VIDEO.
         */
        private RuleBean CORAL_VIDEO;
        private RuleBean CSJFULL_VEDIO;
        private RuleBean KS_VEDIO;
        /**
         * Boolean read by isFlVideoFlag(); false when absent.
         */
        private boolean isFlVideoFlag;

        public RuleBean getCSJ_VEDIO() {
            return CSJ_VEDIO;
        }

        public RuleBean getYLH_VEDIO() {
            return YLH_VEDIO;
        }

        public RuleBean getSDHZ_VEDIO() {
            return SDHZ_VEDIO;
        }

        public RuleBean getFL_VEDIO() {
            return FL_VEDIO;
        }

        public RuleBean getCorAl_VIDEO() {
            return CORAL_VIDEO;
        }

        public RuleBean getCSJFULL_VEDIO() {
            return CSJFULL_VEDIO;
        }

        public RuleBean getKS_VEDIO() {
            return KS_VEDIO;
        }

        public boolean isFlVideoFlag() {
            return isFlVideoFlag;
        }
    }

    /**
     * Pairs an int rate with an int remaining count; both default to 0.
     */
    public static class RuleBean {
        private int rate;
        private int surplus;

        public int getRate() {
            return rate;
        }

        public int getSurplus() {
            return surplus;
        }
    }

    /**
     * Holds a single key string.
     */
    public static class AdcodeBean {
        private String key;

        public String getKey() {
            return key;
        }
    }

    public static class UserMsgBean {
        /**
         * Two coin figures, each defaulting to 0.
         */
        private int firstGiveCoin;
        private int showCoin;

        public int getFirstGiveCoin() {
            return firstGiveCoin;
        }

        public int getShowCoin() {
            return showCoin;
        }
    }

    public static class OfflineBean {
        /**
         * Offline income as an int number of coins.
         */
        private int offlineIncome;

        public int getOfflineIncome() {
            return offlineIncome;
        }
    }

    public static class BlessingBigMsgBean {
        /**
         * Remaining count and coin amounts as ints.
         */
        private int surplusCount;
        private int coin;
        private int doubleCoin;
        /**
         * A long, unlike the int fields beside it; its name suggests seconds, though this class
         * does not enforce that.
         */
        private long surplusSeconds;

        public int getSurplusCount() {
            return surplusCount;
        }

        public int getCoin() {
            return coin;
        }

        public int getDoubleCoin() {
            return doubleCoin;
        }

        public long getSurplusSeconds() {
            return surplusSeconds;
        }
    }
}
