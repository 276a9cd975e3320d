/*
 * Shows the static app introduction layout under a toolbar titled 估估车介绍, whose back arrow finishes
 * the screen.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;

import com.renrivia.guguche.R;

public class ApplactionIntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_introduce);
        initToolBar("估估车介绍",true);
    }
}
