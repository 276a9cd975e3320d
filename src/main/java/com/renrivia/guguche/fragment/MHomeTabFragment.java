/*
 * Builds the home tab screen. It inflates the layout, connects the feature tiles to their
 * activities, and fills the banner, the evaluation-count ticker, the latest-article card, the
 * message badge and the city label from asynchronous requests and a location lookup. initView, run
 * from onCreateView, starts the banner, count, article and location work. Every HTTP callback
 * parses JSON and touches views only when the numeric code is 200. onHiddenChanged re-runs the
 * count each time the tab is shown, and also the unread-message check when the static login flag
 * on MyInfoFragment2 is set. Static tiles share onClick, while banner items and the article card
 * get their own listeners once their data arrives.
 */
package com.renrivia.guguche.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.AnnualCalculatorActivity;
import com.renrivia.guguche.activity.ArticleMoreActivity;
import com.renrivia.guguche.activity.DrivingEvaluationSystemActivity;
import com.renrivia.guguche.activity.EmergencyTelephoneActivity;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.LimitMoveQueryActivity;
import com.renrivia.guguche.activity.MessageActivity;
import com.renrivia.guguche.activity.QueryEndorsementActivity;
import com.renrivia.guguche.activity.QueryInsuranceActivity;
import com.renrivia.guguche.activity.ValidateCarActivity;
import com.renrivia.guguche.activity.VehicleDetectionActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.base.BaseApplication;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.DensityUtil;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.UnitConversion;
import com.renrivia.guguche.widget.FlyBanner;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for the tiles registered in initView. Every view is looked
 * up from rootView, so nothing here may run before onCreateView has inflated it.
 */
