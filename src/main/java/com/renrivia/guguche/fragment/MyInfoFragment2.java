/*
 * Shows the account page. On each resume, or when the fragment is shown again, it calls
 * BaseApplication.initUserData() and then reads is_login. When logged in, it starts three
 * independent POST requests (balance and report count, growth value, red packet list), and their
 * responses fill text views. When logged out, it blanks the cached values and shows the login row.
 * The public static fields act as shared session state: the red packet fragments read cellphone,
 * pwd and customkey from them to sign their own requests. Most menu rows open their screen only
 * when is_login is true.
 */
package com.renrivia.guguche.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.HistoryEstimateActivity;
import com.renrivia.guguche.activity.IntegeralBalanceActivity;
import com.renrivia.guguche.activity.LoginActivity;
import com.renrivia.guguche.activity.MyAccountInfoActivity;
import com.renrivia.guguche.activity.MyReportActivityNew;
import com.renrivia.guguche.activity.RechargeActivity;
import com.renrivia.guguche.activity.RedPacketActivity;
import com.renrivia.guguche.activity.SettingActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.base.BaseApplication;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class MyInfoFragment2 extends BaseFragment implements View.OnClickListener{
    public static String cityname = "";//城市名称
    /**
     * Shown in account_name_tv by updateView and reset to empty when logged out.
     */
    public static String realName = "";
    public static int type;//账户类型
    public static int source;//账户来源
    public static String birthday = "";//出生日期
    public static String createtime = "";//创建时间
    public static String modifytime = "";//修改时间
    public static String address = "";//地址
    public static String reports = "";//剩余报告次数
    public static String pwd = "";//密码
    public static String cellphone = "";//手机号
    public static String cityid = "";//城市id
    public static String provinceid = "";//省id
    public static String provincename = "";//省名称
    public static String customkey = "";//客户key
    public static String publicKey = "";
    /**
     * Copied from the balance response's singleResult.blance in parseReturnData, and cleared by
     * updateView when logged out.
     */
    public static String blance = "";//积分余额
    /**
     * Appended to APP_HTTP_URL_MY_QR_CODE when the QR row is clicked.
     */
    public static String unicode = "";//注册码
    public static String growValue = "";//成长值
    /**
     * Count of entries in the red packet response array, kept as text: an array of 3 entries gives
     * "3", and an empty array gives "0".
     */
    public static String redpacketNum = "";  //红包的数量
    public static int id;
    public static int status;
    public static int title;
    public static int login_flag;
    /**
     * Chooses the red packet branch in parseReturnData; the balance request passes the literal 2,
     * so the two values must stay distinct.
     */
    public static int GET_REDPACKET_FLAG = 3;
    private View rootView;
    private LinearLayout integral_balance_rl;
    private RelativeLayout valuation_record_rl;
    private RelativeLayout register_share_rl;
    private RelativeLayout my_qr_code_rl;
    private RelativeLayout contact_us_rl;
    private LinearLayout red_packet_ll;
    private RelativeLayout recharge_integral_rl;
    private RelativeLayout login_ll;
    private RelativeLayout my_report_rl;
    private TextView my_report_tv;
    private TextView integral_balance_tv1;
    private TextView account_name_tv;
    private ImageView setting_image;
    private RelativeLayout account_growth_value_ll;
    private TextView growth_value_tv;
    private ImageView user_head_image;
    private TextView red_packet_tv;
    private RelativeLayout vin_validate_car_rl;


    /**
     * Never assigned in this class; initData reads it right after myAp.initUserData(), and
     * updateView and onClick branch on it.
     */
    public static boolean is_login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once here; every later method assumes initView has already run.
        rootView = inflater.inflate(R.layout.fragment_my_info,container,false);
        initView(rootView);
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume updates the page after returning from the login, recharge and other
        // screens opened from onClick.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When a fragment is shown again through a hide/show transaction, onResume does not run,
        // so the same refresh is triggered here.
        if (!hidden){
            initData();
        }
    }

    /**
     * Asks for red packets with status 1 and uses only the number of entries; onError does
     * nothing, so the previous count stays on screen.
     */
    private void initRedpacketData(){
        String url = AppConfig.APP_HTTP_RPACKELIST;
        OkHttpUtils.post()
                .url(url)
                .addParams("cellphone",cellphone)
                .addParams("pwd",Encrypt.signParams(pwd,customkey))
                .addParams("customcode",customkey)
                .addParams("status","1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null){
                            // The red packet branch of parseReturnData writes the count straight
                            // into red_packet_tv.
                            parseReturnData(response,GET_REDPACKET_FLAG);
                        }

                    }
                });

    }
    /**
     * The three requests are independent and may complete in any order; each response updates only
     * its own views. When logged out, no request is made and updateView blanks the cached strings.
     */
    private void initData(){
        // getActivity() is dereferenced directly, so this must only run while the fragment is
        // attached.
        BaseApplication myAp = (BaseApplication)getActivity().getApplication();
        myAp.initUserData();
        if(is_login) {
            getBalanceReportsData();
            getGrowValue();
            initRedpacketData(); //获取红包列表
        }else{
            updateView();
        }

    }

    /**
     * With code 200, flag 2 copies singleResult's blance and reports into the static fields and
     * calls updateView, while GET_REDPACKET_FLAG stores the array length. With another code, only
     * flag 2 redraws, so the previous values stay on screen. Any other flag is ignored. A
     * JSONException, such as a missing key, stops parsing and only prints the stack trace.
     */
    private void parseReturnData(String response,int flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            jsonObject.getString("message");
            if(code == 200){
                if(flag == 2) {
                    JSONObject singleResult = jsonObject.getJSONObject("singleResult");
                    blance = singleResult.getString("blance");
                    reports = singleResult.getString("reports");
                    updateView();
                }else if(flag == GET_REDPACKET_FLAG){
                    JSONArray redPacktJsonArray = jsonObject.getJSONArray("singleResult");
                    // Example: a singleResult array of 2 entries becomes "2", which is also cached
                    // for use elsewhere.
                    redpacketNum = redPacktJsonArray.length()+"";
                    red_packet_tv.setText(redpacketNum);
                }
            }else{
                if(flag == 2){
                    updateView();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取积分和报告数
    private void getBalanceReportsData() {
        // Sends the same three credential parameters as the other requests, with pwd passed
        // through Encrypt.signParams together with customkey. Its result comes back through
        // MyStringCallback and is handled by parseReturnData with flag 2.
        String url = AppConfig.APP_HTTP_URL_BLANCEREREPORTS;
        OkHttpUtils
                .post()
                .url(url)
                .addParams("cellphone", cellphone)
                .addParams("pwd", Encrypt.signParams(pwd, customkey))
                .addParams("customcode", customkey)
                .build().execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
            @Override
            public void backString(String backdata) {
                    parseReturnData(backdata,2);
            }
        }));
    }

    //获取成长值
    private void getGrowValue(){
        String url = AppConfig.APP_HTTP_GETGROWVALUE;
        OkHttpUtils
                .post()
                .url(url)
                .addParams("cellphone", cellphone)
                .addParams("pwd", Encrypt.signParams(pwd, customkey))
                .addParams("customcode", customkey)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // This response is parsed inline rather than through parseReturnData. With code
                // 200, the data field is shown as-is, and the static growValue field is not
                // updated.
                try {
                    JSONObject obj_data = new JSONObject(response);
                    int code = obj_data.getInt("code");
                    if(code == 200){
                        growth_value_tv.setText(obj_data.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Logged out: the cached strings are emptied before being written, so the previous account's
     * values do not linger, and the login row replaces the name and growth rows. Logged in: only
     * visibility changes, and the views show whatever the static fields currently hold.
     */
    private  void updateView(){
        //更新账户相关信息
        if(is_login) {
            login_ll.setVisibility(View.GONE);
            account_name_tv.setVisibility(View.VISIBLE);
            account_growth_value_ll.setVisibility(View.VISIBLE);
        }else{
            realName = "";
            blance = "";
            reports = "";
            redpacketNum = "";
            account_name_tv.setVisibility(View.GONE);
            account_growth_value_ll.setVisibility(View.GONE);
            login_ll.setVisibility(View.VISIBLE);
            // The red packet count is written here only when logged out; when logged in,
            // parseReturnData sets it.
            red_packet_tv.setText(redpacketNum);
        }

        account_name_tv.setText(realName);
        integral_balance_tv1.setText(blance);
        my_report_tv.setText(reports);
    }
    private void initView(View rootView) {
        // Each cast must match the widget type in fragment_my_info; a mismatch throws
        // ClassCastException here.
        integral_balance_rl = (LinearLayout) rootView.findViewById(R.id.integral_balance_rl);
        my_report_rl = (RelativeLayout) rootView.findViewById(R.id.my_report_rl);
        my_report_tv = (TextView) rootView.findViewById(R.id.my_report_tv);
        integral_balance_tv1 = (TextView) rootView.findViewById(R.id.integral_balance_tv1);
        account_name_tv = (TextView) rootView.findViewById(R.id.account_name_tv);
        register_share_rl = (RelativeLayout) rootView.findViewById(R.id.register_share_rl);
        my_qr_code_rl = (RelativeLayout) rootView.findViewById(R.id.my_qr_code_rl);
        contact_us_rl = (RelativeLayout) rootView.findViewById(R.id.contact_us_rl);
        login_ll = (RelativeLayout) rootView.findViewById(R.id.login_ll);

        growth_value_tv = (TextView) rootView.findViewById(R.id.growth_value_tv);
        setting_image = (ImageView) rootView.findViewById(R.id.setting_image);
        account_growth_value_ll = (RelativeLayout) rootView.findViewById(R.id.account_growth_value_ll);
        user_head_image = (ImageView) rootView.findViewById(R.id.user_head_image);
        valuation_record_rl = (RelativeLayout) rootView.findViewById(R.id.valuation_record_rl);
        recharge_integral_rl = (RelativeLayout) rootView.findViewById(R.id.recharge_integral_rl);
        red_packet_ll = (LinearLayout) rootView.findViewById(R.id.red_packet_ll);
        red_packet_tv = (TextView) rootView.findViewById(R.id.red_packet_tv);

        // Each view registered here has a matching case in onClick, so adding a row needs changes
        // in both places.
        integral_balance_rl.setOnClickListener(this);
        my_report_rl.setOnClickListener(this);
        register_share_rl.setOnClickListener(this);
        my_qr_code_rl.setOnClickListener(this);
        contact_us_rl.setOnClickListener(this);
        login_ll.setOnClickListener(this);
        setting_image.setOnClickListener(this);
        user_head_image.setOnClickListener(this);
        valuation_record_rl.setOnClickListener(this);
        recharge_integral_rl.setOnClickListener(this);
        red_packet_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Views are told apart by id. Rows that need an account show a short toast when logged
        // out. The head image instead sends a logged-out user to LoginActivity, and the login row
        // and contact row work in either state.
        switch (view.getId()){
            case R.id.contact_us_rl:
                contact_us();

                break;
            case R.id.setting_image:
                if (is_login) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.red_packet_ll:
                if (is_login) {
                    Intent intent = new Intent(getActivity(), RedPacketActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.user_head_image:
                if (is_login) {
                    Intent intent = new Intent(getActivity(), MyAccountInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.login_ll:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.integral_balance_rl:
                if (is_login) {
                    Intent intent1 = new Intent(getActivity(), IntegeralBalanceActivity.class);
                    startActivity(intent1);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.my_report_rl:
                if (is_login) {
                    Intent intent2 = new Intent(getActivity(), MyReportActivityNew.class);
                    startActivity(intent2);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.valuation_record_rl:
                if (is_login) {
                    Intent intent3 = new Intent(getActivity(), HistoryEstimateActivity.class);
                    startActivity(intent3);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.recharge_integral_rl:
                if (is_login) {
                    Intent intent3 = new Intent(getActivity(), RechargeActivity.class);
                    // Labels the caller with this class name; RedPacketFragment sends its own name
                    // along with the packet's fields.
                    intent3.putExtra("from", "MyInfoFragment2");
                    startActivity(intent3);
                }else{
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register_share_rl:
                if (is_login) {
                    String url = AppConfig.APP_HTTP_SHARE_APK_DOWNLOAD;
                    showShare(url);
                }else{
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.my_qr_code_rl:
                if (is_login) {
                    Intent intent4 = new Intent(getActivity(), EstimateResultActivity.class);
                    // The URL is the configured prefix followed directly by unicode; for example,
                    // a unicode of "AB12" gives prefix + "AB12".
                    String url = AppConfig.APP_HTTP_URL_MY_QR_CODE + unicode;
                    intent4.putExtra("url", url);
                    intent4.putExtra("from", "MyInfoFragment2");
                    startActivity(intent4);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds a confirmation dialog from dialog_normal_view. The call starts only from the positive
     * button, and both buttons dismiss the dialog.
     */
    private void contact_us() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_normal_view, null);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView phone_number_tv = (TextView) view.findViewById(R.id.message_tv);
        TextView negetive_btn = (TextView) view.findViewById(R.id.negetive_btn);
        TextView positive_btn = (TextView) view.findViewById(R.id.positive_btn);
        title_tv.setText("联系我们");
        phone_number_tv.setText("确定拨打：000-55501234吗？");
        // Declared final so the button listeners below can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.show();

        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL places the call directly instead of opening the dialer, so it needs
                // the CALL_PHONE permission; without it, startActivity throws SecurityException.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + "000-55501234"));
                //启动
                startActivity(phoneIntent);
                dialog.dismiss();
            }
        });
        negetive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 分享界面
     */
    private void showShare(String url) {
        // ShareSDK is initialised on every call before the share sheet is built. The same url
        // serves as the title link, content link and site link.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("估估车注册");
        // titleUrl 标题跳转链接
        oks.setTitleUrl(url);

        // 网络图片 url
        oks.setImageUrl(AppConfig.APP_HTTP_URL_APP_ICON);
        oks.setUrl(url);
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite("估估车");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(getActivity());
    }

}
