/*
 * Changes the account password. onCreate reads the login flag from shared preferences, and
 * initView shows the old-password row only when MyInfoFragment2 holds a stored password. save
 * checks the inputs and posts the old and new passwords with the account credentials. When
 * parseJson yields 200, save updates both the static password and the "pwd" preference, then
 * closes the screen.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText pwd_et, new_pwd1_et, new_pwd2_et;
    private LinearLayout pwd_et_ll;
    private String pwd = "";
    private int login_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        login_flag = SharedPrefsUtils.getIntegerPreference(this, "login_flag", 0);
        initView();
    }

    private void initView() {
        initToolBar("修改密码", true);
        pwd_et = (EditText) findViewById(R.id.pwd_et);
        new_pwd1_et = (EditText) findViewById(R.id.new_pwd1_et);
        new_pwd2_et = (EditText) findViewById(R.id.new_pwd2_et);
        pwd_et_ll = (LinearLayout) findViewById(R.id.pwd_et_ll);

        // isEmpty is called on MyInfoFragment2.pwd, so it must not be null here. The same test in
        // save decides whether the old password comes from the field or from the stored value.
        if (!MyInfoFragment2.pwd.isEmpty()) {
            pwd_et_ll.setVisibility(View.VISIBLE);
        } else {
            pwd_et_ll.setVisibility(View.GONE);
        }
    }

    public void save(View v) {
        if (!MyInfoFragment2.pwd.isEmpty()) {
            pwd = pwd_et.getText().toString().trim();
        } else {
            // With no stored password the row is hidden, so the stored value itself becomes the
            // old password and the first check below cannot fire.
            pwd = MyInfoFragment2.pwd;
        }
        final String newPwd1 = new_pwd1_et.getText().toString().trim();
        final String newPwd2 = new_pwd2_et.getText().toString().trim();

        if (pwd.length() == 0 && !MyInfoFragment2.pwd.isEmpty()) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
        } else if (newPwd1.length() == 0 && newPwd2.length() == 0) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if (!newPwd1.equals(newPwd2)) {
            Toast.makeText(this, "请输入相同新密码", Toast.LENGTH_SHORT).show();
        } else {
            // When isNetConnected is false, nothing is sent and this method shows no feedback.
            if (isNetConnected()) {
                creatProgressBar();
                String url = AppConfig.APP_HTTP_SAVEPWD;
                OkHttpUtils.post().url(url)
                        .addParams("cellphone", MyInfoFragment2.cellphone)
                        .addParams("pwd", Encrypt.signParams(pwd, MyInfoFragment2.customkey))
                        .addParams("xpwd", pwd)
                        .addParams("pwd1", newPwd1)
                        .addParams("pwd2", newPwd2)
                        .addParams("customcode", MyInfoFragment2.customkey)
                        .build()
                        .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                            @Override
                            public void backString(String backdata) {
                                int code = parseJson(backdata);
                                if (code == 200) {
                                    // The static field and the preference change only after the
                                    // server accepts, so later requests sign with the new
                                    // password. On any other code the activity stays open.
                                    MyInfoFragment2.pwd = newPwd1;
                                    SharedPrefsUtils.setStringPreference(ModifyPasswordActivity.this, "pwd", newPwd1);
                                    finish();
                                }
                            }
                        }));
            }
        }
    }
}
