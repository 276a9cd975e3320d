/*
 * Vehicle-check screen: the user enters a VIN, and a tap on the request button, when logged in,
 * posts it to the validate endpoint with the phone number, a password signed with
 * MyInfoFragment2.customkey, and that key. The response goes through MyStringCallback into
 * parseReturnData, which for codes 201 and 202 packs the vehicle details into an Intent for
 * PayActivity and then, by reportcode, opens it, shows a toast, or asks through showAlerDialog
 * whether to continue to payment or view the existing report. The relationshipId extra received at
 * creation is forwarded to PayActivity. Other controls open a report example and offer a
 * phone-call dialog.
 */
package com.renrivia.guguche.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.base.BaseApplication;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.widget.RichEditText;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

public class ValidateCarActivity extends BaseActivity implements View.OnClickListener {
    private String vin_num = "";
    private View rootView;
    private RichEditText vin_et;
    private Button btn_request, btn_example;
    private TextView phone_call_tv;
    private ImageView iv_scanner,iv_example_bg;
    private BaseApplication myApp;
    /**
     * Taken from the launching Intent's extras in onCreate and passed on unchanged to PayActivity
     * in parseReturnData.
     */
    private String relationshipId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_car);
        myApp=(BaseApplication) getApplication();
        // The launching Intent must carry extras; this value is only forwarded, never read on this
        // screen.
        relationshipId= this.getIntent().getExtras().getString("relationshipId");
        initView();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
    /**
     * 初始化
     */
    public void initView() {
        initToolBar("验车", true);
        vin_et = (RichEditText) findViewById(R.id.vin_et);
        btn_request = (Button) findViewById(R.id.btn_request);
        btn_example = (Button) findViewById(R.id.btn_example);
        phone_call_tv=(TextView) findViewById(R.id.phone_call_tv);
        iv_scanner= (ImageView) findViewById(R.id.iv_scanner);
        iv_example_bg= (ImageView) findViewById(R.id.iv_example_bg);
        iv_scanner.setOnClickListener(this);

        // The example image spans the screen width and is half that high, e.g. 1080 px wide gives
        // 1080 x 540.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myApp.getScreenWidth(),myApp.getScreenWidth()/2);
        iv_example_bg.setLayoutParams(layoutParams);

        // Copying the button's current params keeps its width and height; only the margins are
        // changed so it sits over the image in proportion to screen width.
        RelativeLayout.LayoutParams exampleButtonParams=new RelativeLayout.LayoutParams(btn_example.getLayoutParams());
        // Integer math with multiplication first: for 1080 px, left is 1080/11 = 98 and top is
        // 10800/25 = 432, which falls inside the 540 px high image.
        exampleButtonParams.setMargins(myApp.getScreenWidth()/11,myApp.getScreenWidth()*10/25,0,0);
        btn_example.setLayoutParams(exampleButtonParams);


        btn_example.setOnClickListener(this);
        btn_request.setOnClickListener(this);
        phone_call_tv.setOnClickListener(this);
        //使用picasso 框架自带缓存机制
        Picasso.with(LitePalApplication.getContext()).load(AppConfig.APP_HTTP_YCBG).
                placeholder(R.drawable.iv_validate_bg).error(R.drawable.iv_validate_bg).into(iv_example_bg);
    }


    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id to the example screen, the VIN request or the call dialog.
        switch (v.getId()) {
            case R.id.btn_example:
                Intent intent_goto_example = new Intent(ValidateCarActivity.this, ReportExampleActivity.class);
                startActivity(intent_goto_example);
                break;
            case R.id.btn_request:
                vinValidateVar();
                break;
            case R.id.phone_call_tv:
                call();
                break;
        }
    }

