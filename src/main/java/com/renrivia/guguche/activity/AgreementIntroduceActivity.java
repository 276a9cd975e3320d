/*
 * Shows the static agreement layout; initToolBar is never called, so there is no toolbar title or
 * back handler.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;

import com.renrivia.guguche.R;

public class  AgreementIntroduceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_introduce);
    }



}
