/*
 * Base for ad managers: builds the parameter map used for reward reports and offers an empty
 * release hook that subclasses override.
 */
package com.zalvebex.youyou.ad.video.base

open class AdParamsBuilder {

    /**
     * Always puts carrierType, adtype "VEDIO" and adsource, then at most one extra key chosen by
     * carrierType; e.g. CHALLENGE_VEDIO with coin 50 adds coin=50, while DRAWCASH adds nothing.
     */
    fun buildParams(carrierType: String, adsource: String, turntableKey: String?, coin: Int): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            put("carrierType", carrierType)
            put("adtype", "VEDIO")
            put("adsource", adsource)

            when (carrierType) {
                "OFFLINE_DOUBLE" -> {
                    put("offline_income", coin)
                }
                "CHALLENGE_CARD",
                "CHALLENGE_TURN" -> {
                    // A null turntableKey is stored as an empty string, since the map only takes
                    // non-null values.
                    put("turntableKey", turntableKey ?: "")
                }
                "CHALLENGE_VEDIO" -> {
                    put("coin", coin)
                }
                "HOMEWATER" -> {
                    put("waterCoin", coin)
                }
            }
        }
    }

    open fun release() {
    }
}
