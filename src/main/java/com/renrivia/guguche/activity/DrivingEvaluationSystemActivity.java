/*
 * Shows a driving-score screen: after laying out its views it asks the journey manager for the
 * user's total, latest and paged trip data. Each request's listener forwards its result or error
 * string as a Message to a Handler, which fills the text views or shows a toast. When the total
 * arrives and is not example data, the Handler starts the daily-history request, and
 * parseReturnData turns that history into up to seven scores, an integer average and a chart URL
 * loaded into the WebView. Example data instead shows fixed scores and keeps the three example
 * images visible. On every resume a stored switch value of "off" opens a dialog whose OK button
 * stores "on" and starts automatic journey recording.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.base.BaseApplication;
import com.renrivia.guguche.utils.DensityUtil;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.utils.WebViewTool;
import com.evvirix.journey.HandleJourneyService;
import com.evvirix.journey.http.bean.JourneyDailyModel;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.bean.JourneySumModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.DailyJourneyListener;
import com.evvirix.journey.http.listener.journeyListener.JourneyListByPageListener;
import com.evvirix.journey.http.listener.journeyListener.LatestJourneyListener;
import com.evvirix.journey.http.listener.journeyListener.SumJourneyListener;
import com.evvirix.journey.utils.JourneyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the history text and the settings image; the back
 * button gets a separate anonymous listener that finishes the activity.
 */
public class DrivingEvaluationSystemActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backup_btn_ll;
    private TextView history_tv;//历史行程
    private TextView time_tv;//历史总行程
    private TextView mileage_tv;
    private TextView overall_score_tv;
    private RelativeLayout mileage_big_bg;
    private TextView start_time_tv;
    private TextView end_time_tv;
    private TextView mileage_big_tv;
    private TextView mark_content_tv;
    private TextView time2_tv;
    private TextView latest_num_tv;
    private WebView webview;
    private TextView latest_seven_average_tv;
    private ImageView pingjia_example_img1;
    private ImageView pingjia_example_img2;
    private ImageView pingjia_example_img3;
    /**
     * Message codes come in success/failure pairs from 100 to 107, one pair per journey request;
     * the handler switches on them, so each value must stay distinct.
     */
    private final int GET_USER_ALL_DATA_SUCCESS = 100;
    /**
     * Set when the total arrives; parseReturnData reads its isExample flag, and that order holds
     * because the daily request is only started from that same success branch.
     */
    private JourneySumModel journeySumModel;
    private final int GET_USER_ALL_DATA_FAILED = 101;
    private final int GET_USER_LATEST_DATA_SUCCESS = 102;
    private final int GET_USER_LATEST_DATA_FAILED = 103;
    private final int GET_DAILY_DATA_SUCCESS = 104;
    private final int GET_DAILY_DATA_FAILED = 105;
    private final int GET_JOURNEY_LIST_BYPAGE_SUCCESS = 106;
    private final int GET_JOURNEY_LIST_BYPAGE_FAILED = 107;
    /**
     * Running sum of the scores added in parseReturnData and parseReturnJourneyListByPage, divided
     * by the score count for the displayed average.
     */
    private int seven_score;
    /**
     * Up to seven risk scores taken from the daily history, in the order the day and trip lists
     * return them.
     */
    private List<Integer> latestSevenScore = new ArrayList<>();
    private JourneyManager journeyManager;
    private ImageView setting_image;
    /**
     * Filled in onResume from shared preferences; only the exact value "off" opens the dialog.
     */
    private String journey_switch_state = "";
    private String journey_number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView calls findViewById, and initView must run
        // before initData because the handler writes into those views.
        setContentView(R.layout.activity_driving_evaluation_system);
        initTranslucentStaus();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //打开记录开关,如果前一个页面关闭,后面这个页面也有一个弹窗提示
        journey_switch_state = SharedPrefsUtils.getStringPreference(DrivingEvaluationSystemActivity.this, "journey_switch_state");
        // Checked on every resume, so coming back to this screen with recording still off shows
        // the dialog again until OK is pressed.
        if (journey_switch_state.equals("off")) {
            showDialog();
        }
    }

    private void initData() {
        // Each request is made right after its listener is set, so the listener is in place before
        // that request's result can be delivered.
        journeyManager = JourneyManager.getInstance();
        //获取用户的总行程数据
        journeyManager.setSumJourneyListener(new SumJourneyListener() {
            @Override
            public void onGetSumJourneySuccess(JourneySumModel sumModel) {
                // Message.obtain takes a message from the pool; obj carries the model and what
                // carries the code the handler switches on.
                Message message = Message.obtain();
                message.obj = sumModel;
                message.what = GET_USER_ALL_DATA_SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onGetSumJourneyFailed(String errorMessage) {
                Message message = Message.obtain();
                message.obj = errorMessage;
                message.what = GET_USER_ALL_DATA_FAILED;
                handler.sendMessage(message);
            }
        });
        journeyManager.getSumJourney();

        //获取用户的最近一次行程
        journeyManager.setLatestJourneyListener(new LatestJourneyListener() {
            @Override
            public void onGetLatestJourneySuccess(JourneyDetailsModel latestModel) {
                Message message = Message.obtain();
                message.obj = latestModel;
                message.what = GET_USER_LATEST_DATA_SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onGetLatestJourneyFailed(String errorMessage) {
                Message message = Message.obtain();
                message.obj = errorMessage;
                message.what = GET_USER_LATEST_DATA_FAILED;
                handler.sendMessage(message);
            }
        });
        journeyManager.getLatestJourney();

        //获取用户最近7次行程
        journeyManager.setJourneyListByPageListener(new JourneyListByPageListener() {
            @Override
            public void onGetJourneyListByPageSuccess(List<JourneyDetailsModel> lists) {
                Message message = Message.obtain();
                message.obj = lists;
                message.what = GET_JOURNEY_LIST_BYPAGE_SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onGetJourneyListByPageFailed(String errorMessage) {
                Message message = Message.obtain();
                message.obj = errorMessage;
                message.what = GET_JOURNEY_LIST_BYPAGE_FAILED;
                handler.sendMessage(message);
            }
        });
        // Page and page size are passed as the strings "1" and "7".
        journeyManager.getJourneyListByPage("1", "7");
    }

    //获取用户历史行程
    private void getDrivingHistory() {
        // Only called from the handler's non-example branch, after journeySumModel has been
        // stored.
        journeyManager.setDailyJourneyListener(new DailyJourneyListener() {
            @Override
            public void onGetDailyJourneySuccess(List<JourneyDailyModel> lists) {
                Message message = Message.obtain();
                message.obj = lists;
                message.what = GET_DAILY_DATA_SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onGetDailyJourneyFailed(String errorMessage) {
                Message message = Message.obtain();
                message.obj = errorMessage;
                message.what = GET_DAILY_DATA_FAILED;
                handler.sendMessage(message);
            }
        });
        journeyManager.getDailyJourney();
    }

    /**
     * A Handler built with no Looper binds to the thread constructing the activity, the main
     * thread, so every view update coming from a listener callback runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_USER_ALL_DATA_SUCCESS://成功获取到用户的全部行程
                    String url = "";
                    journeySumModel = (JourneySumModel) msg.obj;
                    // Example data gets a fixed label, the fixed average "85" and a fixed comma
                    // list of seven scores appended to the chart URL; the three example images
                    // stay visible.
                    if (journeySumModel.isExample) {//如果是例子显示最近七次行程
                        latest_num_tv.setText("最近7次平均得分");
                        latest_seven_average_tv.setText("85");
                        url = AppConfig.APP_HTTP_URL_PINGJIA_DETAILCHARTS + "55,65,70,79,95,82,85";
                        webview.loadUrl(url);
                    } else {
                        //请求json数据
                        getDrivingHistory();
                        pingjia_example_img1.setVisibility(View.GONE);
                        pingjia_example_img2.setVisibility(View.GONE);
                        pingjia_example_img3.setVisibility(View.GONE);
                    }
                    time_tv.setText(journeySumModel.duration);
                    mileage_tv.setText(journeySumModel.distanceTravelled);
                    // Appending "" turns the int score into a String; setText(int) would treat the
                    // number as a string resource id instead.
                    overall_score_tv.setText(journeySumModel.riskScore + "");
                    break;
                case GET_USER_ALL_DATA_FAILED:
                    String errorMessage = (String) msg.obj;
                    Toast.makeText(DrivingEvaluationSystemActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case GET_USER_LATEST_DATA_SUCCESS:
                    JourneyDetailsModel journeyDetailsModel = (JourneyDetailsModel) msg.obj;
                    // Keeps the characters from index 11 to the end of each time string; a string
                    // shorter than 11 characters throws StringIndexOutOfBoundsException.
                    start_time_tv.setText(journeyDetailsModel.startTime.substring(11));
                    end_time_tv.setText(journeyDetailsModel.endTime.substring(11));
                    mileage_big_tv.setText(journeyDetailsModel.riskScore + "");
                    time2_tv.setText(journeyDetailsModel.duration);
                    break;
                case GET_USER_LATEST_DATA_FAILED:
                    String errorMessage1 = (String) msg.obj;
                    Toast.makeText(DrivingEvaluationSystemActivity.this, errorMessage1, Toast.LENGTH_SHORT).show();
                    break;
                case GET_DAILY_DATA_SUCCESS:
                    // Unchecked cast; the daily listener only sends a List<JourneyDailyModel>
                    // under this code.
                    List<JourneyDailyModel> lists = (List<JourneyDailyModel>) msg.obj;
                    parseReturnData(lists);
                    break;
                case GET_DAILY_DATA_FAILED:
                    String errorMessage2 = (String) msg.obj;
                    Toast.makeText(DrivingEvaluationSystemActivity.this, errorMessage2, Toast.LENGTH_SHORT).show();
                    break;
                case GET_JOURNEY_LIST_BYPAGE_SUCCESS:
                    List<JourneyDetailsModel> journeyDetailsModelList = (List<JourneyDetailsModel>) msg.obj;
                    break;
                case GET_JOURNEY_LIST_BYPAGE_FAILED:
                    String errorMessage3 = (String) msg.obj;
                    Toast.makeText(DrivingEvaluationSystemActivity.this, errorMessage3, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //返回json数据最近7次的行程(日行程)
    private void parseReturnJourneyListByPage(List<JourneyDetailsModel> lists) {
        // Builds the base URL followed by "s1,s2,...," and then drops the final comma unless there
        // is only one score; scores 70 and 80 give base plus "70,80".
        String url = AppConfig.APP_HTTP_URL_PINGJIA_DETAILCHARTS;
        for (int i = 0; i < lists.size(); i++) {//遍历7个List
            JourneyDetailsModel journeyDetailsModel = lists.get(i);
            url = url + journeyDetailsModel.riskScore + ",";
            seven_score += journeyDetailsModel.riskScore;
        }
        //自定义刷新
        creatProgressBar();
        if (lists.size() == 1) {
            webview.loadUrl(url);
        } else {
            webview.loadUrl(url.substring(0, url.length() - 1));
        }
        if (lists.size() > 0) {
            // The average uses integer division and is skipped for an empty list, which would
            // otherwise divide by zero.
            latest_seven_average_tv.setText(seven_score / lists.size() + "");
        }

    }

    //返回json数据最近7次的行程(日月行程)
    private void parseReturnData(List<JourneyDailyModel> lists) {
        //遍历一周行程数据
        for (int i = 0; i < lists.size(); i++) {
            JourneyDailyModel journeyDailyModel = lists.get(i);
            List<JourneyDetailsModel> journeyDetailsModelArrayList = journeyDailyModel.journeyDetailsModelArrayList;
            //遍历某一天数据的行程
            for (int j = 0; j < journeyDetailsModelArrayList.size(); j++) {
                JourneyDetailsModel journeyDetailsModel = journeyDetailsModelArrayList.get(j);
                //只取最近7次行程
                latestSevenScore.add(journeyDetailsModel.riskScore);
                if (latestSevenScore.size() == 7) {
                    break;
                }
            }
            if (latestSevenScore.size() == 7) {
                break;
            }
        }
        //拼成最近7次行程
        String url = AppConfig.APP_HTTP_URL_PINGJIA_DETAILCHARTS;
        // When no trips were found nothing is loaded, and the label, average and chart stay as
        // they were.
        if (!journeySumModel.isExample&&latestSevenScore.size() > 0) {//如果最近七次行程是0就不请求网络了
            for (int i = 0; i < latestSevenScore.size(); i++) {
                url = url + String.valueOf(latestSevenScore.get(i)) + ",";
                seven_score += latestSevenScore.get(i);
            }
            //数字显示和七次走势
            latest_num_tv.setText("最近" + latestSevenScore.size() + "次平均得分");
            // Integer division: scores 80 and 91 give 171 / 2 = 85.
            latest_seven_average_tv.setText(seven_score / latestSevenScore.size() + "");
            if (latestSevenScore.size() == 1) {//webview 在加载52,这样的数据时候会出现请求错误,需要减去末尾的逗号
                webview.loadUrl(url);
            } else {
                // Scores 60 and 70 build the base plus "60,70,", and the substring drops the last
                // character to leave the base plus "60,70".
                webview.loadUrl(url.substring(0, url.length() - 1));
            }

        }
    }

    //初始化view
    private void initView() {
        setting_image = (ImageView) findViewById(R.id.setting_image);
        backup_btn_ll = (LinearLayout) findViewById(R.id.backup_btn_ll);
        history_tv = (TextView) findViewById(R.id.history_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        mileage_tv = (TextView) findViewById(R.id.mileage_tv);
        overall_score_tv = (TextView) findViewById(R.id.overall_score_tv);
        mileage_big_bg = (RelativeLayout) findViewById(R.id.mileage_big_bg);
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);
        mileage_big_tv = (TextView) findViewById(R.id.mileage_big_tv);
        mark_content_tv = (TextView) findViewById(R.id.mark_content_tv);
        time2_tv = (TextView) findViewById(R.id.time2_tv);
        latest_num_tv = (TextView) findViewById(R.id.latest_num_tv);
        webview = (WebView) findViewById(R.id.webview);
        latest_seven_average_tv = (TextView) findViewById(R.id.latest_seven_average_tv);
        pingjia_example_img1 = (ImageView) findViewById(R.id.pingjia_example_img1);
        pingjia_example_img2 = (ImageView) findViewById(R.id.pingjia_example_img2);
        pingjia_example_img3 = (ImageView) findViewById(R.id.pingjia_example_img3);
        backup_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设计大小所占比例
        BaseApplication baseApplication = (BaseApplication) getApplication();
        // The cast requires the parent of mileage_big_bg to be a LinearLayout. For a screen width
        // of 1080 px the height is 1080 * 732 / 1125 = 702 after integer truncation.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mileage_big_bg.getLayoutParams();
        layoutParams.width = baseApplication.getScreenWidth();
        layoutParams.height = baseApplication.getScreenWidth() * 732 / 1125;
        mileage_big_bg.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) pingjia_example_img2.getLayoutParams();
        // With a 1080 px screen the margins come to 1080 * 88 / 750 = 126 and 1080 * 446 / 750 =
        // 642.
        layoutParams1.leftMargin = baseApplication.getScreenWidth() * 88 / 750;
        pingjia_example_img2.setLayoutParams(layoutParams1);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) pingjia_example_img3.getLayoutParams();
        layoutParams2.leftMargin = baseApplication.getScreenWidth() * 446 / 750;
        pingjia_example_img3.setLayoutParams(layoutParams2);
        // 设置编码
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        //显示页面
        new WebViewTool(webview, DrivingEvaluationSystemActivity.this).loadWebView();
        webview.setWebViewClient(wbClient);
        history_tv.setOnClickListener(this);
        setting_image.setOnClickListener(this);

    }

    private void initTranslucentStaus() {
        View contentView = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        int top = contentView.getTop();    //状态栏 +ActionBar +title的总高度
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so the flag and the taller action
        // bar only apply from that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);

            RelativeLayout actionbar_rl = (RelativeLayout) findViewById(R.id.actionbar_rl);
            ViewGroup.LayoutParams layoutParams = actionbar_rl.getLayoutParams();
            // DensityUtil converts 72 dp to pixels, and the value is written into the action bar's
            // existing LayoutParams object.
            layoutParams.height = DensityUtil.dip2px(DrivingEvaluationSystemActivity.this, 72);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is not found, so result stays 0 in
        // that case.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    WebViewClient wbClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only URLs whose scheme is tel, sms or geo leave the WebView through those intents.
            // With no app to take one (a tablet cannot dial), the click does nothing.
            try {
                if (url.startsWith("tel:")) {//如果存在拨打电话
                    Intent call = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(call);
                } else if (url.startsWith("sms")) {//短信
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                            .parse(url));
                    startActivity(intent);
                } else if (url.startsWith("geo:")) {//地图位置
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else {
                    // Any other URL stays inside this WebView; returning true tells the WebView
                    // that the app has handled the load.
                    view.loadUrl(url);
                }
            } catch (Exception e) {

            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the progress bar from BaseActivity every time a page finishes, the chart pages
            // included.
            dismissProgressbar();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_tv://点击历史记录按钮
                Intent intent = new Intent(DrivingEvaluationSystemActivity.this, JourneyHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_image://点击设置按钮
                Intent intent2 = new Intent(DrivingEvaluationSystemActivity.this, JourneySettingActivity.class);
                startActivity(intent2);
                break;
        }
    }

    private void showDialog() {
        // With a null parent the root view's layout_ attributes from the XML are not applied; the
        // dialog sizes it through setView.
        LinearLayout view = (LinearLayout) LayoutInflater.from(DrivingEvaluationSystemActivity.this)
                .inflate(R.layout.dialog_norrmal_positivebtn_view, null);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
        TextView positive_btn = (TextView) view.findViewById(R.id.positive_btn);
        title_tv.setVisibility(View.GONE);//隐藏标题
        message_tv.setText("您好，您目前处于行程记录关闭状态，点击OK按钮为您开启自动记录行程");
        positive_btn.setText("OK");
        positive_btn.setTextColor(getResources().getColor(R.color.textcolor_green));
        final AlertDialog dialog = new AlertDialog.Builder(DrivingEvaluationSystemActivity.this).create();
        dialog.setView(view);
        // Dismissing the dialog with back or an outside touch leaves the stored value at "off", so
        // the next onResume shows it again.
        dialog.setCancelable(true);
        dialog.show();
        positive_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //打开记录开关,如果前一个页面关闭,后面这个页面也有一个弹窗提示
                SharedPrefsUtils.setStringPreference(DrivingEvaluationSystemActivity.this, "journey_switch_state", "on");
                JourneyConfig.isAutoMode = true;
                HandleJourneyService.startJourney();
                dialog.dismiss();
            }
        });
    }


}
