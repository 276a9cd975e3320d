/*
 * Turns Chinese text into continuous toneless lower-case pinyin, one character at a time, with
 * pinyin4j doing the lookup for each character.
 */
package com.renrivia.guguche.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

    /**
     * 汉字转全拼（小写、无声调），如"北京市"得"beijingshi"，ü写作v。A character with several readings
     * takes the first; other characters are kept as they are.
     */
    public static String getPingYin(String input) {
        // The format is built on every call: lower case, no tone marks, and ü written as v.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        try {
            for (char c : input.toCharArray()) {
                // pinyin4j returns null for a character that is not a Chinese character, so
                // letters, digits and punctuation go to the else branch.
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyins != null && pinyins.length > 0) {
                    sb.append(pinyins[0]);
                } else {
                    // A non-Chinese character is copied as it is, e.g. "A1北" gives "A1bei".
                    sb.append(c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The catch sits outside the loop, so on this exception the text built up to that
            // point is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
