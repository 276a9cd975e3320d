/*
 * Shows a full-width vehicle inspection report example image whose height is derived from the
 * screen width.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.BaseApplication;

/**
 * 验车报告示例图
 */
public class ReportExampleActivity extends BaseActivity{
    private BaseApplication myApp;
    private ImageView iv_bg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_example);
        myApp= (BaseApplication) getApplication();
        initView();
    }

    public void initView(){
        initToolBar("验车",true);
        iv_bg= (ImageView) findViewById(R.id.iv_bg);
        // Height is the width divided by 10, then times 55, with the division done first: a
        // 1080-pixel-wide screen gives 108 × 55 = 5940 pixels.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(myApp.getScreenWidth(), (myApp.getScreenWidth()/10)*55);
        iv_bg.setLayoutParams(lp);
    }
}
