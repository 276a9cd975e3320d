/*
 * Base class for the app's screens, providing toolbar setup, a timed progress overlay, permission
 * requests, a network-status receiver and handling of JSON replies. onCreate registers the
 * activity with AppManager, creates the timeout handler and registers the receiver; onDestroy
 * hides the overlay and unregisters the receiver, so subclasses must call super in both.
 * creatProgressBar shows the overlay and queues a 30-second timeout message. dismissProgressbar
 * hides it and removes that message, and if the timeout fires first the handler toasts and hides
 * it. onResume and onPause forward to the Umeng MobclickAgent.
 */
package com.renrivia.guguche.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.utils.AppManager;
import com.renrivia.guguche.utils.NetUtil;
import com.renrivia.guguche.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity基类
 */

public class BaseActivity extends AppCompatActivity{


    private ProgressBarCancelHanlder myHanlder;
    public View mProgressBarView;
    /**
     * Delay in milliseconds: 30*1000 gives 30 seconds before the overlay is hidden as timed out.
     */
    public static int POSTDELAY_TIME=30*1000;//进度条倒计时时间
    public static final int MESSAGE_WHAT_TIMMING_CANCEL=1;
    private Display display;
    /**
     * Request codes that onRequestPermissionsResult uses to choose the denial message.
     */
    public static final int REQUEST_PERMISSION_STORAGE=1;
    public static final int REQUEST_PERMISSION_CAMERA=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Created on the main thread in onCreate, so timeout messages are handled on the UI thread
        // and may touch views.
        myHanlder=new ProgressBarCancelHanlder();
        WindowManager wm = this.getWindowManager();
        display = wm.getDefaultDisplay();
        initReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 检查权限
     * @param permission
     * @return
     */
    public boolean checkPermission(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 初始化ToolBar
     */
    public  void initToolBar(String title, Boolean backUpButtonEnabled) {

        // Looks up views in the current content view, so call it after setContentView; a layout
        // without R.id.toolbar is left alone.
        View view=findViewById(R.id.toolbar);
        TextView toolbarTitle= (TextView) findViewById(R.id.toolbar_title_tv);
        if (view!=null){
            Toolbar toolbar= (Toolbar) view;
            // The built-in title is blanked so only toolbar_title_tv shows the text.
            toolbar.setTitle("");
            toolbarTitle.setText(title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(backUpButtonEnabled);
            // The navigation arrow simply finishes the activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * 开启进度条
     */
    public void creatProgressBar() {
        // Inflated once per activity and added over the content; later calls only re-show it if it
        // is hidden.
        if (mProgressBarView==null){
            mProgressBarView= LayoutInflater.from(this).inflate(R.layout.progressbar_custom,null);
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity=Gravity.CENTER;
            addContentView(mProgressBarView,layoutParams);
            mProgressBarView.setVisibility(View.VISIBLE);
            myHanlder.sendEmptyMessageDelayed(MESSAGE_WHAT_TIMMING_CANCEL,POSTDELAY_TIME);
        }else {
            // If the overlay is already visible nothing happens and no second timeout is queued,
            // so one timeout covers overlapping requests.
            if (mProgressBarView.getVisibility()==View.GONE){
                mProgressBarView.setVisibility(View.VISIBLE);
                myHanlder.sendEmptyMessageDelayed(MESSAGE_WHAT_TIMMING_CANCEL,POSTDELAY_TIME);
            }
        }
    }

    /**
     * 关闭进度条
     */
    public void dismissProgressbar() {
        // The pending timeout is removed only while the overlay is visible, which is the only time
        // one is queued.
        if (mProgressBarView!=null&&mProgressBarView.getVisibility()==View.VISIBLE){
            mProgressBarView.setVisibility(View.GONE);
            if (myHanlder.hasMessages(MESSAGE_WHAT_TIMMING_CANCEL)){
                myHanlder.removeMessages(MESSAGE_WHAT_TIMMING_CANCEL);
            }
        }
    }
    //超时隐藏进度条
    public class ProgressBarCancelHanlder extends Handler {
        public ProgressBarCancelHanlder() {
        }

        public ProgressBarCancelHanlder(Looper loop) {
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_TIMMING_CANCEL:
                    ToastUtils.showToast(BaseActivity.this,BaseActivity.this.getString(R.string.connect_timeout));
                    dismissProgressbar();
                    break;
            }
            super.handleMessage(msg);
        }
    }
    //解析返回的json
    public int parseJson(String json) {
        // Stays 0 if the reply cannot be parsed or has no code, so callers can tell a failure from
        // a real code.
        int code=0;
        try {
            JSONObject jsonObject=new JSONObject(json);
            code = jsonObject.getInt("code");
            // If message is missing, the exception skips the toast and the dismissal, but the code
            // already read is still returned.
            String msg=jsonObject.getString("message");
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            dismissProgressbar();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any queued timeout so the handler does not toast after the screen is gone.
        dismissProgressbar();
        if (myBroadCastReceiver!=null){
            unregisterReceiver(myBroadCastReceiver);
        }
    }

    /**
     * 申请权限
     * @param permiss
     */
    public void check_Permission(String[] permiss) {
        boolean allGranted=true;
        // Below API 17 nothing is checked or requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            for (int i=0;i<permiss.length;i++){
                if (!checkPermission(permiss[i])) {
                    allGranted=false;
                }
            }
            if (!allGranted){
                // The whole array is requested together, granted entries included, under
                // REQUEST_PERMISSION_CAMERA, so the result goes to the camera branch below.
                ActivityCompat.requestPermissions(this, permiss,REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // Only the first result is checked; an empty array from an interrupted request shows
            // nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"权限被禁止，无法选择本地图片",Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == REQUEST_PERMISSION_CAMERA){
            if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"权限被禁止，无法打开相机",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void initReceiver() {
        myBroadCastReceiver=new MyBroadCastReceiver();
        IntentFilter filter=new IntentFilter();
        // Only these two actions reach onReceive, and the connected one is ignored there.
        filter.addAction("AT_NET_DISSCONNECTcom.renrivia.testdemo");
        filter.addAction("AT_NET_CONNECTEDcom.renrivia.testdemo");
        registerReceiver(myBroadCastReceiver,filter);
    }
    public class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals("AT_NET_DISSCONNECTcom.renrivia.testdemo")){
                Toast.makeText(BaseActivity.this, "当前网络不可用，请连接网络", Toast.LENGTH_SHORT).show();
            }else if (action.equals("AT_NET_CONNECTEDcom.renrivia.testdemo")){
            }
        }
    }
    private MyBroadCastReceiver myBroadCastReceiver;

    /**
     * 判断网络是否可用
     * @return 可用true,不可用false
     */
    public  boolean isNetConnected() {
        boolean flag=false;
        // Returns the answer from NetUtil.checkNet and toasts only when it is false, so callers
        // can simply return on false.
        if (NetUtil.checkNet(this)){
            flag=true;
        }else {
            Toast.makeText(this, "当前网络不可用，请连接网络", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
}
