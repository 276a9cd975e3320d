/*
 * Checks for an active connected network and, when asked, shows a dialog that can open the system
 * wireless settings.
 */
package com.renrivia.guguche.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetUtil {

    /**
     * 判断网络是否连接
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which then reads as
        // not connected.
        NetworkInfo net = conn.getActiveNetworkInfo();
        return net != null && net.isConnected();
    }

    /**
     * 网络不可用时提示，并可进入系统网络设置
     */
    public static void checkNetShowDialog(final Activity activity) {
        // Needs a live Activity to show; the negative button has no listener and only closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle("网络不可用")
                .setMessage("当前网络不可用，是否进行网络设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the wireless settings screen on top of the calling activity.
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
