/*
 * Shows the license agreement layout under a toolbar whose title comes from a string resource.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;

import com.renrivia.guguche.R;

public class LicenseArgeementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_argeement);

        initToolBar(getString(R.string.license_argeement), true);

    }
}
