/*
 * Number and timestamp formatting for display: grouped whole numbers, two-decimal amounts, and
 * dates from timestamps in seconds or milliseconds.
 */
package com.project.dlcat.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {
    /**
     * 千分位格式化
     */
    public static String formatInteger(double d) {
        // No fraction digits are kept, so values are rounded: 1234567.6 becomes 1,234,568.
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(d);
    }

    /**
     * 格式化到两位小数
     */
    public static String formatMoney(double d) {
        // Always two decimals with at least one integer digit: 0.5 gives 0.50, and 1234.5 gives
        // 1,234.50.
        DecimalFormat df = new DecimalFormat("###,##0.00");
        return df.format(d);
    }

    /**
     * 将时间戳转化为日期字符串
     */
    public static String formatDate(String pattern, long timestamp) {
        // A ten-digit value is read as seconds, so 1500000000 becomes 1500000000000 ms; values of
        // any other length are used as milliseconds.
        long mills = Long.valueOf(timestamp).toString().length() == 10 ? timestamp * 1000 : timestamp;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date(mills);
        return format.format(date);
    }
}
