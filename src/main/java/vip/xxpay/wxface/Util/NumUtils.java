package vip.xxpay.wxface.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money text: two decimals, half-up, plain digits with a dot whatever the locale.
 */
public class NumUtils {

    public static String format5(double num) {
        return new BigDecimal(Double.toString(num)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
