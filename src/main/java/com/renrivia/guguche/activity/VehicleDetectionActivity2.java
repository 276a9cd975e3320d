/*
 * Collects a contact name, phone number, area and vehicle model for a vehicle inspection request,
 * then posts them to the server. Area and model are picked on other screens. A row click fetches
 * the area or brand list and hands the JSON to a selection screen. otherAction then copies the
 * values from an Otto IntentAction tagged with that screen's name into the fields and labels.
 * isInfoInput is the shared check, run on every text edit, every bus event and before sending. A
 * server code of 200 shows a dialog that leads to the finish screen.
 */
package com.renrivia.guguche.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.StringUtil;
import com.renrivia.guguche.utils.ToastUtils;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*******
* 车辆检测页面
 */
public class VehicleDetectionActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView location_tv,vehicle_model_tv;
    private LinearLayout location_ll,vehicle_model_ll;
    private Button confirm_btn;// 确认按钮

    /**
     * Cached copies of the form, refreshed only by isInfoInput. excuteHttpPost reads contacts and
     * contactsPhone from here, so isInfoInput must run before it.
     */
    private String contacts = "";// 联系人姓名
    private String contactsPhone = "";// 手机号码
    private String location = ""; // 所在地区
    private String vehicleModel = "";// 车型

    /**
     * Filled only by otherAction from the vehicle selection event, and null until a vehicle is
     * picked.
     */
    private String vehiclekey;
    private String vehiclename;
    private String brandid;
    private String familyid;
    /**
     * Filled from the area selection event. Only provincename and city_name are posted; the ids
     * are just stored.
     */
    private String provinceid;//省份 id
    private String provincename;//省份名称
    private String city_id,city_name;

    private EditText contacts_et,contacts_phone_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detection2);

        // Registering lets otherAction receive selection events. It is paired with the unregister
        // in onDestroy.
        BusProvider.getInstance().register(this);

        initView();
    }

    /**
     * Views are looked up before the listeners are attached. The text watchers keep the button
     * look in step with the two text fields.
     */
    private void initView() {
        initToolBar("车辆检测",true);
        contacts_et=(EditText) findViewById(R.id.contacts_et);
        contacts_phone_et=(EditText) findViewById(R.id.contacts_phone_et);
        location_ll=(LinearLayout) findViewById(R.id.location_ll);
        location_tv=(TextView) findViewById(R.id.location_tv);
        vehicle_model_ll=(LinearLayout) findViewById(R.id.vehicle_model_ll);
        vehicle_model_tv=(TextView) findViewById(R.id.vehicle_model_tv);
        confirm_btn=(Button) findViewById(R.id.confirm_btn);

        contacts_et.addTextChangedListener(new MyTextWatcher(contacts_et));
        contacts_phone_et.addTextChangedListener(new MyTextWatcher(contacts_phone_et));

        location_ll.setOnClickListener(this);
        vehicle_model_ll.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_btn:
                // isInfoInput refreshes the cached fields first. If the form is incomplete, a
                // click only updates the button background.
                if (isInfoInput()) excuteHttpPost();
                break;
            case R.id.location_ll://选择地区
                // The keyboard is hidden before leaving for a picker. When isNetConnected returns
                // false, nothing is requested.
                HideKeyboard();
                if(isNetConnected()){
                    getAreaList("0");
                }

                break;
            case R.id.vehicle_model_ll://选择车型

                HideKeyboard();

                if(isNetConnected()){
                    requestBrands();
                }
                break;
        }
    }

    /***
     * 核实数据后提交
     */
    private void excuteHttpPost() {
        // The trimmed phone must be exactly 11 characters and pass StringUtil.isPhone. For
        // example, the 10-digit "1380013800" goes straight to the toast and no request is made.
        if(contactsPhone.length()==11&& StringUtil.isPhone(contactsPhone)){
            creatProgressBar();

            String url= AppConfig.APP_HTTP_ADDINSPECTINFORMATION;

            // Only contacts, phone, province name, city name and vehiclekey are posted. The area
            // and model label texts checked by isInfoInput are not sent.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("contacts",contacts)
                    .addParams("phone",contactsPhone)
                    .addParams("provincename",provincename)
                    .addParams("cityname",city_name)
                    .addParams("vehiclekey",vehiclekey)
                    .build()
                    .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            if(backdata!=null){
                                try {
                                    JSONObject jsonObject = new JSONObject(backdata);
                                    int code=jsonObject.getInt("code");
                                    String message=jsonObject.getString("message");
                                    // The progress bar is dismissed once code and message both
                                    // parse, or in the catch when they don't.
                                    dismissProgressbar();
                                    // Any code other than 200 shows the server's message as a
                                    // toast, and the form stays open for another try.
                                    if(code==200){
                                        showDialog();
                                    }else{
                                        ToastUtils.showToast(VehicleDetectionActivity2.this, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dismissProgressbar();
                                }
                            }
                        }
                    }));
        }else{
            ToastUtils.showToast(this,"请输入正确的手机号码");
        }

    }

    /**
     * The dialog cannot be cancelled, so only its button closes it. The button opens the finish
     * screen in place of this one.
     */
    private void showDialog(){
        new AlertDialog.Builder(VehicleDetectionActivity2.this)
                .setTitle("提示信息")
                .setMessage("我们已经收到您的信息，会有专人尽快联系您，请注意接听电话。")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(VehicleDetectionActivity2.this, VehicleDetectionFinishActivity.class));
                        // finish removes this form, so backing out of the finish screen does not
                        // return here.
                        finish();
                    }
                })
                .show();
    }

    /**
     * 请求品牌列表
     */
    public void requestBrands() {
        // Takes no parameters. The whole brand list is requested on each click of the model row.
        creatProgressBar();
        OkHttpUtils
                .post()
                .url(AppConfig.APP_HTTP_BRANDS_LIST)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        // The bar is dismissed before any parsing, so it closes even on a null
                        // body or bad JSON.
                        dismissProgressbar();
                        if(backdata!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(backdata);
                                int code=jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");
                                if(code==200){
                                    // On 200 the raw result string is passed on unparsed as the
                                    // "data" extra. otherAction's "SelectVehicleActivity" case
                                    // handles the chosen vehicle.
                                    String result = jsonObject.getString("result");
                                    Intent goBrand = new Intent(VehicleDetectionActivity2.this,SelectVehicleActivity.class);
                                    goBrand.putExtra("data",result);
                                    startActivity(goBrand);
                                }else {
                                    Toast.makeText(VehicleDetectionActivity2.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }


    /**
     * 以行政区划的 id 为参数，获取其子区的信息
     */
    public void getAreaList(String zoneid) {
        // The zone id is sent as "zoneId". The location click always passes "0".
        creatProgressBar();
        OkHttpUtils
                .post()
                .url(AppConfig.APP_HTTP_AREA_LIST)
                .addParams("zoneId", zoneid)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        if(backdata!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(backdata);
                                int code=jsonObject.getInt("code");
                                if(code==200){
                                    String resultString = jsonObject.getString("result");
                                    Intent selectArea = new Intent(VehicleDetectionActivity2.this,SelectCityActivity.class);
                                    // Besides the JSON in "areadata", the selection screen gets
                                    // flag 1. The chosen area is handled by otherAction's
                                    // "ValuationQueryActivity_select_city" case.
                                    selectArea.putExtra("flag", 1);
                                    selectArea.putExtra("areadata", resultString);
                                    startActivity(selectArea);
                                }
                                else{
                                    // On a non-200 code the message is read only here, so a
                                    // missing message field ends in the catch with no toast.
                                    Toast.makeText(VehicleDetectionActivity2.this, jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * Runs on bus IntentAction events while this screen is registered. callfrom picks which fields
     * to fill. An unknown tag changes nothing but still re-runs isInfoInput.
     */
    @Subscribe
    public void otherAction(IntentAction action){
        try {
            String callfrom = action.getCallfrom();
            String callParameter = action.getCallParameter();
            switch (callfrom){
                case "SelectVehicleActivity":
                    JSONObject parameter = new JSONObject(callParameter);
                    // Keys are read one at a time. If "familyid" is missing, vehiclekey,
                    // vehiclename and brandid are already replaced when the exception is thrown,
                    // and both the label update and isInfoInput are skipped.
                    vehiclekey = parameter.getString("vehiclekey");
                    vehiclename=parameter.getString("vehiclename");
                    brandid = parameter.getString("brandid");
                    familyid = parameter.getString("familyid");
                    vehicle_model_tv.setText(vehiclename);
                    break;

                case "ValuationQueryActivity_select_city":
                    JSONObject cityParameter = new JSONObject(callParameter);
                    city_id = cityParameter.getString("city_id");
                    city_name = cityParameter.getString("city_name");
                    provinceid = cityParameter.getString("provinceid");
                    provincename = cityParameter.getString("province_name");
                    location_tv.setText(city_name);
                    break;
            }
            // Re-checks the form so the button background changes as soon as the last picker fills
            // in.
            isInfoInput();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /***
     * 判断用户信息是否输入完整
     * @return
     */
    public boolean isInfoInput() {
        // Besides returning completeness, this caches the trimmed contact fields and swaps the
        // confirm button background. The location and model texts are not trimmed. The button
        // stays clickable either way, but a click sends only when this returns true.
        boolean isInfoInput = false;

        contacts = contacts_et.getText().toString().trim();
        contactsPhone = contacts_phone_et.getText().toString().trim();
        // These two values come from the labels, which otherAction sets from the picker results.
        location = location_tv.getText().toString();
        vehicleModel = vehicle_model_tv.getText().toString();

        // All four values must be non-empty. For example, a name of three spaces trims to "" and
        // keeps the button gray.
        if (contacts.length() > 0 && contactsPhone.length() > 0
                && location.length() > 0&&vehicleModel.length()>0) {
            isInfoInput = true;
            Drawable d = getResources().getDrawable(R.drawable.round_button);
            confirm_btn.setBackgroundDrawable(d);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.round_button_gray);
            confirm_btn.setBackgroundDrawable(d);
        }
        return isInfoInput;
    }

    /**
     * Attached to both text fields so that each finished edit re-runs isInfoInput.
     */
    private class MyTextWatcher implements TextWatcher{

        private EditText editText;
        public MyTextWatcher(EditText editText) {
            this.editText=editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isInfoInput();
        }
    }

    // 隐藏键盘
    public void HideKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide from, so nothing is done.
        if (imm.isActive() && view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus no longer holds or calls this destroyed
        // screen.
        BusProvider.getInstance().unregister(this);
    }
}
