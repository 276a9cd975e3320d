/*
 * Watches connectivity changes while the service runs and rebroadcasts them as app-level connect
 * and disconnect actions. onCreate starts a thread on the empty run method and registers
 * MyBroadCastReceiver for CONNECTIVITY_ACTION, and onDestroy unregisters it. The receiver reduces
 * each system broadcast to a single connected flag. It sends an event only when that flag differs
 * from its previous value, which it keeps in oldNetWorkFlag between calls.
 */
package com.renrivia.guguche.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * 客户端主要服务
 */
public class MainService extends Service implements Runnable {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that registerReceiver
     * added.
     */
    private MyBroadCastReceiver receiver;

    /**
     * Static, so it is shared by every instance of the service; onCreate resets it to false.
     */
    public static boolean showNetErrDialog = false;
    /**
     * 用于比较先前的网络状态
     */
    public boolean oldNetWorkFlag = false;
    /**
     * 用于记录新的网络状态
     */
    public boolean newNetWorkFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        showNetErrDialog = false;
        Thread thread = new Thread(this, "MainService_Thread");
        thread.start();

        registerReceiver();
        Log.e("tag", "注册广播");

    }

    private void registerReceiver() {
        /*获取广播对象*/
        receiver = new MyBroadCastReceiver();
        /*创建意图过滤器*/
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        /*注册广播*/
        registerReceiver(receiver, filter);
    }

    @Override
    public void run() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /*销毁时注销广播*/
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 自定义广播接收器
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /*获取广播的Action*/
            String action = intent.getAction();

            Log.e("tag", action);

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    /*获取连接管理对象、网络信息对象*/

                ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo net = conn.getActiveNetworkInfo();

                if (net != null) {

                    // Counted as connected only when an active network exists and is both
                    // connected and available; no active network (null) or any other state sets
                    // the flag false.
                    if (net.isConnected() && net.isAvailable()) {

                        newNetWorkFlag = true;
                    } else {

                        newNetWorkFlag = false;
                    }

                } else {

                    newNetWorkFlag = false;
                }

                Intent intentNetAction = new Intent();

                // Because oldNetWorkFlag starts false, the first broadcast that finds a connected
                // network sends AT_NET_CONNECTED, while two broadcasts in a row with the same
                // state send nothing.
                if (oldNetWorkFlag == true && newNetWorkFlag == false) {

                    intentNetAction.putExtra("ACTION", BroadcastActions.AT_NET_DISSCONNECT);
                    intentNetAction.setAction(BroadcastActions.AT_NET_DISSCONNECT);
                    intentNetAction.putExtra("DATA", "");
                    MainService.this.sendBroadcast(intentNetAction);

                } else if (oldNetWorkFlag == false && newNetWorkFlag == true) {

                    intentNetAction.putExtra("ACTION", BroadcastActions.AT_NET_CONNECTED);
                    intentNetAction.setAction(BroadcastActions.AT_NET_CONNECTED);
                    intentNetAction.putExtra("DATA", "");
                    MainService.this.sendBroadcast(intentNetAction);
                }

                // Must run after the comparison above, otherwise every state would look unchanged
                // and no event would ever be sent.
                oldNetWorkFlag = newNetWorkFlag;
            }
        }
    }


}
