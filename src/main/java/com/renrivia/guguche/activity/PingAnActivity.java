/*
 * Shows the car-loan screen by inflating its layout and setting the toolbar title through the base
 * class.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;

import com.renrivia.guguche.R;

public class PingAnActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_an);
        initToolBar("平安车贷", true);
    }
}
