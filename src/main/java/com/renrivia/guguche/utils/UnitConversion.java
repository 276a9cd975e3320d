package com.renrivia.guguche.utils;

import java.math.BigDecimal;

/**
 * Converts decimal degrees to a string with 度, 分 and 秒 markers and parses such strings back.
 * Parsing rounds to five decimals and returns -1000 when any marker is missing.
 */
public class UnitConversion {
    /**
     * 将十进制度数变为度分秒形式
     *
     * @param d 输入：double 格式数据
     * @return 输出：字符串形式
     */
    public static String trandu2m(double d) {
        String s;
        try {
            // Plain string form has no exponent, so a decimal point is always present; for example
            // 30.5 gives dt 30.
            String str = BigDecimal.valueOf(d).toPlainString();

            // 取得小数点的位置
            int p = str.indexOf(".");

            // 取得小数点前的数字，也就是度
            int dt = Integer.parseInt(str.substring(0, p));

            // 取得小数后面的字符串乘以60，可得到分，但不是最终结果，因为结果可能是小数，所以后在还要给它乘以60
            double M = (d - dt) * 60;

            // 取得分的整数部分
            int m = (int) M;

            // Keeps only the fractional minutes; for 30.5 this is 0, giving "30度30分0秒".
            d = M - m;

            // 取得小数点的后面的字符串乘以60，就可得到秒
            int se = (int) ((d * 60));
            d = d * 60;

            // 秒的小数部分接近1时进位
            double det = Math.abs((d - se) * 60 - 60);
            double deta = 0.001;
            if (det < deta) {
                se += 1;
            }

            // Carries 60 seconds into minutes and 60 minutes into degrees.
            if (se == 60) {
                se = 0;
                m = m + 1;
            }
            if (m == 60) {
                m = 0;
                dt = dt + 1;
            }

            s = dt + "度" + m + "分" + se + "秒";
        } catch (Exception e) {
            // Any failure returns the exception message in place of a degree string.
            s = e.getMessage();
        }
        return s;
    }

    public static double tranm2du(String s) {
        if (s.contains("度") && s.contains("分") && s.contains("秒")) {
            int p1 = s.indexOf("度");
            int p2 = s.indexOf("分");
            int p3 = s.indexOf("秒");
            // Non-numeric parts throw NumberFormatException, which is not caught here.
            double dt = Integer.parseInt(s.substring(0, p1));
            double m = Integer.parseInt(s.substring(p1 + 1, p2));
            String sstr = s.substring(p2 + 1, p3);
            double se = 0;
            if (sstr.contains(".")) {
                int p4 = sstr.indexOf(".");
                se = Integer.parseInt(sstr.substring(0, p4));
                double se0 = Double.parseDouble(sstr.substring(p4));
                // The fraction rounds half up: "10.45" stays 10, while "10.5" and "10.50" give 11.
                if (se0 >= 0.5) {
                    se += 1;
                }
            } else {
                se = Integer.parseInt(sstr);
            }

            // For "30度30分0秒": se 0, m becomes 0.5, dt 30.5.
            se = se / 60;
            m = (m + se) / 60;
            dt += m;
            BigDecimal bg = new BigDecimal(dt);
            return bg.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            return -1000;
        }

    }
}
