package lib.common.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shows a coin count: as it is below ten thousand, above that in units of ten thousand ("w").
 */
public class NumberFormatUtil {

    public static String format(String number) {
        try {
            BigDecimal value = new BigDecimal(number.trim());
            if (value.compareTo(BigDecimal.valueOf(10000)) < 0) {
                return value.stripTrailingZeros().toPlainString();
            }
            return value.divide(BigDecimal.valueOf(10000), 2, RoundingMode.DOWN).toPlainString() + "w";
        } catch (Exception e) {
            return number;
        }
    }
}
