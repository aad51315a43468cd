package com.zalvebex.youyou.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Coins to money (10000 coins are one yuan) and large counts to the 万 form.
 */
public class CoinConverter {

    public static String toYuan(int coin) {
        return BigDecimal.valueOf(coin).divide(BigDecimal.valueOf(10000), 2, RoundingMode.DOWN).toPlainString();
    }

    /**
     * A count of ten thousand or more as "1.2万" (two decimals when twoDecimals); smaller counts
     * and text that is not a number are returned as they are.
     */
    public static String format(String count, boolean twoDecimals) {
        try {
            BigDecimal value = new BigDecimal(count.trim());
            if (value.compareTo(BigDecimal.valueOf(10000)) < 0) {
                return count;
            }
            return value.divide(BigDecimal.valueOf(10000), twoDecimals ? 2 : 1, RoundingMode.DOWN)
                    .stripTrailingZeros().toPlainString() + "万";
        } catch (Exception e) {
            return count;
        }
    }
}
