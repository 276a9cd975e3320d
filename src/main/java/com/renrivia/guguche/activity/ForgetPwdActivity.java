/*
 * Runs a two-step password reset on one screen. Step one requests an SMS code: the phone number is
 * wrapped in JSON, RSA-encrypted with the public key held in MyInfoFragment2, Base64-encoded and
 * posted as reqdata, while MyCount locks the request button for 60 seconds. Pressing next with a
 * valid number and a non-empty code stores both in fields and turns the same two inputs into
 * password fields. Step two posts the stored number and code with the new password, and
 * parseReturnJson shows the server message for both requests, closing the screen only after a
 * successful reset.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Base64Utils;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.RSAUtils;
import com.renrivia.guguche.utils.StringUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{

    private TextView found_pwd_tv,new_pwd_tv;
    private EditText phone_et,sms_code_et;
    private Button get_sms_btn,next_step_btn;
    /**
     * Copied from the inputs when step one ends and sent with the new password in step two,
     * because the inputs themselves are cleared and reused.
     */
    private String msg_code,phone_number;
    /**
     * Kept in a field so onFinish can cancel it; each click on the request button creates a new
     * timer.
     */
    private MyCount myCount;
    /**
     * 1 while the inputs hold phone number and SMS code, 2 once they hold the new password twice;
     * nothing sets it back to 1.
     */
    private int find_pwd_step = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }
    private void initView() {
        found_pwd_tv = (TextView) findViewById(R.id.found_pwd_tv);
        new_pwd_tv = (TextView) findViewById(R.id.new_pwd_tv);

        phone_et = (EditText) findViewById(R.id.phone_et);
        sms_code_et = (EditText) findViewById(R.id.sms_code_et);
        get_sms_btn = (Button) findViewById(R.id.get_sms_btn);
        next_step_btn = (Button) findViewById(R.id.next_step_btn);
        // Only the SMS button is registered here, so onClick does not check which view was
        // clicked.
        get_sms_btn.setOnClickListener(this);
        initToolBar("忘记密码",true);
    }
    @Override
    public void onClick(View v) {
        getMsgCode();
    }
    private void getMsgCode() {
        String phone_number = phone_et.getText().toString().trim();
        // The length test rejects anything that is not exactly 11 characters before
        // StringUtil.isPhone runs; a failing number gets a toast and no request.
        if(phone_number.length() == 11 && StringUtil.isPhone(phone_number)){
            if (isNetConnected()) {
                //开始  倒计时
                myCount = new MyCount(60000, 1000);
                myCount.start();
                creatProgressBar();
                //----- json ---
                String url = AppConfig.APP_HTTP_GET_SMS_CODE;
                String afterencrypt = "";
                // If building or encrypting fails, the stack trace is printed and reqdata is
                // posted as an empty string.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cellphone",phone_number);
                    PublicKey publicKey = RSAUtils.loadPublicKey(MyInfoFragment2.publicKey);
                    byte[] encryptByte = RSAUtils.encryptData(jsonObject.toString().getBytes(), publicKey);
                    afterencrypt = Base64Utils.encode(encryptByte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OkHttpUtils.post()
                        .url(url)
                        .addParams("reqdata",afterencrypt)
                        .build()
                        .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                            @Override
                            public void backString(String backdata) {
                                // Flag 1 marks the SMS request, so parseReturnJson only shows the
                                // message and keeps the screen open.
                                parseReturnJson(backdata,1);
                            }
                        }));
            }


        }else {
            Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
        }
    }
    public void next_step(View v) {
      if(find_pwd_step == 1){
          phone_number = phone_et.getText().toString();
          msg_code = sms_code_et.getText().toString().trim();
          if(phone_number.length()==11&& StringUtil.isPhone(phone_number)){
              if(msg_code.length() == 0){
                  Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                  return;
              }else{
                  // Moves to step two without asking the server about the code; the code is sent
                  // later as the reg parameter of the reset request.
                  find_pwd_step = 2;
                  found_pwd_tv.setTextColor(getResources().getColor(R.color.gray_800));
                  new_pwd_tv.setTextColor(getResources().getColor(R.color.textcolor_green));

                  get_sms_btn.setVisibility(View.GONE);
                  // The phone and code inputs are reused for the new password and its repeat, so
                  // they are cleared, given new hints and masked.
                  phone_et.setText("");
                  sms_code_et.setText("");
                  phone_et.setHint("请输入新密码");
                  sms_code_et.setHint("请再次输入新密码");
                  phone_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  sms_code_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  next_step_btn.setText("完成");

              }

          }else{
              Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
          }

      }else{
          String pwd1 = phone_et.getText().toString();
          String pwd2 = sms_code_et.getText().toString().trim();
          // The empty-input toast appears only when both fields are empty; in every other case the
          // two values must match before anything is sent.
          if(pwd1.length() == 0 && pwd2.length() == 0){
              Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
          }else{
              if(pwd1.equals(pwd2)){
                  if (isNetConnected()) {
                      creatProgressBar();
                      String url= AppConfig.APP_HTTP_FORGETPWD;

                      OkHttpUtils.post()
                              .url(url)
                              .addParams("cellphone", phone_number)
                              .addParams("reg", msg_code)
                              .addParams("pwd",pwd1)
                              .build()
                              .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                                  @Override
                                  public void backString(String backdata) {
                                      parseReturnJson(backdata,2);
                                  }
                              }));
                  }
              }else{
                  Toast.makeText(this, "两次输入的密码必须相同", Toast.LENGTH_SHORT).show();
              }

          }

      }
    }
    /**
     * Shared by both requests: flag 1 is the SMS request and flag 2 the reset. For example, code
     * 200 with flag 2 finishes the activity, while code 200 with flag 1 only shows the message.
     */
    private void parseReturnJson(String response,int flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            // Reached only after both code and message have been read; a JSONException skips the
            // dismissal and the toast.
            dismissProgressbar();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            if (code == 200&&flag == 2) {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the label, colour and enabled state of the SMS button during the wait that follows a
     * request.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_sms_btn.setEnabled(false);
            // Shows whole seconds left, for example 45000 ms remaining shows 45s.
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
