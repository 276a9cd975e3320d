/*
 * Edits the user's profile. onCreate copies the cached profile from MyInfoFragment2's static
 * fields into local fields, registers with the Otto bus, and builds the views and the birthday
 * picker. Tapping the region row fetches an area list and opens SelectCityActivity. A region later
 * posted as an IntentAction reaches otherAction, which replaces the province and city fields. save
 * posts the edited profile; on code 200 it writes the profile to shared preferences and back into
 * MyInfoFragment2 so other screens see it, then finishes.
 */
package com.renrivia.guguche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPersonalInfoActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText user_name_et, address_info_et;
    private LinearLayout user_birthday_rl, user_province_city_rl;
    private TextView user_birthday_et;
    private TextView user_type_tv, register_date_tv, user_province_city_et;
    private RadioGroup radiogroup;
    private TimePickerView pvTime;
    private LinearLayout lin_select_area;
    private ListView lv_province, lv_city;
    /**
     * Province, city and their ids start from the cached profile and change only in otherAction.
     * save sends them as they stand, so region data the user never touched is resubmitted
     * unchanged.
     */
    private String Province = "";
    private String city = "";
    private String Provinceid = "";
    private String Cityid = "";
    private String realName = "";
    private String birthday = "";
    private String address = "";
    /**
     * Holds 1 or 2 from the radio group and is sent as title. It stays 0 if neither button is ever
     * checked.
     */
    private int sex_flag;
    private String userTypeString = "";
    private int type;
    private String createtime = "";
    private JSONObject parm = new JSONObject();
    private LinearLayout lin_bottom;
    private EditText province_et, city_et;
    private LinearLayout province_rl, city_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_personal_info);

        Province = MyInfoFragment2.provincename;
        Provinceid = MyInfoFragment2.provinceid;
        realName = MyInfoFragment2.realName;
        city = MyInfoFragment2.cityname;
        Cityid = MyInfoFragment2.cityid;
        address = MyInfoFragment2.address;
        birthday = MyInfoFragment2.birthday;
        createtime = MyInfoFragment2.createtime;
        // Registration must happen before any region is chosen so that otherAction receives the
        // result; onDestroy undoes it.
        BusProvider.getInstance().register(this);
        initView();
        // initTime must run before the birthday row can be tapped, because onClick calls show on
        // pvTime.
        initTime();
    }

    private void initView() {
        initToolBar("我的账户", true);
        user_name_et = (EditText) findViewById(R.id.user_name_et);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        user_birthday_rl = (LinearLayout) findViewById(R.id.user_birthday_rl);
        user_birthday_et = (TextView) findViewById(R.id.user_birthday_et);
        user_province_city_rl = (LinearLayout) findViewById(R.id.user_province_city_rl);
        user_province_city_et = (TextView) findViewById(R.id.user_province_city_et);
        address_info_et = (EditText) findViewById(R.id.address_info_et);
        user_type_tv = (TextView) findViewById(R.id.user_type_tv);
        register_date_tv = (TextView) findViewById(R.id.register_date_tv);
        lin_select_area = (LinearLayout) findViewById(R.id.lin_select_area);
        lin_bottom = (LinearLayout) findViewById(R.id.lin_bottom);
        lv_city = (ListView) findViewById(R.id.lv_city);
        lv_province = (ListView) findViewById(R.id.lv_province);

        user_birthday_rl.setOnClickListener(this);
        user_province_city_rl.setOnClickListener(this);
        // The checked-change listener is attached before updateView checks a button, so that check
        // fires onCheckedChanged and sex_flag takes the stored title. If the listener were
        // attached later, sex_flag would stay 0 unless the user tapped a button.
        radiogroup.setOnCheckedChangeListener(this);
        lin_bottom.setOnClickListener(this);

        updateView();
    }

    private void updateView() {
        user_name_et.setText(realName);
        // A title other than 1 or 2 leaves no button checked.
        if (MyInfoFragment2.title == 1) {
            radiogroup.check(R.id.radiobutton1);
        } else if (MyInfoFragment2.title == 2) {
            radiogroup.check(R.id.radiobutton2);
        }
        user_birthday_et.setText(birthday);
        address_info_et.setText(address);
        if (MyInfoFragment2.type == 1) {
            user_type_tv.setText("普通用户");
        }
        // When the province and city names match, the name is shown once: "X" and "X" gives "X",
        // while "X" and "Y" gives "XY".
        if (Province.equals(city)) {
            user_province_city_et.setText(city);
        } else {
            user_province_city_et.setText(Province + city);
        }
        register_date_tv.setText(createtime);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_birthday_rl:
                HideKeyboard();
                pvTime.show();
                break;
            case R.id.user_province_city_rl:
                HideKeyboard();
                // The area request is sent with zone id "0"; the selection screen opens only after
                // the list arrives.
                getAreaList("0");
                break;
            case R.id.lin_bottom:
                // Tapping lin_bottom only hides the inline area panel lin_select_area.
                lin_select_area.setVisibility(View.GONE);
                break;
        }
    }

    public void HideKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs a window token, so nothing happens when no view has focus.
        if (imm.isActive()) {
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0); // 强制隐藏键盘
            }
        }
    }

    public void getAreaList(String zoneid) {
        if (isNetConnected()) {
            creatProgressBar();
            String url = AppConfig.APP_HTTP_AREA_LIST;
            OkHttpUtils.post().url(url)
                    .addParams("zoneId", zoneid)
                    .build()
                    .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            // The progress indicator started in getAreaList is dismissed first, so
                            // it clears on every outcome, including a parse failure.
                            dismissProgressbar();
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");
                                if (code == 200) {
                                    // The result is forwarded unparsed as a string in the
                                    // "areadata" extra, along with flag 1.
                                    String resultString = jsonObject.getString("result");
                                    Intent intent = new Intent(ModifyPersonalInfoActivity.this, SelectCityActivity.class);
                                    intent.putExtra("flag", 1);
                                    intent.putExtra("areadata", resultString);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ModifyPersonalInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        }
    }

    @Subscribe
    public void otherAction(IntentAction action) {
        try {
            String callfrom = action.getCallfrom();
            String callParameter = action.getCallParameter();

            // Only events whose callfrom equals this key are handled, and any other IntentAction
            // is ignored. A key missing from the parameter JSON throws after the earlier fields
            // were already assigned, leaving the region partly replaced.
            switch (callfrom) {
                case "ValuationQueryActivity_select_city":
                    JSONObject parameter = new JSONObject(callParameter);
                    Province = parameter.getString("province_name");
                    Provinceid = parameter.getString("provinceid");
                    Cityid = parameter.getString("city_id");
                    city = parameter.getString("city_name");
                    if (Province.equals(city)) {
                        user_province_city_et.setText(city);
                    } else {
                        user_province_city_et.setText(Province + city);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTime() {
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // With current year Y, the wheel spans Y-150 to Y and opens on today's date.
        pvTime.setRange(year - 150, year);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The chosen date only updates the text view; save later reads the birthday back
                // from that text.
                user_birthday_et.setText(getTime(date));
            }
        });
    }

    public static String getTime(Date date) {
        // A new formatter is created on each call. For example, 5 March of year Y formats as
        // "Y-03-05".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any other checked id leaves sex_flag unchanged.
        switch (checkedId) {
            case R.id.radiobutton1:
                sex_flag = 1;
                break;
            case R.id.radiobutton2:
                sex_flag = 2;
                break;
        }
    }

    public void save(View v) {
        if (isNetConnected()) {
            creatProgressBar();
            // Name, birthday and address are read from the views only here, so edits take effect
            // at save time.
            realName = user_name_et.getText().toString().trim();
            birthday = user_birthday_et.getText().toString().trim();
            address = address_info_et.getText().toString().trim();
            // type becomes 1 only when the label holds the text that updateView writes for type 1;
            // type is not included in the request.
            userTypeString = user_type_tv.getText().toString().trim();
            if (userTypeString.equals("普通用户")) {
                type = 1;
            }
            createtime = register_date_tv.getText().toString().trim();

            String cellphone = MyInfoFragment2.cellphone;
            String pwd = MyInfoFragment2.pwd;
            String url = AppConfig.APP_HTTP_SAVEINFORMATIONS;
            OkHttpUtils.post().url(url)
                    .addParams("cellphone", cellphone)
                    .addParams("pwd", Encrypt.signParams(pwd, MyInfoFragment2.customkey))
                    .addParams("realName", realName)
                    .addParams("provicne", Province)
                    .addParams("provinceid", Provinceid)
                    .addParams("city", city)
                    .addParams("cityid", Cityid)
                    .addParams("address", address)
                    .addParams("birthday", birthday)
                    .addParams("title", sex_flag + "")
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .build()
                    .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            // Only when parseJson's result is 200 are the values persisted, first
                            // to shared preferences and then to MyInfoFragment2's static fields.
                            // MyAccountInfoActivity reads those static fields in onResume after
                            // this screen finishes.
                            int code = parseJson(backdata);
                            if (code == 200) {
                                SharedPrefsUtils.setStringPreference(ModifyPersonalInfoActivity.this, "address", address);
                                SharedPrefsUtils.setStringPreference(ModifyPersonalInfoActivity.this, "birthday", birthday);
                                SharedPrefsUtils.setStringPreference(ModifyPersonalInfoActivity.this, "cityname", city);
                                SharedPrefsUtils.setStringPreference(ModifyPersonalInfoActivity.this, "provincename", Province);
                                SharedPrefsUtils.setStringPreference(ModifyPersonalInfoActivity.this, "realName", realName);
                                SharedPrefsUtils.setStringPreference(ModifyPersonalInfoActivity.this, "cityid", Cityid);
                                SharedPrefsUtils.setStringPreference(ModifyPersonalInfoActivity.this, "provinceid", Provinceid);
                                SharedPrefsUtils.setIntegerPreference(ModifyPersonalInfoActivity.this, "title", sex_flag);

                                MyInfoFragment2.realName = realName;
                                MyInfoFragment2.title = sex_flag;
                                MyInfoFragment2.birthday = birthday;
                                MyInfoFragment2.provincename = Province;
                                MyInfoFragment2.provinceid = Provinceid;
                                MyInfoFragment2.cityname = city;
                                MyInfoFragment2.cityid = Cityid;
                                MyInfoFragment2.address = address;
                                finish();
                            }
                        }
                    }));
        }
    }

    private void toast(final String string) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressbar();
                Toast.makeText(ModifyPersonalInfoActivity.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the bus from delivering events to this activity once it is
        // destroyed.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