//拨打电话
    private void call(){
        // Inflated without a parent and handed to the dialog; the buttons are wired after show and
        // use the final dialog reference to dismiss it.
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_normal_view, null);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView phone_number_tv = (TextView) view.findViewById(R.id.message_tv);
        TextView negetive_btn = (TextView) view.findViewById(R.id.negetive_btn);
        TextView positive_btn = (TextView) view.findViewById(R.id.positive_btn);
        title_tv.setText("联系我们");
        phone_number_tv.setText("确定拨打：021-00000000吗？");
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.show();
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:021-00000000"));
                startActivity(intent);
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

    private void vinValidateVar() {
        vin_num = vin_et.getRealText();//得到输入的vin码
        String url = AppConfig.APP_HTTP_VALIDATEVIN;// 验车post请求
        // Login state, phone and password come from preferences here, while the report link in
        // showAlerDialog takes phone and password from MyInfoFragment2's static fields.
        Boolean is_login = SharedPrefsUtils.getBooleanPreference(this, "is_login", false);
        String cellphone = SharedPrefsUtils.getStringPreference(this, "cellphone");
        String pwd = SharedPrefsUtils.getStringPreference(this, "pwd");
        // Checks run in the order login, non-empty VIN, network; a logged-out user is sent to
        // LoginActivity even with a VIN entered, and without network nothing is posted and this
        // method shows no message.
        if (is_login) {//判断是否已经登录
            if (!vin_num.isEmpty()) {//判断输入的vin码是否为空
                if (isNetConnected()) {
                        // The password parameter carries the output of Encrypt.signParams with
                        // customkey, and customcode sends that same key alongside it.
                        OkHttpUtils.post()
                                .url(url)
                                .addParams("cellphone", cellphone)
                                .addParams("inVIN", vin_num)
                                .addParams("pwd", Encrypt.signParams(pwd,MyInfoFragment2.customkey))
                                .addParams("customcode", MyInfoFragment2.customkey)
                                .build()
                                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                                    @Override
                                    public void backString(String backdata) {
                                        // Only the response body string is forwarded; parsing and
                                        // all follow-up screens are decided in parseReturnData.
                                        parseReturnData(backdata);
                                    }
                                }));
                }

            } else {//输入的vin码为空
                Toast.makeText(this, "请输入vin码", Toast.LENGTH_SHORT).show();
            }
        } else {//未登录
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    private void parseReturnData(String response) {
            try {
                // code, reportcode and message are read before any branch, so a body missing any
                // of them throws JSONException, caught below, and no toast or screen follows.
                JSONObject jsonObject = new JSONObject(response);
                final int code = jsonObject.getInt("code");
                String  reportcode= jsonObject.getString("reportcode");
                String message=jsonObject.getString("message");
                Intent intent=null;
                String  id="";

                // Only codes 201 and 202 read singleResult; its fields are copied as extras for
                // PayActivity, extradata as an int and the rest as strings.
                if (code == 201 || code == 202) {
                    JSONObject jsonObject1=jsonObject.getJSONObject("singleResult");
                    jsonObject1.getString("blance");
                    String brandname = jsonObject1.getString("brandname");
                    int extradata = jsonObject1.getInt("extradata");
                    String factoryname = jsonObject1.getString("factoryname");
                    String gearnumber = jsonObject1.getString("gearnumber");
                    String geartype = jsonObject1.getString("geartype");
                    String modelid = jsonObject1.getString("modelid");
                    String output = jsonObject1.getString("output");
                    String vin = jsonObject1.getString("vin");
                    id=jsonObject1.getString("id");

                    intent = new Intent(ValidateCarActivity.this, PayActivity.class);
                    intent.putExtra("vin", vin);
                    intent.putExtra("extradata", extradata);
                    intent.putExtra("factoryname", factoryname);
                    intent.putExtra("brandname", brandname);
                    intent.putExtra("gearnumber", gearnumber);
                    intent.putExtra("geartype", geartype);
                    intent.putExtra("output", output);
                    intent.putExtra("modelid", modelid);
                    intent.putExtra("reportcode",reportcode);
                }
                    // Repeats the condition above, so intent is the one built there and is
                    // non-null in this branch.
                    if (code == 201 || code == 202) {
                        intent.putExtra("relationshipId",relationshipId);
                        // reportcode 505 asks first through showAlerDialog; 506 and 501 only show
                        // the server message; any other reportcode opens PayActivity at once with
                        // integral_flag set to code, e.g. 202 for a 202 response.
                        if (reportcode.equals("505")){
                            showAlerDialog(code,intent,id);
                        }else if (reportcode.equals("506") || reportcode.equals("501")){
                            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                        }else{
                            intent.putExtra("integral_flag", code);
                            startActivity(intent);
                        }
                    }else {
                        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                    }
            } catch (JSONException e) {
                // Parse errors are only printed; the user sees nothing.
                e.printStackTrace();
            }
    }

    private void showAlerDialog(int code,Intent intent,final String id) {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您已购买过此报告")
                .setCancelable(false)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As on the direct path in parseReturnData, integral_flag is added only
                        // when PayActivity is actually started.
                        intent.putExtra("integral_flag", code);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ValidateCarActivity.this, EstimateResultActivity.class);
                        // The report URL is built by concatenation: the base URL is followed
                        // directly by id, then cellphone, the signed password and customcode as
                        // query parameters.
                        String url = AppConfig.APP_HTTP_URL_REPORTDETAIL +id + "&cellphone=" + MyInfoFragment2.cellphone + "&pwd=" + Encrypt.signParams(MyInfoFragment2.pwd,MyInfoFragment2.customkey) +"&customcode="+MyInfoFragment2.customkey;
                        intent.putExtra("url", url);
                        intent.putExtra("from", "ValidateCarFragment");
                        // id is passed both inside the URL and as the vinreportid extra.
                        intent.putExtra("vinreportid", ""+id);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
