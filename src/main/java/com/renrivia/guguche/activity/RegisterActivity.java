/*
 * Drives a two-step phone registration screen. Step one asks the server for an SMS code, sending
 * the phone number as RSA-encrypted, Base64-encoded JSON, and starts a 60-second countdown that
 * locks the request button; next_step then posts the phone and code for validation. When
 * parseReturnJson sees code 200 for that validation, it sets register_step to 2 and swaps the
 * visible panels, so the next call to next_step reads the name and passwords and posts the
 * registration. A 200 reply to the registration closes the screen. Every network reply goes
 * through parseReturnJson, tagged 1, 2 or 3 for the request it answers.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Base64Utils;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.NetUtil;
import com.renrivia.guguche.utils.RSAUtils;
import com.renrivia.guguche.utils.StringUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    private LinearLayout input_personal_info_ll,register_phone__ll;
    private TextView register_phone_tv,input_personal_info_tv;
    private EditText phone_et,recode_et,account_et,input_passwod_et,input_passwod_again_et;
    private Button get_sms_btn,next_step_btn;
    /**
     * Holds 1 while the phone panel is shown and 2 once the server has accepted the SMS code; only
     * parseReturnJson changes it, and next_step branches on it.
     */
    private int register_step=1;//标记注册步骤
    private MyCount myCount;
    private RadioGroup radiogroup;

    /**
     * Filled by next_step from the inputs; phone keeps the value validated in step one and is sent
     * again with the registration.
     */
    private String phone="",sms_code="",realName="",password_1="",password_2="";
    /**
     * Sent as the title parameter; onCheckedChanged sets it to 1 or 2, and it stays 0 if no radio
     * button is checked.
     */
    private int sex_flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        initToolBar("注册",true);
        register_phone_tv= (TextView) findViewById(R.id.register_phone_tv);
        input_personal_info_tv= (TextView) findViewById(R.id.input_personal_info_tv);

        phone_et= (EditText) findViewById(R.id.phone_et);
        recode_et= (EditText) findViewById(R.id.recode_et);
        get_sms_btn= (Button) findViewById(R.id.get_sms_btn);

        register_phone__ll= (LinearLayout) findViewById(R.id.register_phone__ll);
        input_personal_info_ll= (LinearLayout) findViewById(R.id.input_personal_info_ll);

        radiogroup= (RadioGroup) findViewById(R.id.radiogroup);

        account_et= (EditText) findViewById(R.id.account_et);
        input_passwod_et= (EditText) findViewById(R.id.input_passwod_et);
        input_passwod_again_et= (EditText) findViewById(R.id.input_passwod_again_et);

        next_step_btn= (Button) findViewById(R.id.next_step_btn);

        // Only the phone panel shows at start; parseReturnJson swaps the panels after step one
        // succeeds.
        input_personal_info_ll.setVisibility(View.GONE);


        get_sms_btn.setOnClickListener(this);
        radiogroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.get_sms_btn:
                //获取验证码
                getMsgCode();
                break;

        }
    }

    /**
     * Handles the next button for both steps. Step one needs a non-empty phone and code and a
     * network connection. Step two needs a name and two non-empty, equal passwords. Each failed
     * check shows a toast and sends nothing, and each send first shows a progress bar.
     */
    public void next_step(View v){
        if(register_step==1){
            phone=phone_et.getText().toString().trim();
            sms_code=recode_et.getText().toString().trim();
            // Only emptiness is checked here, unlike getMsgCode, which also checks the phone
            // format.
            if(phone.length()>0&&sms_code.length()>0){
                if(NetUtil.checkNet(this)){
                    creatProgressBar();
                    OkHttpUtils.post()
                            .url(AppConfig.APP_HTTP_PHONEVALIDATE)
                            .addParams("cellphone",phone)
                            .addParams("reg",sms_code)
                            .build()
                            .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                                @Override
                                public void backString(String backdata) {
                                    // Tag 3 marks the code-validation reply, which parseReturnJson
                                    // uses to advance to step two.
                                    parseReturnJson(backdata,3);
                                }
                            }));
                }else{
                    NetUtil.checkNetShowDialog(this);
                }
            }else{
                Toast.makeText(this,"请输入手机号和验证码",Toast.LENGTH_SHORT).show();
            }
        }else{
            realName=account_et.getText().toString().trim();
            password_1=input_passwod_et.getText().toString().trim();
            password_2=input_passwod_again_et.getText().toString().trim();
            if(realName.isEmpty()){
                Toast.makeText(this,"请输入账号",Toast.LENGTH_SHORT).show();
            }else{

                if(password_1.length()==0||password_2.length()==0){
                    Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show();
                }else{
                    //注册
                    if(password_1.equals(password_2)){
                        if(NetUtil.checkNet(this)){
                            creatProgressBar();
                            String url= AppConfig.APP_HTTP_REGISTER;
                            OkHttpUtils.post()
                                    .url(url)
                                    .addParams("cellphone",phone)
                                    .addParams("realName",realName)
                                    .addParams("pwd",password_1)
                                    .addParams("title",""+sex_flag)
                                    .build()
                                    .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                                        @Override
                                        public void backString(String backdata) {
                                            // Tag 2 marks the registration reply; a 200 here
                                            // closes the activity.
                                            parseReturnJson(backdata,2);
                                        }
                                    }));
                        }else{
                            NetUtil.checkNetShowDialog(this);
                        }

                    }else{
                        Toast.makeText(this,"两次输入的密码必须相同",Toast.LENGTH_SHORT).show();
                    }



                }

            }



        }
    }

    /**
     * 获取验证码
     */
    private void getMsgCode(){
       // Requires an 11-character string that StringUtil.isPhone accepts; anything else only shows
       // a toast.
       String phone_number= phone_et.getText().toString().trim();
        if(phone_number.length()==11&& StringUtil.isPhone(phone_number)){
            if(NetUtil.checkNet(RegisterActivity.this)){
                // Ticks once per second for 60 seconds, and it starts before the request is sent,
                // so the button is locked even while the request is in flight.
                myCount = new MyCount(60000, 1000);
                myCount.start();
                creatProgressBar();
                String url= AppConfig.APP_HTTP_GET_SMS_CODE;
                String afterencrypt="";
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("cellphone",phone_number);
                    PublicKey publicKey= RSAUtils.loadPublicKey(MyInfoFragment2.publicKey);
                    byte[] encryptByte = RSAUtils.encryptData(jsonObject.toString().getBytes(), publicKey);
                    afterencrypt= Base64Utils.encode(encryptByte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OkHttpUtils.post()
                        .url(url)
                        .addParams("reqdata",afterencrypt)
                        .build()
                        .execute(new MyStringCallback(RegisterActivity.this, new MyStringCallback.CallBack() {
                            @Override
                            public void backString(String backdata) {
                                // Tag 1 marks the SMS request; parseReturnJson only shows its
                                // message.
                                parseReturnJson(backdata,1);
                            }
                        }));
            }else{
                NetUtil.checkNetShowDialog(this);
            }

        }else{
            Toast.makeText(this,"请输入正确手机号码",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects an integer code and a string message, then hides the progress bar and toasts the
     * message for every tag. After that, code 200 with tag 3 moves to step two and code 200 with
     * tag 2 finishes. If the reply is not JSON or lacks either key, the exception is printed and
     * the progress bar stays up, because dismissProgressbar runs after the parsing.
     */
    private void parseReturnJson(String response, int http_flag) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            int code=jsonObject.getInt("code");
            String msg=jsonObject.getString("message");
            dismissProgressbar();
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();

            if(code==200&&http_flag==3){
                //验证码正确，进入第二步
                register_step=2;
                // Hides the keyboard, which may still be open from typing the code, before the
                // panels swap.
                HideKeyboard();
                // Recolours the step labels so the second step reads as current.
                register_phone_tv.setTextColor(getResources().getColor(R.color.gray_800));
                input_personal_info_tv.setTextColor(getResources().getColor(R.color.textcolor_green));
                register_phone__ll.setVisibility(View.GONE);
                input_personal_info_ll.setVisibility(View.VISIBLE);
                next_step_btn.setText("完成");
            }
            if(code==200&&http_flag==2){
                //注册结束，关闭页面
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }



        @Override

        public void onTick(long millisUntilFinished) {

            get_sms_btn.setEnabled(false);

            // Integer division drops the remainder: 45500 ms left shows as 45s.
            get_sms_btn.setText(millisUntilFinished / 1000 + "s后可重新获取");

            get_sms_btn.setTextColor(getResources().getColor(R.color.gray_500));
        }



        @Override

        public void onFinish() {

            myCount.cancel();

            // Re-enables the button so a new code can be requested.
            get_sms_btn.setEnabled(true);

            get_sms_btn.setText("获取验证码");

            get_sms_btn.setTextColor(getResources().getColor(R.color.textcolor_green));
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // Any other checked id, including -1 when the selection is cleared, leaves sex_flag
        // unchanged.
        switch (checkedId){
            case R.id.radiobutton1:
                sex_flag=1;

                break;
            case R.id.radiobutton2:
                sex_flag=2;

                break;
        }

    }

    public void HideKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides only when an input method is active and some view has focus, since getCurrentFocus
        // can return null.
        if(imm.isActive() && view!=null){
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
}