public class MHomeTabFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MHomeTabFragment";
    /**
     * Seeded from the clock and shared by all instances. It picks the ticker digit count and delay
     * in createRunnable, and the value in getRandomNumber.
     */
    protected static final Random RANDOM = new Random(System.currentTimeMillis());
    public static String es_number = TAG;
    private ImageView msg_mark_img;
    private ImageView yingjidianhua_img;
    private ImageView xianqian_img;
    private ImageView weizhang_img;
    private ImageView yanbao_img;
    private ImageView baoxian_img;
    private ImageView pingfen_img;
    private ImageView weibao_img;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that builds the
     * fragment. Repeats scheduled by createRunnable run on that looper and write to the ticker
     * view.
     */
    private Handler handler = new Handler();
    private View rootView;
    private BaseApplication myApp;
    private ImageView iv_message;
    private SimpleDraweeView guzhi_img;
    private ImageView iv_homebottom;
    private TextView ticker;
    private TextView province_location_tv;
    private TextView acticle_time_tv;
    private TextView acticle_title_tv;
    private LinearLayout acticle_more_ll;
    private LinearLayout query_weizhang_ll;
    private LinearLayout vehicle_detection_ll;
    private LinearLayout lin_left, lin_right;
    private LinearLayout lin_estNumber, lin_report01;
    private LinearLayout pingfen_ll;
    private LinearLayout xianqian_ll;
    private LinearLayout query_baoxian_ll;
    private LinearLayout yanbao_ll;
    private LinearLayout annual_culator_ll;
    private LinearLayout queary_weibao_ll;
    private LinearLayout yingjidianhua_ll;
    private LinearLayout rel_report;
    /**
     * Set true in onResume and read by createRunnable to decide whether to schedule another tick.
     */
    private boolean resumed;
    /**
     * Filled by parseReturnData with one map per banner entry, keyed imageUrl, linkUrl and type.
     * The list index doubles as the banner position passed to onItemClick.
     */
    private ArrayList<Map<String, Object>> bannerDataList = new ArrayList<>();
    private final int UPDATE = 66;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * These three location fields are written by the location listener on a successful fix. Until
     * then they hold empty strings, and address, latitude and longitude stay null.
     */
    String selectedProvince = "";
    String selectedCity = "";
    String selectedCounty = "";
    public AMapLocationListener mLocationListener;
    private ImageView annual_culator_img;
    private String address, latitude, longitude;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. initView, called next, relies on rootView
        // already being set.
        rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
        initView();
        // Only hides the message icon here. The badge and the unread check run in onHiddenChanged
        // when the tab is shown later.
        if (!MyInfoFragment2.is_login) {
            iv_message.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {//显示到前台
            // Refreshes the ticker with the server's count every time the tab becomes visible.
            getNumber();
            if (MyInfoFragment2.is_login) {
                // The badge is made visible just below. When this request's response arrives, it
                // hides the badge again if the server reports no unread messages.
                getNewMessage();
                iv_message.setVisibility(View.VISIBLE);
                msg_mark_img.setVisibility(View.VISIBLE);
            } else {
                iv_message.setVisibility(View.GONE);
                msg_mark_img.setVisibility(View.GONE);
            }
        }
    }

    public void initView() {
        // The banner callback reads rootView and bannerDataList, both of which are already in
        // place by the time this is called from onCreateView.
        initBannerData();
        myApp = (BaseApplication) getActivity().getApplication();
        lin_estNumber = (LinearLayout) rootView.findViewById(R.id.lin_estNumber);
        lin_left = (LinearLayout) rootView.findViewById(R.id.lin_left);
        lin_right = (LinearLayout) rootView.findViewById(R.id.lin_right);
        guzhi_img = (SimpleDraweeView) rootView.findViewById(R.id.guzhi_img);
        BaseApplication baseApplication = (BaseApplication) getActivity().getApplication();
        RelativeLayout.LayoutParams guzhi_imgParam = (RelativeLayout.LayoutParams) guzhi_img.getLayoutParams();
        // The banner image spans the screen width minus 25dp and keeps a 1050:311 ratio. For
        // example, on a 1080px screen where dip2px gives 75, width is 1005 and height is
        // 1005*311/1050 = 297 after integer division.
        guzhi_imgParam.width = baseApplication.getScreenWidth() - DensityUtil.dip2px(getActivity(), 25);
        guzhi_imgParam.height = (baseApplication.getScreenWidth() - DensityUtil.dip2px(getActivity(), 25)) * 311 / 1050;
        guzhi_img.setLayoutParams(guzhi_imgParam);
        rel_report = (LinearLayout) rootView.findViewById(R.id.rel_report);
        vehicle_detection_ll = (LinearLayout) rootView.findViewById(R.id.vehicle_detection_ll);
        rel_report.setOnClickListener(this);
        vehicle_detection_ll.setOnClickListener(this);
        lin_report01 = (LinearLayout) rootView.findViewById(R.id.lin_report01);
        msg_mark_img = (ImageView) rootView.findViewById(R.id.msg_mark_img);
        iv_message = (ImageView) rootView.findViewById(R.id.iv_message);
        iv_homebottom = (ImageView) rootView.findViewById(R.id.iv_homebottom);
        iv_message.setOnClickListener(this);
        queary_weibao_ll = (LinearLayout) rootView.findViewById(R.id.queary_weibao_ll);
        pingfen_ll = (LinearLayout) rootView.findViewById(R.id.pingfen_ll);
        query_baoxian_ll = (LinearLayout) rootView.findViewById(R.id.query_baoxian_ll);
        yanbao_ll = (LinearLayout) rootView.findViewById(R.id.yanbao_ll);
        query_weizhang_ll = (LinearLayout) rootView.findViewById(R.id.query_weizhang_ll);
        annual_culator_ll = (LinearLayout) rootView.findViewById(R.id.annual_culator_ll);
        xianqian_ll = (LinearLayout) rootView.findViewById(R.id.xianqian_ll);
        yingjidianhua_ll = (LinearLayout) rootView.findViewById(R.id.yingjidianhua_ll);
        province_location_tv = (TextView) rootView.findViewById(R.id.province_location_tv);
        acticle_more_ll = (LinearLayout) rootView.findViewById(R.id.acticle_more_ll);
        acticle_title_tv = (TextView) rootView.findViewById(R.id.acticle_title_tv);
        acticle_time_tv = (TextView) rootView.findViewById(R.id.acticle_time_tv);
        //设置监听
        queary_weibao_ll.setOnClickListener(this);
        pingfen_ll.setOnClickListener(this);
        query_baoxian_ll.setOnClickListener(this);
        yanbao_ll.setOnClickListener(this);
        query_weizhang_ll.setOnClickListener(this);
        annual_culator_ll.setOnClickListener(this);
        xianqian_ll.setOnClickListener(this);
        yingjidianhua_ll.setOnClickListener(this);
        acticle_more_ll.setOnClickListener(this);
        guzhi_img.setOnClickListener(this);
        ticker = (TextView) rootView.findViewById(R.id.ticker_num);
        // Loads the ticker font from the app assets each time the view is built.
        // Typeface.createFromAsset throws if the file is absent.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/times.ttf");
        ticker.setTypeface(typeface);
        // A bare float passed to setTextSize is taken as sp.
        ticker.setTextSize(33f);
        // Fetches the server count, which replaces whatever text the layout gave the ticker.
        getNumber();
        initArticleData();
        initLocation();//启动定位
        weibao_img = (ImageView) rootView.findViewById(R.id.weibao_img);
        pingfen_img = (ImageView) rootView.findViewById(R.id.pingfen_img);
        baoxian_img = (ImageView) rootView.findViewById(R.id.baoxian_img);
        yanbao_img = (ImageView) rootView.findViewById(R.id.yanbao_img);
        weizhang_img = (ImageView) rootView.findViewById(R.id.weizhang_img);
        annual_culator_img = (ImageView) rootView.findViewById(R.id.annual_culator_img);
        xianqian_img = (ImageView) rootView.findViewById(R.id.xianqian_img);
        yingjidianhua_img = (ImageView) rootView.findViewById(R.id.yingjidianhua_img);
        //Picasso way to netImage
        Picasso.with(getContext()).load(AppConfig.APP_HTTP_HOME_IMAGEURL.get(0)).placeholder(R.drawable.img_home_pf).error(R.drawable.img_home_pf).into(pingfen_img);
        // AppConfig.APP_HTTP_HOME_IMAGEURL must hold at least four entries, indexes 0 to 3, or get
        // throws. Each tile shows its bundled drawable while loading and keeps it if the load
        // fails.
        Picasso.with(getContext()).load(AppConfig.APP_HTTP_HOME_IMAGEURL.get(1)).placeholder(R.drawable.img_home_wb).error(R.drawable.img_home_wb).into(weibao_img);
        Picasso.with(getContext()).load(AppConfig.APP_HTTP_HOME_IMAGEURL.get(2)).placeholder(R.drawable.img_home_bx).error(R.drawable.img_home_bx).into(baoxian_img);
        Picasso.with(getContext()).load(AppConfig.APP_HTTP_HOME_IMAGEURL.get(3)).placeholder(R.drawable.img_home_wz).error(R.drawable.img_home_wz).into(weizhang_img);
    }

    //---------------------文章--------------------
    private void initArticleData() {
        // Posts flag=1 and displays only the first entry of singleResult. An empty array throws
        // JSONException, which is caught and leaves the card as it was.
        String url = AppConfig.APP_HTTP_ARTICLELIST;
        OkHttpUtils.post()
                .url(url)
                .addParams("flag", "1")
                .build()
                .execute(new MyStringCallback(getContext(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            try {
                                final JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");
                                if (code == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("singleResult");
                                    final JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    acticle_title_tv.setText(jsonObject1.getString("title"));
                                    acticle_time_tv.setText(jsonObject1.getString("creatTime"));
                                    // The pic value is appended to SERVER_PLATFORM_HTTP_IP_2 to
                                    // form the image address, whereas getHomeBottom loads its
                                    // pic_url as given.
                                    Picasso.with(getContext()).load(AppConfig.SERVER_PLATFORM_HTTP_IP_2 + jsonObject1.getString("pic")).placeholder(R.drawable.image_error).error(R.drawable.image_error).into(iv_homebottom);
                                    // Replaces any listener on the card, including one set by
                                    // getHomeBottom, so whichever response arrives last decides
                                    // where a tap leads.
                                    lin_report01.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent goWebView01 = new Intent(getContext(), EstimateResultActivity.class);
                                                goWebView01.putExtra("from", TAG + "_article");
                                                // The url is read from the captured JSON at tap
                                                // time, so a missing key fails only then and is
                                                // caught by this try.
                                                goWebView01.putExtra("url", jsonObject1.getString("url"));
                                                goWebView01.putExtra("title", "估估车");
                                                startActivity(goWebView01);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    //---------------------banner--------------------
    private void initBannerData() {
        // Posts without parameters. Parsing and banner setup happen in parseReturnData.
        String url = AppConfig.APP_HTTP_URL_CHOOSEBANNERPIC;
        OkHttpUtils.post()
                .url(url)
                .build()
                .execute(new MyStringCallback(getContext(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        parseReturnData(backdata);
                    }
                }));
    }

    /**
     * 回调结果处理
     *
     * @param response
     */
    private void parseReturnData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            // Any code other than 200 shows the server's message as a toast and leaves the banner
            // untouched.
            if (code == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Every item needs pic_url, url and type. A missing key aborts the loop with
                // JSONException, which keeps the entries already added but skips initLocalBanner.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String imageUrl = jsonObject1.getString("pic_url");
                    String linkUrl = jsonObject1.getString("url");
                    int type = jsonObject1.getInt("type");
                    map.put("imageUrl", imageUrl);
                    map.put("linkUrl", linkUrl);
                    map.put("type", type);
                    bannerDataList.add(map);
                }
                initLocalBanner();
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the URL list in the same order as bannerDataList, so the position FlyBanner reports
     * indexes directly into that list.
     */
    private void initLocalBanner() {
        FlyBanner mBannerLocal = (FlyBanner) rootView.findViewById(R.id.flybanner);
        List<String> imgesUrl = new ArrayList<>();
        for (int i = 0; i < bannerDataList.size(); i++) {
            Log.i(TAG, "initLocalBanner: ---" + bannerDataList.get(i).get("imageUrl"));
            imgesUrl.add((String) bannerDataList.get(i).get("imageUrl"));
        }
        mBannerLocal.setImagesUrl(imgesUrl);
        //设置Banner的点击事件
        mBannerLocal.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Map<String, Object> map = bannerDataList.get(position);
                // The type was stored as a boxed Integer and is unboxed here.
                int type = (int) map.get("type");
                String linkUrl = (String) map.get("linkUrl");
                // Type 1 opens linkUrl in EstimateResultActivity. Type 2 treats linkUrl as a code
                // from "0" to "3" that picks a built-in screen or posts the valuation event. Any
                // other type or code does nothing.
                if (type == 1) {
                    Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                    intent.putExtra("url", linkUrl);
                    intent.putExtra("from", "auto");
                    startActivity(intent);
                } else if (type == 2) {
                    if (linkUrl.equals("0")) {
                        Intent intent = new Intent(getActivity(), ValidateCarActivity.class);
                        intent.putExtra("relationshipId", "");
                        getActivity().startActivity(intent);
                    } else if (linkUrl.equals("1")) {
                        Intent intent = new Intent(getActivity(), QueryInsuranceActivity.class);
                        intent.putExtra("relationshipId", "");
                        getActivity().startActivity(intent);
                    } else if (linkUrl.equals("2")) {
                        Intent intent = new Intent(getActivity(), LimitMoveQueryActivity.class);
                        getActivity().startActivity(intent);
                    } else if (linkUrl.equals("3")) {
                        // This is the same bus event that tapping guzhi_img posts in onClick, so
                        // both routes lead to the same handling.
                        IntentAction action = new IntentAction();
                        action.setCallfrom(TAG);
                        action.setCallParameter("valuation_car");
                        BusProvider.getInstance().post(action);
                    }
                }
            }
        });
    }

    /**
     * @return 显示随机估价人数并按随机间隔重复的任务
     */
    private Runnable createRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // digits is 6 or 7, so the ticker shows a 7- or 8-digit number (see
                // getRandomNumber).
                final int digits = RANDOM.nextInt(2) + 6;
                ticker.setText(getRandomNumber(digits));
                // Each run schedules a fresh runnable 2500 to 4249 ms later (nextInt(1750) gives 0
                // to 1749) while resumed is true. Once resumed is false, the chain ends after the
                // current tick.
                if (resumed)
                    handler.postDelayed(createRunnable(), RANDOM.nextInt(1750) + 2500);
            }
        };
    }

    /**
     * 获取估价人数
     */
    public void getNumber() {
        // Shows the server's singleResult string exactly as sent. Non-200 codes, null responses
        // and parse errors leave the current ticker text.
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_EVALUATE_NUMBER)
                .build()
                .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            try {
                                JSONObject res_obj = new JSONObject(backdata);
                                int code = res_obj.getInt("code");
                                if (code == 200) {
                                    String number = res_obj.getString("singleResult");
                                    ticker.setText(number);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * 获取首页底部图片及链接
     */
    public void getHomeBottom() {
        // Uses only the first element of data, and only when its type is 1. That element supplies
        // the picture, the link url, and pic_name as the page title.
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_HOME_BOTTOM)
                .build()
                .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            try {
                                JSONObject res_obj = new JSONObject(backdata);
                                int code = res_obj.getInt("code");
                                if (code == 200) {
                                    JSONArray jsonArray = res_obj.getJSONArray("data");
                                    final JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    int type = jsonObject.getInt("type");
                                    if (type == 1) {
                                        Picasso.with(getContext()).load(jsonObject.getString("pic_url")).placeholder(R.drawable.image_error).error(R.drawable.image_error).into(iv_homebottom);
                                        // Takes over the card's tap target set by initArticleData
                                        // and tags the launch with the _bottom suffix instead of
                                        // _article.
                                        lin_report01.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Intent goWebView01 = new Intent(getContext(), EstimateResultActivity.class);
                                                    goWebView01.putExtra("from", TAG + "_bottom");
                                                    goWebView01.putExtra("url", jsonObject.getString("url"));
                                                    goWebView01.putExtra("title", jsonObject.getString("pic_name"));
                                                    startActivity(goWebView01);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * 获取是否有新的消息
     */
    public void getNewMessage() {
        // Credentials come from static fields on MyInfoFragment2, and pwd is sent as
        // Encrypt.signParams of the password with customkey. onHiddenChanged calls this only when
        // the login flag is set.
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_NEWPRIVATEMESSAGE)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .build()
                .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            try {
                                JSONObject res_obj = new JSONObject(backdata);
                                int code = res_obj.getInt("code");
                                if (code == 200) {
                                    // data is the unread count. Any positive value shows the red
                                    // mark, and zero or below hides it.
                                    int messageNumber = res_obj.getInt("data");
                                    if (messageNumber > 0) {
                                        msg_mark_img.setVisibility(View.VISIBLE);
                                    } else {
                                        msg_mark_img.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * Returns a number with digits+1 digits whose leading digit is 1 to 8. For digits 6, dig is
     * 1000000; if nextInt(dig) gives 123456 and nextInt(8) gives 2, the result is 123456 +
     * 3*1000000 = 3123456. A digits value of 9 or more overflows int.
     */
    protected String getRandomNumber(int digits) {
        int dig = (int) Math.pow(10, digits);
        return Integer.toString(RANDOM.nextInt(dig) + (RANDOM.nextInt(8) + 1) * dig);
    }

    @Override
    public void onClick(View view) {
        IntentAction action;
        // Dispatches on the clicked view's id. Unlisted ids reach default and do nothing.
        switch (view.getId()) {
            case R.id.iv_message:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.guzhi_img:
                // Posts a bus event instead of starting an activity. Banner code "3" posts an
                // identical event.
                action = new IntentAction();
                action.setCallfrom(TAG);
                action.setCallParameter("valuation_car");
                BusProvider.getInstance().post(action);
                break;
            case R.id.queary_weibao_ll:
                Intent intentA = new Intent(getActivity(), ValidateCarActivity.class);
                // The maintenance, insurance and violation query screens are each started with an
                // empty relationshipId, as the banner does for codes "0" and "1".
                intentA.putExtra("relationshipId", "");
                startActivity(intentA);
                break;
            case R.id.pingfen_ll:
                Intent intentF = new Intent(getActivity(), DrivingEvaluationSystemActivity.class);
                startActivity(intentF);
                break;
            case R.id.query_baoxian_ll:
                Intent intentB = new Intent(getActivity(), QueryInsuranceActivity.class);
                intentB.putExtra("relationshipId", "");
                startActivity(intentB);
                break;
            case R.id.yanbao_ll:
                // This tile opens no screen. It shows a short-lived message dialog instead.
                showProgressDialog();
                break;
            case R.id.query_weizhang_ll:
                Intent intentC = new Intent(getActivity(), QueryEndorsementActivity.class);
                intentC.putExtra("relationshipId", "");
                startActivity(intentC);
                break;
            case R.id.annual_culator_ll:
                Intent annualCulator = new Intent(getActivity(), AnnualCalculatorActivity.class);
                startActivity(annualCulator);
                break;
            case R.id.xianqian_ll:
                Intent intent = new Intent(getActivity(), LimitMoveQueryActivity.class);
                startActivity(intent);
                break;
            case R.id.yingjidianhua_ll:
                Intent emergency_telLone_intent = new Intent(getActivity(), EmergencyTelephoneActivity.class);
                startActivity(emergency_telLone_intent);
                break;
            case R.id.rel_report:
                Intent goWebView01 = new Intent(getActivity(), EstimateResultActivity.class);
                // Every EstimateResultActivity launch in this class passes its own from value: TAG
                // with a suffix, plain TAG, or "auto" from the banner.
                goWebView01.putExtra("from", TAG + "_pingan");
                goWebView01.putExtra("url", AppConfig.APP_HTTP_PINGAN_URL);
                startActivity(goWebView01);
                break;
            case R.id.vehicle_detection_ll:
                Intent intent2 = new Intent(getActivity(), VehicleDetectionActivity.class);
                startActivity(intent2);
                break;
            case R.id.acticle_more_ll:
                Intent intent3 = new Intent(getActivity(), ArticleMoreActivity.class);
                startActivity(intent3);
                break;
            case R.id.lin_report01:
                Intent goWebView = new Intent(getActivity(), EstimateResultActivity.class);
                goWebView.putExtra("from", TAG);
                goWebView.putExtra("url", AppConfig.APP_HTTP_URL_CANZHI_REPORT);
                startActivity(goWebView);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a Fresco controller that starts animated images once they load. It is attached
     * through findViewAndSetController, which also gives the view a progress bar.
     */
    private SimpleDraweeView findViewAndLoadAnimatedImageUri(final @IdRes int viewId, String uri) {
        //加载完成后自动播放动图
        DraweeController animatedController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse(uri)).build();
        return findViewAndSetController(viewId, animatedController);
    }

    private SimpleDraweeView findViewAndSetController(final @IdRes int viewId,
                                                      final DraweeController controller) {
        final SimpleDraweeView view = findAndPrepare(viewId);
        view.setController(controller);
        return view;
    }

    /**
     * Casts the found view, so viewId must name a SimpleDraweeView inside rootView. The progress
     * bar drawable shows while an image is loading.
     */
    private SimpleDraweeView findAndPrepare(final @IdRes int viewId) {
        final SimpleDraweeView view = (SimpleDraweeView) rootView.findViewById(viewId);
        // Set up progress bar
        view.getHierarchy().setProgressBarImage(new ProgressBarDrawable());

        return view;
    }

    public void showProgressDialog() {
        // A plain background thread closes the dialog after 1500 ms. If that thread is
        // interrupted, the sleep ends early and dismiss is skipped.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在努力开发中，敬请期待...");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1500);
                    progressDialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // The client is created and started on a new thread, which starts once mLocationListener
        // is set below.
        Thread locationThread = new Thread() {
            @Override
            public void run() {
                super.run();
                //初始化定位
                mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
                //设置定位回调监听
                mLocationClient.setLocationListener(mLocationListener);
                //声明AMapLocationClientOption对象
                mLocationOption = new AMapLocationClientOption();
                // Address data is requested because the listener reads the province, city and
                // district from each fix.
                mLocationOption.setNeedAddress(true);
                //获取一次定位结果：该方法默认为false。
                mLocationOption.setOnceLocation(false);
                mLocationOption.setWifiActiveScan(true);
                //设置是否允许模拟位置,默认为false，不允许模拟位置
                mLocationOption.setMockEnable(false);
                // With one-shot mode off, fixes repeat every 2000 ms until the listener's first
                // successful one stops and destroys the client.
                mLocationOption.setInterval(2000);
                //给定位客户端对象设置定位参数
                mLocationClient.setLocationOption(mLocationOption);
                //启动定位
                mLocationClient.startLocation();
            }
        };

        // Runs once per location result. A null result is ignored, and a non-success error code is
        // only logged, so the earlier values and the city label remain.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        //定位成功回调信息，设置相关消息
                        amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                        // Both coordinates pass through UnitConversion.trandu2m and are kept as
                        // strings.
                        latitude = UnitConversion.trandu2m(amapLocation.getLatitude());//获取纬度
                        longitude = UnitConversion.trandu2m(amapLocation.getLongitude());//获取经度
                        double accuracy = amapLocation.getAccuracy();//获取精度信息
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(amapLocation.getTime());
                        df.format(date);//定位时间
                        address = amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                        Log.e("TAG", "地址;" + address + "经度:" + longitude + "纬度:" + latitude);
                        String country = amapLocation.getCountry();//国家信息
                        selectedProvince = amapLocation.getProvince();//省信息
                        selectedCity = amapLocation.getCity();//城市信息
                        selectedCounty = amapLocation.getDistrict();//城区信息
                        String street = amapLocation.getStreet();//街道信息
                        String streetNum = amapLocation.getStreetNum();//街道门牌号信息
                        String cityCode = amapLocation.getCityCode();//城市编码
                        String adCode = amapLocation.getAdCode();//地区编码
                        String AoiName = amapLocation.getAoiName();//获取当前定位点的AOI信息
                        Log.e("TAG", "" + streetNum + "/" + cityCode + "/" + adCode + "/" + street);
                        mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                        mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
                        // An empty city name falls back to the fixed label. Otherwise the label
                        // shows the city from this fix.
                        if (selectedCity.length() == 0) {
                            province_location_tv.setText("全国");
                        } else {
                            province_location_tv.setText(selectedCity);
                        }
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        };
        locationThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a successful fix the client would go on locating after the fragment is gone.
        if (mLocationClient != null) {
            // mLocationClient is still null if the location thread never ran, which is why it is
            // checked first.
            mLocationClient.onDestroy();
        }
    }

}
