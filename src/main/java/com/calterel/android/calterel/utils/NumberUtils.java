/*
 * Rounds half-up to one decimal through Float.toString, so the printed digits are rounded rather
 * than the binary value: 2.35f gives 2.4.
 */
package com.calterel.android.calterel.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils
{
    public static float roundToOneDecimal(float number)
    {
        BigDecimal bd = new BigDecimal(Float.toString(number));
        bd = bd.setScale(1, RoundingMode.HALF_UP);
        return bd.floatValue();
    }
}
