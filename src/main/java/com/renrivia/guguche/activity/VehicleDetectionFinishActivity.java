/*
 * Shows the screen reached after an inspection request is accepted. Its only listener is on
 * finish_btn, and a click closes the screen.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renrivia.guguche.R;

/*******
 * 车辆检测成功界面
 */
public class VehicleDetectionFinishActivity extends BaseActivity implements View.OnClickListener {

    private Button finish_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detection_finish);

        initView();
    }

    private void initView() {
        finish_btn=(Button) findViewById(R.id.finish_btn);

        finish_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click routed to this listener closes the screen, whichever view it came from.
        finish();
    }
}
