/*
 * Shows the vehicle inspection introduction screen, and its single button moves on to
 * VehicleDetectionActivity2.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renrivia.guguche.R;

public class VehicleDetectionActivity extends BaseActivity implements View.OnClickListener{

    private Button order_now_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detection);
        initView();

    }


    private void initView(){
        initToolBar("车辆检测",true);
        order_now_btn=(Button)findViewById(R.id.order_now_btn);
        order_now_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The only click listener is the order button, so any click opens the next step.
        Intent intent = new Intent(VehicleDetectionActivity.this,VehicleDetectionActivity2.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the next step does not
        // return here.
        finish();
    }
}
