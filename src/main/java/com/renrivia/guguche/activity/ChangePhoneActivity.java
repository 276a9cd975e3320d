/*
 * Rebinds the account to a new phone number in two steps, both confirmed by SMS code. The get-code
 * button's onClick RSA-encrypts the entered number, sends it Base64-encoded in reqdata to request
 * a code, and starts a 60-second countdown on the button. In step 1, next_step posts the number in
 * the field and the code for validation. A 200 reply to that (flag 2) switches to step 2, clearing
 * the fields and resetting the button. In step 2, next_step posts the new number, the code and the
 * current signed credentials. A 200 reply (flag 3) stores the new number and closes the activity.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Base64Utils;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.RSAUtils;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.utils.StringUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *更换绑定手机号
 */

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private Button get_sms_btn;
    private EditText phone_et;  //获取手机号
    private EditText msg_code_et;//获取验证码
    private TextView phone_bounded_tv;//已绑定手机号
    private TextView phone_pre_bound_tv;//待绑定手机号
    /**
     * onTick disables get_sms_btn, so no new code can be requested until the countdown ends or
     * step 2 cancels it.
     */
    private MyCount myCount;
    private Button next_step_btn;
    /**
     * next_step branches on this value, and parseReturnJson moves it to 2 after a successful
     * validation.
     */
    private int exchange_phone_step = 1;//默认1 第一步 2 第二步
    /**
     * next_step sets this and parseReturnJson reads it on flag 3 to store the number that was just
     * bound.
     */
    private String phone_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_phone);
        initView();
    }

    private void initView() {
        initToolBar("换绑手机",true);
        phone_bounded_tv = (TextView)findViewById(R.id.phone_bounded_tv);
        phone_pre_bound_tv = (TextView)findViewById(R.id.phone_pre_bound_tv);
        get_sms_btn = (Button)findViewById(R.id.get_sms_btn);
        phone_et = (EditText)findViewById(R.id.phone_et);
        msg_code_et = (EditText)findViewById(R.id.msg_code_et);
        next_step_btn = (Button)findViewById(R.id.next_step_btn);
        // Step 1 starts with the currently bound number in the field, so the code is sent to and
        // checked against that number.
        phone_et.setText(MyInfoFragment2.cellphone);
        // Only get_sms_btn is given this listener, so onClick handles only SMS code requests.
        get_sms_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        String phone_number = phone_et.getText().toString().trim();
        if(phone_number.length()==11 && StringUtil.isPhone(phone_number)){
            if(isNetConnected()) {
                //60s
                myCount = new MyCount(60000, 1000);
                myCount.start();
                creatProgressBar();
                String url = AppConfig.APP_HTTP_GET_SMS_CODE;
                String afterencrypt = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The payload is the JSON {"cellphone": number}, encrypted with the server
                    // public key held in MyInfoFragment2.
                    jsonObject.put("cellphone",phone_number);
                    PublicKey publicKey = RSAUtils.loadPublicKey(MyInfoFragment2.publicKey);
                    byte[] encryptByte = RSAUtils.encryptData(jsonObject.toString().getBytes(), publicKey);
                    afterencrypt = Base64Utils.encode(encryptByte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OkHttpUtils.post()//
                        .url(url)
                        .addParams("reqdata",afterencrypt)
                        .build()//
                        .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                            @Override
                            public void backString(String backdata) {
                                // Flag 1 only shows the server message and dismisses the progress
                                // bar; the step is unchanged.
                                parseReturnJson(backdata,1);
                            }
                        }));
            }
        }else{
            Toast.makeText(this,"请输入正确手机号码",Toast.LENGTH_SHORT).show();
        }
    }

    public void next_step (View v){
        // Unlike the code, the number is read without trim, and step 1 checks only that a code was
        // entered.
        phone_number = phone_et.getText().toString();
        String msg_code = msg_code_et.getText().toString().trim();
        if(exchange_phone_step ==1) {
            if (msg_code.length() == 0) {
                Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
            } else {
                if (isNetConnected()) {
                    creatProgressBar();
                    String url = AppConfig.APP_HTTP_PHONEVALIDATE;
                    OkHttpUtils.post()//
                            .url(url)
                            .addParams("cellphone", phone_number)
                            .addParams("reg", msg_code)
                            .build()//
                            .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                                @Override
                                public void backString(String backdata) {
                                    parseReturnJson(backdata, 2);
                                }
                            }));
                }
            }
        }else{
            // Step 2 needs an 11-digit number that passes StringUtil.isPhone before the code is
            // checked.
            if(phone_number.length()==11 && StringUtil.isPhone(phone_number)){
                    if (msg_code.length() == 0) {
                        Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                    } else {
                        if (isNetConnected()) {
                            creatProgressBar();
                            String url = AppConfig.APP_HTTP_XHONEVALIDATE;
                            OkHttpUtils.post()//
                                    .url(url)
                                    .addParams("newcellphone", phone_number)
                                    .addParams("reg", msg_code)
                                    .addParams("cellphone", MyInfoFragment2.cellphone)
                                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd,MyInfoFragment2.customkey))
                                    .addParams("customcode", MyInfoFragment2.customkey)
                                    .build()//
                                    .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                                        @Override
                                        public void backString(String backdata) {
                                            parseReturnJson(backdata, 3);
                                        }
                                    }));
                        }
                    }
            }else{
                Toast.makeText(this,"请输入正确手机号码",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The flag names the request: 1 is the SMS code, 2 is step-1 validation, 3 is the rebinding.
     */
    private void parseReturnJson(String response,int flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code =  jsonObject.getInt("code");
            String msg =  jsonObject.getString("message");
            // Dismissed once code and message parse, or in the catch when they don't.
            dismissProgressbar();
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            // The colour swap moves the highlight from the bound-number label to the new-number
            // label.
            if(code==200&&flag==2){
                exchange_phone_step = 2;
                phone_bounded_tv.setTextColor(getResources().getColor(R.color.gray_800));
                phone_pre_bound_tv.setTextColor(getResources().getColor(R.color.textcolor_green));
                phone_et.setText("");
                msg_code_et.setText("");
                phone_et.setEnabled(true);
                if(myCount!=null) {
                    // CountDownTimer.cancel stops the timer without calling onFinish, so the
                    // button is restored here so a code can be requested at once for the new
                    // number.
                    myCount.cancel();
                    get_sms_btn.setEnabled(true);
                    get_sms_btn.setText("获取验证码");
                    get_sms_btn.setTextColor(getResources().getColor(R.color.textcolor_green));
                }
                next_step_btn.setText("完成");
            }
            if(code==200&&flag==3){
                // Both the in-memory value and the "cellphone" preference are updated, so later
                // requests that read MyInfoFragment2.cellphone use the new number.
                MyInfoFragment2.cellphone = phone_number;
                SharedPrefsUtils.setStringPreference(this,"cellphone",phone_number);
                finish();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressbar();
        }
    }

    /**
     * An inner class, so its callbacks can reach get_sms_btn and the resources of the enclosing
     * activity.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval) ;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            get_sms_btn.setEnabled(false);
            get_sms_btn.setText(millisUntilFinished / 1000 + "s后可重新获取");
            get_sms_btn.setTextColor(getResources().getColor(R.color.gray_500));
        }
        @Override
        public void onFinish() {
            myCount.cancel();
            get_sms_btn.setEnabled(true);
            get_sms_btn.setText("获取验证码");
            get_sms_btn.setTextColor(getResources().getColor(R.color.textcolor_green));
        }
    }
}
