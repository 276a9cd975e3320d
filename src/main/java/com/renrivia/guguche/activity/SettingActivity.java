/*
 * Settings screen that routes five rows and a message-reminder checkbox through one onClick. Rows
 * open other screens; the checkbox writes "on" or "off" to shared preferences and resumes or stops
 * JPush; the exit row clears the login flag in both preferences and MyInfoFragment2, deletes all
 * stored Estimate rows and closes. The saved switch state is read in onCreate before initView so
 * the checkbox can be set while the views are built.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrivia.guguche.R;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.SharedPrefsUtils;

import org.litepal.crud.DataSupport;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox sms_switch;
    private RelativeLayout change_phone_rl,modify_password_rl,feed_back_rl,about_us_rl,exit_rl;
    private TextView user_phone_tv, user_pwd_tv;
    /**
     * Saved reminder state, read once in onCreate and used only to set the checkbox's first state.
     */
    private String switch_state = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before initView, because initSmgSwitch reads this field.
        switch_state = SharedPrefsUtils.getStringPreference(this, "switch_state");
        initView();
    }

    @Override
    protected void onResume() {
        // Set on every resume from the static field rather than once in onCreate, so the number
        // follows that field each time this screen comes back to the front.
        user_phone_tv.setText(MyInfoFragment2.cellphone);
        super.onResume();
    }

    private void initView() {
        initToolBar("设置", true);
        change_phone_rl = (RelativeLayout) findViewById(R.id.change_phone_rl);
        modify_password_rl = (RelativeLayout) findViewById(R.id.modify_password_rl);
        feed_back_rl = (RelativeLayout) findViewById(R.id.feed_back_rl);
        about_us_rl = (RelativeLayout) findViewById(R.id.about_us_rl);
        exit_rl = (RelativeLayout) findViewById(R.id.exit_rl);
        user_phone_tv = (TextView) findViewById(R.id.user_phone_tv);
        user_pwd_tv = (TextView) findViewById(R.id.user_pwd_tv);
        sms_switch = (CheckBox) findViewById(R.id.sms_switch);

        // setChecked does not fire a click listener, so setting the box here never writes
        // preferences or touches JPush.
        initSmgSwitch();

        //控件的监听
        sms_switch.setOnClickListener(this);
        change_phone_rl.setOnClickListener(this);
        modify_password_rl.setOnClickListener(this);
        feed_back_rl.setOnClickListener(this);
        about_us_rl.setOnClickListener(this);
        exit_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_rl:
                Intent intent = new Intent(SettingActivity.this, ChangePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_password_rl:
                Intent intent1 = new Intent(this, ModifyPasswordActivity.class);
                startActivity(intent1);
                break;
            case R.id.feed_back_rl:
                Intent intent2 = new Intent(this, FeedBackActivity.class);
                startActivity(intent2);
                break;
            case R.id.about_us_rl:
                Intent intent4 = new Intent(this, AboutUsActivity.class);
                startActivity(intent4);
                break;
            case R.id.sms_switch:
                setSwitchState();
                break;
            case R.id.exit_rl:
                // Logging out clears the flag in preferences and in the static field, removes
                // every Estimate row through LitePal, then closes this screen.
                SharedPrefsUtils.setBooleanPreference(this, "is_login", false);
                MyInfoFragment2.is_login = false;
                DataSupport.deleteAll(Estimate.class);
                this.finish();
                break;
        }
    }
  /*
        初始化消息提醒开关
     */
    private void initSmgSwitch() {
        // Only a stored value other than empty or "on" unchecks the box, so both empty and "on"
        // mean reminders are enabled.
        if (switch_state.equals("") || switch_state.equals("on")) {
            sms_switch.setChecked(true);
        } else {
            sms_switch.setChecked(false);
        }
    }
     /*
        设置消息提醒开关状态并记录下来
     */
    private void setSwitchState() {
        // CompoundButton toggles its checked state before calling the click listener, so isChecked
        // is already the new state; tapping a checked box reads false, stores "off" and stops
        // push.
        if (sms_switch.isChecked()) {
            SharedPrefsUtils.setStringPreference(this, "switch_state", "on");
            JPushInterface.resumePush(getApplicationContext());
        } else {
            SharedPrefsUtils.setStringPreference(this, "switch_state", "off");
            JPushInterface.stopPush(getApplicationContext());
        }
    }
}
