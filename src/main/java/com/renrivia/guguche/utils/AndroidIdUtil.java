/*
 * Reads the device's ANDROID_ID from secure settings through the given context's content resolver.
 */
package com.renrivia.guguche.utils;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtil {

    /**
     * 设备的ANDROID_ID，作为设备标识发送给服务器
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
