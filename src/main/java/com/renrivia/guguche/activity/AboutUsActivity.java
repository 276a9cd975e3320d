/*
 * Shows a fixed page with a toolbar and two tappable rows; the activity is the click listener for
 * both rows and opens a separate activity for each.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrivia.guguche.R;

/**
 * 关于我们: a static page whose two entries open the introduction and the licence agreement.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initToolBar("关于我们", true);
        findViewById(R.id.app_introduce_rl).setOnClickListener(this);
        findViewById(R.id.license_argeement_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; any id other than the two rows registered in
        // onCreate does nothing.
        switch (v.getId()) {
            case R.id.app_introduce_rl:
                startActivity(new Intent(this, ApplactionIntroduceActivity.class));
                break;
            case R.id.license_argeement_rl:
                startActivity(new Intent(this, LicenseArgeementActivity.class));
                break;
        }
    }
}
