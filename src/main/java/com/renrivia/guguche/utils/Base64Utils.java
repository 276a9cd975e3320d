/*
 * Encodes bytes as standard Base64 on a single line.
 */
package com.renrivia.guguche.utils;

import android.util.Base64;

public class Base64Utils {

    /**
     * 标准Base64编码，不换行
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
