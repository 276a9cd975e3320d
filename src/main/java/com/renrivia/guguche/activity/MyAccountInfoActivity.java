/*
 * Read-only view of the user's profile, drawn entirely from MyInfoFragment2's static fields. Views
 * are bound once in onCreate, but updateView runs in every onResume. Returning from
 * ModifyPersonalInfoActivity, which modify opens and which writes saved values back into those
 * fields, therefore shows the new data without a request.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.fragment.MyInfoFragment2;

public class MyAccountInfoActivity extends BaseActivity {

    private ImageView img_head;
    private TextView user_name_tv, user_call_tv, user_birthday_tv;
    private TextView user_address_tv, user_type_tv, register_date_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount_info);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    private void initView() {
        initToolBar("我的账户", true);
        img_head = (ImageView) findViewById(R.id.img_head);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        user_call_tv = (TextView) findViewById(R.id.user_call_tv);
        user_birthday_tv = (TextView) findViewById(R.id.user_birthday_tv);
        user_address_tv = (TextView) findViewById(R.id.user_address_tv);
        user_type_tv = (TextView) findViewById(R.id.user_type_tv);
        register_date_tv = (TextView) findViewById(R.id.register_date_tv);
    }

    private void updateView() {
        user_name_tv.setText(MyInfoFragment2.realName);
        // Titles 1 and 2 select the two forms of address; any other value leaves the text the
        // layout gave it.
        if (MyInfoFragment2.title == 1) {
            user_call_tv.setText("先生");
        } else if (MyInfoFragment2.title == 2) {
            user_call_tv.setText("女士");
        }
        user_birthday_tv.setText(MyInfoFragment2.birthday);
        // As on the edit screen, matching province and city names are shown once: "X" and "X"
        // gives "X", while "X" and "Y" gives "XY".
        if (MyInfoFragment2.provincename.equals(MyInfoFragment2.cityname)) {
            user_address_tv.setText(MyInfoFragment2.cityname);
        } else {
            user_address_tv.setText(MyInfoFragment2.provincename + MyInfoFragment2.cityname);
        }
        // Only type 1 has a label; any other type leaves the layout's text.
        if (MyInfoFragment2.type == 1) {
            user_type_tv.setText("普通用户");
        }
        register_date_tv.setText(MyInfoFragment2.createtime);
    }

    public void modify(View v) {
        Intent intent = new Intent(this, ModifyPersonalInfoActivity.class);
        startActivity(intent);
    }

}
