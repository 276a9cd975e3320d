/*
 * Lets the user switch automatic journey recording on or off with a checkbox. The choice is stored
 * under "journey_switch_state" as "on" or "off" and read back in onCreate to set the box. Each
 * click also sets JourneyConfig.isAutoMode and starts or stops recording through
 * HandleJourneyService.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.renrivia.guguche.R;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.evvirix.journey.HandleJourneyService;
import com.evvirix.journey.utils.JourneyConfig;

/**
 * 开启行程
 */
public class JourneySettingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox start_journey_switch;
    private String journey_switch_state = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_setting);

        // Read once, before initView, so initStartJourneySwitch can set the box from it.
        journey_switch_state = SharedPrefsUtils.getStringPreference(JourneySettingActivity.this, "journey_switch_state");
        initView();
    }

    private void initView() {
        initToolBar("开启行程", true);

        start_journey_switch = (CheckBox) findViewById(R.id.start_journey_switch);
        initStartJourneySwitch();

        start_journey_switch.setOnClickListener(this);
    }

    private void initStartJourneySwitch() {

        // An empty stored value checks the box just as "on" does; any other value leaves it
        // unchecked.
        if (journey_switch_state.equals("") || journey_switch_state.equals("on")) {
            start_journey_switch.setChecked(true);
        } else {
            start_journey_switch.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {

        // A CheckBox flips its own state before the click listener runs, so isChecked() gives the
        // new choice.
        if (start_journey_switch.isChecked()) { //开启
            SharedPrefsUtils.setStringPreference(JourneySettingActivity.this, "journey_switch_state", "on");
            JourneyConfig.isAutoMode = true;
            HandleJourneyService.startJourney();

        } else { //关闭
            SharedPrefsUtils.setStringPreference(JourneySettingActivity.this, "journey_switch_state", "off");
            JourneyConfig.isAutoMode = false;
            HandleJourneyService.stopJourney();
        }

    }

}
