/*
 * Lets a logged-in user submit a vehicle VIN and routes the server's answer to payment, to an
 * existing report, or to a toast. The fragment handles its own clicks. The example button opens
 * ReportExampleActivity, the phone text opens a dialog that places a call, and the request button
 * runs vinValidateVar. vinValidateVar reads the login flag and credentials from shared preferences
 * and sends the VIN with a signed password. parseReturnData builds a PayActivity intent from
 * "singleResult" and uses code and reportcode to decide whether to start it, ask first through
 * showAlerDialog, or only show the message. The example image and button are sized and placed from
 * the screen width.
 */
package com.renrivia.guguche.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.LoginActivity;
import com.renrivia.guguche.activity.PayActivity;
import com.renrivia.guguche.activity.ReportExampleActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.base.BaseApplication;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.widget.RichEditText;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateCarFragment extends BaseFragment implements View.OnClickListener {

    private RichEditText vin_et;
    /**
     * Holds the text most recently read from vin_et by vinValidateVar; it is empty until the first
     * request attempt.
     */
    private String vin_num = "";

    private Button btn_request;
    private Button btn_example;
    private TextView phone_call_tv;
    private ImageView iv_scanner;
    private View rootView;
    private ImageView iv_example_bg;//报告示例背景图
    /**
     * Provides the screen width used to size the example image and place the example button.
     */
    private BaseApplication myApp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_validate_car, container, false);
        // Must be assigned before initView, because initView calls myApp.getScreenWidth().
        myApp = (BaseApplication) getActivity().getApplication();
        initView();
        return rootView;
    }


    public void initView() {

        vin_et = (RichEditText) rootView.findViewById(R.id.vin_et);
        btn_request = (Button) rootView.findViewById(R.id.btn_request);
        btn_example = (Button) rootView.findViewById(R.id.btn_example);
        phone_call_tv = (TextView) rootView.findViewById(R.id.phone_call_tv);
        iv_scanner = (ImageView) rootView.findViewById(R.id.iv_scanner);
        iv_example_bg = (ImageView) rootView.findViewById(R.id.iv_example_bg);
        iv_scanner.setOnClickListener(this);//扫描车架号点击事件

        // The image spans the full screen width with half that as its height; a 1080 px wide
        // screen gives 1080 x 540.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myApp.getScreenWidth(), myApp.getScreenWidth()/2);
        iv_example_bg.setLayoutParams(layoutParams);//设置报告看背景图高度

        // Copies btn_example's current params so the button keeps its size while only its margins
        // change.
        RelativeLayout.LayoutParams layoutParams01 = new RelativeLayout.LayoutParams(btn_example.getLayoutParams());

        //设置报告示例button坐标
        layoutParams01.setMargins(myApp.getScreenWidth()/11, myApp.getScreenWidth()*10/25, 0,0);
        // Left margin is width/11 and top is width*10/25 with integer division; at 1080 px that is
        // 98 and 432.
        btn_example.setLayoutParams(layoutParams01);

        btn_example.setOnClickListener(this);//报告示例点击事件
        btn_request.setOnClickListener(this);//验车按钮点击事件
        phone_call_tv.setOnClickListener(this);//拨打客服电话

        //加载网络图片，设置默认图片与加载失败后显示图片
        Picasso.with(getContext()).load(AppConfig.APP_HTTP_YCBG).placeholder(R.drawable.iv_validate_bg).error(R.drawable.iv_validate_bg).into(iv_example_bg);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden while the progress view is showing, the view is dismissed so
        // it is not left visible.
        if (hidden){

            if (mProgressBarView != null){
                if (mProgressBarView.getVisibility() == View.VISIBLE)//如果加载框已经显示
                {
                    DismissProgressbar();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through with no action.
        switch (v.getId()) {
            case R.id.btn_example://跳转到报告示例界面activity
                Intent goExample = new Intent(getContext(), ReportExampleActivity.class);
                startActivity(goExample);
                break;
            case R.id.btn_request:

                vinValidateVar();
                break;
            case R.id.phone_call_tv://拨打客服电话
                call();
                break;
        }
    }

    private void call() {
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose dial
        // or cancel. Dial fires ACTION_CALL, which places the call directly, and Android requires
        // the CALL_PHONE permission for it.
        new AlertDialog.Builder(getActivity())
                .setTitle("拨打客服电话")
                .setMessage("021-55501234")
                .setCancelable(false)
                .setPositiveButton("拨号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:021-55501234"));
                        //启动
                        startActivity(phoneIntent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //不做操作
            }
        }).show();
    }


    /**
     * vin码验证请求，获取报告列表
     */
    private void vinValidateVar() {

        vin_num = vin_et.getRealText();

        String url = AppConfig.APP_HTTP_VALIDATEVIN;

        // Defaults to false when the preference was never written, so a user who has never logged
        // in is sent to LoginActivity.
        Boolean is_login = SharedPrefsUtils.getBooleanPreference(getActivity(), "is_login", false);

        String cellphone = SharedPrefsUtils.getStringPreference(getActivity(), "cellphone");//通过电话与密码获取报告
        String pwd = SharedPrefsUtils.getStringPreference(getActivity(), "pwd");

        // Checks run in order: logged in, VIN not empty, network connected. If the network check
        // fails, nothing is sent and no message is shown here.
        if (is_login) {//如果登陆了则去获取报告列表

            if (!vin_num.isEmpty()) {

                if (isNetConnected()) {
                    // Credentials come from shared preferences here, while the signing key comes
                    // from MyInfoFragment2.customkey.
                    OkHttpUtils
                            .post()
                            .url(url)
                            .addParams("cellphone", cellphone)
                            .addParams("inVIN", vin_num)
                            .addParams("pwd", Encrypt.signParams(pwd, MyInfoFragment2.customkey))
                            .addParams("customcode", MyInfoFragment2.customkey)
                            .build()
                            .execute(new MyStringCallback(getActivity(),new MyStringCallback.CallBack() {
                                @Override
                                public void backString(String backdata) {
                                    parseReturnData(backdata);//解析返回结果
                                }
                            }));

                }


            } else
            {Toast.makeText(getActivity(), "请输入vin码", Toast.LENGTH_SHORT).show();}

        }else {

            // The login screen is started and a toast is shown; no request is sent.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);

            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 解析返回数据
     */
    private void parseReturnData(String response) {

        try {
            // "code", "reportcode" and "message" must all be present at the top level; if any is
            // missing, the catch only prints the stack trace and the user sees nothing.
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("code");
            String reportcode =  jsonObject.getString("reportcode");
            String message = jsonObject.getString("message");
            Intent intent =  null;
            String id = "";


            // Codes 201 and 202 are treated alike. For any other code, intent stays null, but it
            // is only used inside the same 201/202 condition below.
            if (code == 201 || code == 202) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("singleResult");

                // The "blance" value is discarded, yet the key must still exist, since a missing
                // key throws and aborts the parse.
                jsonObject1.getString("blance");//是否有余额
                String brandname = jsonObject1.getString("brandname");//品牌名称
                int extradata = jsonObject1.getInt("extradata");//是否已购买1:是，0:没有
                String factoryname = jsonObject1.getString("factoryname");//厂商名称
                String gearnumber = jsonObject1.getString("gearnumber");//档位数量
                String geartype = jsonObject1.getString("geartype");//档位类型
                String modelid = jsonObject1.getString("modelid");//车系code
                String output = jsonObject1.getString("output");//排量
                String vin = jsonObject1.getString("vin");//vin
                // Kept in the outer variable so showAlerDialog can build the report link from it.
                id = jsonObject1.getString("id");//报告id

                intent = new Intent(getActivity(), PayActivity.class);
                intent.putExtra("vin", vin);
                intent.putExtra("extradata", extradata);
                intent.putExtra("factoryname", factoryname);
                intent.putExtra("brandname", brandname);
                intent.putExtra("gearnumber", gearnumber);
                intent.putExtra("geartype", geartype);
                intent.putExtra("output", output);
                intent.putExtra("modelid", modelid);
                intent.putExtra("reportcode", reportcode);
                intent.putExtra("relationshipId", "");


            }

            //如果返回的结果是成功才可以进行支付处理
            if (code == 201 ||code == 202)
            {if(reportcode.equals("505"))
                showAlerDialog(code, intent, id);
            else if(reportcode.equals("506")||reportcode.equals("501")){
                // Reportcode "505" opens the purchase dialog, "506" and "501" only show the
                // message, and any other reportcode goes straight to payment.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            else{
                // For example, code 202 with reportcode "500" lands here, and PayActivity receives
                // integral_flag 202.
                intent.putExtra("integral_flag", code);//可以点击查看详情传到支付界面
                startActivity(intent);}
            }

            else Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            // Parse errors are only logged, and no navigation or message follows.
            e.printStackTrace();
        }
    }

    /**
     * 弹出前往查看dialog
     * @param code
     * @param intent
     * @param id
     */
    private void showAlerDialog( final int code, final Intent intent, final String id )
    {
        // Cannot be dismissed by back or an outside tap. "Continue" starts the PayActivity intent
        // prepared in parseReturnData, with integral_flag set to the response code. "View" opens
        // the existing report instead.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("您已购买过此报告")
                .setCancelable(false)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    /*继续购买*/
                        intent.putExtra("integral_flag", code);
                        startActivity(intent);
                    }
                }).setNegativeButton("查看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                        /*跳转到生成的测评报告URL界面*/
                Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                // The URL is the base constant followed directly by the id, then cellphone, the
                // signed pwd and customcode as query pairs. These credentials come from
                // MyInfoFragment2's static fields, not from shared preferences.
                String url = AppConfig.APP_HTTP_URL_REPORTDETAIL + id+"&cellphone="+MyInfoFragment2.cellphone+"&pwd="+Encrypt.signParams(MyInfoFragment2.pwd,MyInfoFragment2.customkey)+"&customcode="+MyInfoFragment2.customkey;//测评报告URL
                intent.putExtra("url", url);
                intent.putExtra("from", "ValidateCarFragment");
                intent.putExtra("vinreportid", "" + id);
                startActivity(intent);
            }
        }).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void HideKeyboard()
    {
        // getCurrentFocus returns null when no view has focus; the null check then skips hiding
        // the keyboard.
        View view = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() & view != null)
        {

            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
}
