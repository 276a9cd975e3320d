/*
 * Acts as the splash screen: on create it starts two background services, stores the screen size
 * on the application object, and sets up push, analytics and the journey SDK. When a static login
 * flag is set, it also uploads stored estimate records and requests daily journey data. A
 * one-second fade-in on the background layout drives navigation: when the fade ends, version info
 * is read, the main screen opens and this screen finishes. Daily journey results come back through
 * a listener and are passed by message code to a Handler, whose success case posts the list to the
 * server.
 */
package com.renrivia.guguche.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.base.BaseApplication;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.service.MainService;
import com.renrivia.guguche.utils.AndroidIdUtil;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.NetUtil;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.mcxiaoke.packer.helper.PackerNg;
import com.evvirix.journey.HandleJourneyService;
import com.evvirix.journey.http.bean.JourneyDailyModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.DailyJourneyListener;
import com.evvirix.journey.utils.JourneyConfig;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Kept as a field so the end listener can drop it; it and loading_bg_layout are set to null
     * once the fade finishes.
     */
    private AlphaAnimation alpAnimation;

    private RelativeLayout loading_bg_layout;

    private ProgressBar progressBar;

    private BaseApplication myAp;

    private String versionName;

    private int versionCode;

    /**
     * Message codes shared between the journey listener, which tags each result, and the handler,
     * which switches on them.
     */
    private final int GET_DAILY_DATA_SUCCESS = 100;

    private final int GET_DAILY_DATA_FAILED = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //启动后台服务
        Intent serviceIntent = new Intent();
        // Both services start before any view is built, so they keep running after this screen
        // finishes at the end of the fade.
        serviceIntent.setClass(this, MainService.class);
        startService(serviceIntent);

        //启动行程处理服务
        Intent handleJourneyintent = new Intent(this, HandleJourneyService.class);
        startService(handleJourneyintent);

        // Must come first because requestWindowFeature only works before setContentView, and the
        // fade it sets up is what later triggers navigation.
        initView();

        // Must be assigned before initDeviceInfo, which writes the screen size into it.
        myAp = (BaseApplication) getApplication();

        initDeviceInfo();
        //设置服务器类型
        AppConfig.initServerType(1);
        //极光推送初始化
        JPushInterface.init(getApplicationContext());
        // The push alias is bound only when a stored phone number exists, is non-empty, and the
        // stored login flag is true; the flag defaults to false.
        String cellPhone = SharedPrefsUtils.getStringPreference(LoadingActivity.this, "cellphone");
        boolean is_login = SharedPrefsUtils.getBooleanPreference(LoadingActivity.this, "is_login",false);

        if(cellPhone != null && !cellPhone.isEmpty() && is_login){
            // The alias is the phone number and no tags are given, so pushes can target this user
            // by number.
            JPushInterface.setAliasAndTags(getApplicationContext(), cellPhone , null, null);
        }

        //评价系统初始化
        initPingjiaXitong();

        //友盟统计集成
        String channel = PackerNg.getChannel(getApplicationContext());
        // The channel is read from the installed package and passed to analytics so statistics are
        // split by distribution channel.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(getApplicationContext(),"YOUR_UMENG_APP_KEY",channel);
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.enableEncrypt(true);

         // Does nothing unless MyInfoFragment2.is_login is true.
         uploadAppData(); //评价数据上传
    }

    private void initView() {
        //去掉标题栏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉状态栏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //此处将启动界面设置到布局界面中去
        setContentView(R.layout.activity_loading);

        loading_bg_layout = (RelativeLayout) findViewById(R.id.loading_bg_layout);

        // Fades from 0.01 to full opacity over 1000 ms; fillAfter false returns the layout to its
        // own alpha afterwards.
        alpAnimation = new AlphaAnimation(0.01f, 1.0f);

        alpAnimation.setDuration(1000);
        alpAnimation.setFillAfter(false);

        // setAnimation does not start the fade directly; it runs when the layout is first drawn.
        loading_bg_layout.setAnimation(alpAnimation);

        /*
        * 启动动画监听事件
        */
        alpAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Navigation is tied to this callback, so the main screen opens about one second after
            // the first draw.
            public void onAnimationEnd(Animation animation) {

                alpAnimation = null;
                loading_bg_layout = null;

                initWelcomPayger();
            }
        });

    }

    //初始化版本及欢迎页
    private void initWelcomPayger() {

        //获取当前版本号
        PackageManager packageManager = this.getPackageManager();

        PackageInfo packInfo;
        // If the lookup fails, versionName stays null, versionCode stays 0, and navigation still
        // goes ahead.
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String fRun = "0";
        SharedPreferences sp = getSharedPreferences("APP_TAG", MODE_PRIVATE);
        fRun = sp.getString("FIRST", "0");

        Intent intent = new Intent();
        // Always goes to MainActivity; finish removes the splash from the back stack so Back does
        // not return here.
        intent.setClass(LoadingActivity.this, MainActivity.class);
        startActivity(intent); //运行主界面
        finish();
    }

    /**
     * Stores pixel sizes on the application for other screens, e.g. a 1080 by 1920 display stores
     * width 1080 and height 1920.
     */
    public  void initDeviceInfo() {
        Display display = getWindowManager().getDefaultDisplay();

        //create a DisplayMetrics object
        DisplayMetrics dm = new DisplayMetrics();

        //populate the object to get various metrics attributes:
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        myAp.setScreenHeight(dm.heightPixels);
        myAp.setScreenWidth(dm.widthPixels);
    }


    private void initPingjiaXitong()
    {
        JourneyConfig.isLogEnnable = true;
        JourneyConfig.isForeground = false;
        JourneyConfig.ConfigNotificationSmallIcon = R.drawable.icon_luncher;
        // Auto mode is on unless the stored switch state is exactly "off"; a missing preference
        // returns null, which does not equal "off", so it also counts as on.
        JourneyConfig.isAutoMode = !"off".equals(SharedPrefsUtils.getStringPreference(this, "journey_switch_state"));

        JourneyManager jm = JourneyManager.getInstance();
        jm.setContext(getApplicationContext());
        jm.setSecretKey("YOUR_JOURNEY_SECRET_KEY");
        jm.setChannelId("YOUR_JOURNEY_CHANNEL_ID");

        //使用手机IMEI号作为用户唯一标识
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony device id is given to the journey manager as the user id.
        String user_id = tm.getDeviceId();
        jm.setUserId(user_id);

        Log.e("tag",AndroidIdUtil.getAndroidId(this)+"============");


    }


    /**
     * 批量上传评价历史数据
     */
    private void uploadAppData(){
        // Login state and credentials come from static fields on MyInfoFragment2, so they must
        // already be filled in when this runs.
        if(MyInfoFragment2.is_login){
            // Every stored Estimate row is loaded and sent as one JSON array in the data
            // parameter.
            List<Estimate> EstimateList= DataSupport.findAll(Estimate.class);
            OkHttpUtils
                    .post()
                    .url(AppConfig.APP_HTTP_URL_EVALUAHISTORY)
                    .addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd,
                            MyInfoFragment2.customkey))
                    .addParams("customcode",MyInfoFragment2.customkey)
                    .addParams("data",JSON.toJSONString(EstimateList))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if(code == 200){
                                    // Local rows are deleted only on code 200; an error, another
                                    // code or a non-JSON body keeps them for the upload on the
                                    // next launch.
                                    DataSupport.deleteAll(Estimate.class);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

            //行程数据上传
            uploadJourneyHistory();

        }
    }





    private void uploadJourneyHistory()
    {
        JourneyManager journeyManager = JourneyManager.getInstance();

        //日志
        journeyManager.setDailyJourneyListener(new DailyJourneyListener() {
            @Override
            public void onGetDailyJourneySuccess(List<JourneyDailyModel> list) {
                Message msg = Message.obtain();
                msg.obj = list;
                msg.what = GET_DAILY_DATA_SUCCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onGetDailyJourneyFailed(String error) {
                Message msg = Message.obtain();
                msg.obj = error;
                msg.what = GET_DAILY_DATA_FAILED;
                handler.sendMessage(msg);
            }
        });
        //日志获取
        journeyManager.getDailyJourney();


    }




    /**
     * Built while the activity is being constructed, so it binds to that thread's looper; only
     * GET_DAILY_DATA_SUCCESS has a case, and other codes fall through the switch.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DAILY_DATA_SUCCESS:
                    // The cast relies on the listener putting a List<JourneyDailyModel> in obj for
                    // this code.
                    List<JourneyDailyModel> listData = (List<JourneyDailyModel>)msg.obj;
                    //上传到服务器
                    excuteUploadHisotoryJourney(listData);

                    break;
            }

        }
    };



    //执行上传历史的行程评分数据
    private void excuteUploadHisotoryJourney(List<JourneyDailyModel> listData)
    {
        // Sends the member id as text through concatenation (id 42 becomes "42"), the Android id,
        // and the daily list as JSON.
        String url = AppConfig.APP_HTTP_URL_PINGJIA_UPLOAD_JOURNEY_HISTORY;
        OkHttpUtils
                .post()
                .url(url)
                .addParams("memberid", ""+MyInfoFragment2.id)
                .addParams("unicphone", AndroidIdUtil.getAndroidId(this))
                .addParams("data", JSON.toJSONString(listData))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The response code is read but not acted on; a body that is not JSON
                            // is caught and printed, and no local data changes either way.
                            json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    /**
     * 检查网络可用性
     *
     * @return boolean
     */
    public boolean isNetConnected() {
        // Returns the result of NetUtil.checkNet and shows a short toast when it is false.
        boolean isConn = false;
        if (NetUtil.checkNet(this)) {
            isConn = true;
        } else {
            Toast.makeText(this, "当前网络不可用，请连接网络", Toast.LENGTH_SHORT).show();
        }
        return isConn;
    }
}
