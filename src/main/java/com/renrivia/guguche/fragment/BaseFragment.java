/*
 * Gives fragments shared helpers: a loading overlay, a network check and a receiver for network
 * broadcasts. The overlay is inflated once, placed centered over the host activity's content, and
 * hidden by a Handler message if DismissProgressbar is not called within POSTDELAY_TIME. Both the
 * handler and the receiver are created in onCreate, so subclasses must call super.onCreate before
 * showing the overlay. onDestroy hides the overlay and unregisters the receiver.
 */
package com.renrivia.guguche.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.utils.NetUtil;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    public View mProgressBarView;
    private MyBroadCastReceiver myBroadCastReceiver;
    private long system_time_flag;
    private ImageView progress_loading;
    public static final int MESSAGE_WHAT_TIMMING_CANCEL = 1;
    /**
     * Public, static and not final: it holds 30 * 1000 = 30000 ms, and changing it affects every
     * fragment the next time an overlay is shown.
     */
    public static int POSTDELAY_TIME = 30 * 1000;
    public ProgressBarCancelHanlder myHanlder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler constructor binds to the looper of the calling thread, which for
        // onCreate is the main thread, so the timeout runs on the UI thread.
        myHanlder = new ProgressBarCancelHanlder();
        initReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 进度条
     */
    public void CreatProgressbar() {
        // The first call inflates the view, adds it to the activity and schedules the timeout.
        // Later calls schedule a timeout only when the view is going from GONE to visible, so
        // calling this while it is already showing does not add more timers.
        if (mProgressBarView == null) {
            mProgressBarView = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar_custom, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            getActivity().addContentView(mProgressBarView, params);
            mProgressBarView.setVisibility(View.VISIBLE);
            // If nothing calls DismissProgressbar within 30 s, the handler shows a timeout toast
            // and hides the overlay.
            myHanlder.sendEmptyMessageDelayed(MESSAGE_WHAT_TIMMING_CANCEL, POSTDELAY_TIME);
        } else if (mProgressBarView.getVisibility() == View.GONE) {
            mProgressBarView.setVisibility(View.VISIBLE);
            myHanlder.sendEmptyMessageDelayed(MESSAGE_WHAT_TIMMING_CANCEL, POSTDELAY_TIME);
        }
    }

    /**
     * 取消进度条
     */
    public void DismissProgressbar() {
        // Does nothing if the overlay was never created or is already hidden. Otherwise it removes
        // the pending timeout, so the next time the overlay is shown a fresh 30 s wait starts.
        if (mProgressBarView != null && mProgressBarView.getVisibility() == View.VISIBLE) {
            mProgressBarView.setVisibility(View.GONE);
            if (myHanlder.hasMessages(MESSAGE_WHAT_TIMMING_CANCEL)) {
                myHanlder.removeMessages(MESSAGE_WHAT_TIMMING_CANCEL);
            }
        }
    }

    public class ProgressBarCancelHanlder extends Handler {

        public ProgressBarCancelHanlder() {

        }

        /**
         * Package-private, so code in this package can bind the handler to a looper other than the
         * current thread's.
         */
        ProgressBarCancelHanlder(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_TIMMING_CANCEL:
                    // Shows the toast first and then hides the overlay. By the time this runs, the
                    // message being handled is no longer queued, so DismissProgressbar finds
                    // nothing to remove.
                    Toast.makeText(getActivity(), getString(R.string.connect_timeout), Toast.LENGTH_LONG).show();
                    DismissProgressbar();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }


    public void initReceiver() {

        myBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Each action is a base name joined to a fixed suffix, so a sender must broadcast exactly
        // the same joined string for the filter to match.
        intentFilter.addAction("AT_NET_DISSCONNECT" + "com.renrivia.testdemo");
        intentFilter.addAction("AT_NET_CONNECTED" + "com.renrivia.testdemo");
        getActivity().registerReceiver(myBroadCastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout as well, so the handler will not toast for a fragment that
        // has already been destroyed.
        DismissProgressbar();
        if (myBroadCastReceiver != null)
            getActivity().unregisterReceiver(myBroadCastReceiver);
    }

    /**
     * Returns true only when NetUtil reports a network. Otherwise it shows a short toast and
     * returns false, so callers can just return when the result is false.
     */
    public boolean isNetConnected() {
        boolean isConnected = false;
        if (NetUtil.checkNet(getActivity()))
            isConnected = true;
        else
            Toast.makeText(getActivity(), "当前网络不可用，请连接网络", Toast.LENGTH_SHORT).show();
        return isConnected;
    }

    public class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Only the disconnect action shows a message; the connected action changes nothing
            // here.
            if (intentAction.equals("AT_NET_DISSCONNECT" + "com.renrivia.testdemo")) {
                Toast.makeText(getActivity(), "当前网络不可用，请连接网络", Toast.LENGTH_SHORT).show();
            } else if (intentAction.equals("AT_NET_CONNECTED" + "com.renrivia.testdemo")) {

            }
        }
    }
}
