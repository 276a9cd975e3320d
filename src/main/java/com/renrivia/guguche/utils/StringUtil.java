/*
 * Static format checks for phone numbers, email addresses and Chinese ID numbers.
 */
package com.renrivia.guguche.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class StringUtil {

    /**
     * 手机号：1开头，第二位3-9，共11位数字
     */
    public static boolean isPhone(String phone) {
        // matches needs the whole string to match, e.g. "13812345678" passes, while "12812345678"
        // and a 12-digit number fail.
        return phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String email) {
        return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 身份证号校验（15位或18位）。有效时返回""，否则返回错误信息。
     * An 18-digit number must carry the ISO 7064 MOD 11-2 check character as its last character.
     */
    public static String IDCardValidate(String idCard) {
        // Surrounding spaces are dropped and a lower-case x check character is accepted.
        String id = idCard.trim().toUpperCase();
        String birthday;
        if (id.matches("\\d{15}")) {
            // 15-digit numbers carry a two-digit year, assumed to be in the 1900s: digits "800101"
            // give "19800101".
            birthday = "19" + id.substring(6, 12);
        } else if (id.matches("\\d{17}[\\dX]")) {
            birthday = id.substring(6, 14);
        } else {
            return "身份证号码长度应为15位或18位，且除18位的末位外都为数字";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as "19800230" instead of rolling them over into March.
        format.setLenient(false);
        try {
            // A birth date later than the present moment is also rejected.
            if (format.parse(birthday).getTime() > System.currentTimeMillis()) {
                return "身份证生日无效";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        if (id.length() == 18) {
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Each of the first 17 digits is weighted by its position; 15-digit numbers skip
                // this check.
                sum += (id.charAt(i) - '0') * weights[i];
            }
            // The remainder picks the expected character, e.g. sum % 11 = 2 expects 'X' and sum %
            // 11 = 0 expects '1'.
            if (id.charAt(17) != "10X98765432".charAt(sum % 11)) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}
