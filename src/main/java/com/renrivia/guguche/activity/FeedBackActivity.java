/*
 * Collects feedback text, an email and a phone number, checks them in commit, and posts them to
 * the feedback endpoint, closing the screen when the server answers with code 200.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.StringUtil;
import com.zhy.http.okhttp.OkHttpUtils;

public class FeedBackActivity extends BaseActivity {

    private EditText feedback_context_edit;
    private EditText email_et,phone_et;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        initToolBar("意见反馈",true);
        feedback_context_edit = (EditText) findViewById(R.id.feedback_context_edit);
        email_et = (EditText) findViewById(R.id.email_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty feedback, then an
     * email that is empty or fails StringUtil.isEmail, then a phone that is not exactly 11
     * characters or fails StringUtil.isPhone. For example, a 10-digit number is rejected before
     * isPhone runs.
     */
    public void commit(View v){
        String feedback_content = feedback_context_edit.getText().toString().trim();
        String email = email_et.getText().toString().trim();
        String phone = phone_et.getText().toString().trim();
        if (feedback_content.length()==0){
            Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(email.length()>0 && StringUtil.isEmail(email))){
            Toast.makeText(FeedBackActivity.this, "请输入正确邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!((phone.length()==11)&& StringUtil.isPhone(phone))){
            Toast.makeText(FeedBackActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // With no network, nothing is sent and no bar is shown.
        if (isNetConnected()){
            creatProgressBar();
            String url = AppConfig.APP_HTTP_FEEDBACK;
            OkHttpUtils.post().url(url)
                    .addParams("suggestion",feedback_content)
                    .addParams("email",email)
                    .addParams("mobilephone",phone)
                    .build().execute(new MyStringCallback(this,new MyStringCallback.CallBack() {
                @Override
                public void backString(String backdata) {
                    // parseJson turns the reply into its code. Only 200 closes the screen; any
                    // other code keeps the form open so it can be sent again.
                    int code = parseJson(backdata);
                    if (code==200){
                        finish();
                    }
                }
            }));
        }
    }

}
