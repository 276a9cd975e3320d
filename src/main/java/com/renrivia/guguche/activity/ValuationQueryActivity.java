/*
 * Collects the inputs for a used-vehicle valuation (model, registration month, region and mileage)
 * and then opens the result screen with a query URL built from them. Vehicle fields arrive in the
 * launching Intent, and region and model changes come back from picker screens through the Otto
 * bus into otherAction. Every input change calls checkSetData, which recolours the start button
 * and reports whether the form is complete. On start, estimateCar builds the URL, opens
 * EstimateResultActivity and separately posts the same fields to the price endpoint, whose answer
 * is stored as an Estimate history record.
 */
package com.renrivia.guguche.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.MyStringCallback;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes itself to the shared bus in onCreate and unsubscribes in onDestroy, so otherAction
 * only receives events while this screen exists.
 */
public class ValuationQueryActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ValuationQueryFragment";
    private EditText et_mailes;
    private View rootView;
    private TextView tv_mode_name,tv_time,tv_area,tv_valua_num;
    private Button btn_start_estimate;
    private RelativeLayout rel_brand, rel_pai_time, rel_pai_area,rel_miles;
    private TimePickerView pvTime;
    /**
     * Vehicle identifiers, first filled from the Intent and replaced by otherAction when another
     * model is picked; they become both URL query values and POST parameters.
     */
    private String saleyear, salemonth, vehiclekey, stopyear, familyid, brandid;
    /**
     * city_id and provinceid are set only by the city-selection event, so they remain null until a
     * region has been chosen.
     */
    private String city_id, city_name,  mailes, reg_date,provinceid;
    private String vehiclename ;
    /**
     * Kept as a field so saveHistoryData can store the same URL that estimateCar passed to the
     * result screen.
     */
    private String url_extimate ="";
    /**
     * Only MAX_VALUE is read, as the upper limit on the mileage field in checkSetData.
     */
    private double MAX_VALUE = 30,MIN_VALUE = 0;
    private String vin = "";
    private String relationshipId="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valuation_query);
        // The extras Bundle must be present: the model, the sale year and the stop year are read
        // from it unconditionally, and saleyear and stopyear are parsed below.
        vin = getIntent().getExtras().getString("vin");
        Bundle bundle = getIntent().getExtras();
        relationshipId = bundle.getString("relationshipId");
            vehiclekey = bundle.getString("vehiclekey");
            vehiclename = bundle.getString("vhicledesc");
            saleyear = bundle.getString("saleyear");
            salemonth = bundle.getString("salemonth");
            stopyear = bundle.getString("stopyear");
            brandid = bundle.getString("brandid");
            familyid = bundle.getString("familyid");

        //3. 定义calender
        Calendar cal = Calendar.getInstance();
        //4. 获取系统当前年
        int  endYear = cal.get(Calendar.YEAR);

        //9. 如果车辆已经停产，则截止年份为停产年份之后两年，未停产则为系统当前年
        if(stopyear.length()>0&&!stopyear.equals("—")){
            // A stop year that is empty or the dash mark leaves the current year as the limit;
            // otherwise the stop year plus two is used unless that falls after the current year,
            // so a model discontinued in year Y gives a last year of Y+2 whenever Y+2 is not later
            // than the current year.
            int stopEndYear = Integer.parseInt(stopyear)+2;
            if(stopEndYear<=endYear){
                endYear = stopEndYear;
            }
        }

        // Views must exist before the bus is registered, since otherAction writes to tv_time,
        // tv_mode_name and tv_area.
        initView();
        BusProvider.getInstance().register(this);
        // Asynchronous; fills tv_valua_num whenever the server answers with code 200.
        getNumber();
        // The picker spans from the sale year to the limit computed above, and it is only created
        // here, so rel_pai_time clicks rely on onCreate having finished.
        initTime(Integer.parseInt(saleyear), endYear);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView() {
        initToolBar("估值", true);
        et_mailes = (EditText)findViewById(R.id.et_mailes);
        tv_mode_name = (TextView)findViewById(R.id.tv_mode_name);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_area  = (TextView)findViewById(R.id.tv_area) ;
        tv_valua_num = (TextView)findViewById(R.id.tv_valua_num) ;
        btn_start_estimate = (Button)findViewById(R.id.btn_start_estimate) ;
        rel_brand = (RelativeLayout)findViewById(R.id.rel_brand) ;
        rel_pai_time = (RelativeLayout)findViewById(R.id.rel_pai_time) ;
        rel_pai_area = (RelativeLayout)findViewById(R.id.rel_pai_area) ;
        rel_miles = (RelativeLayout) findViewById(R.id.rel_miles);

        btn_start_estimate.setOnClickListener(this);
        rel_brand.setOnClickListener(this);
        rel_pai_time.setOnClickListener(this);
        rel_miles.setOnClickListener(this);
        rel_pai_area.setOnClickListener(this);
        tv_mode_name.setText(vehiclename);

        et_mailes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluates the form after every keystroke so the button colour tracks the
                // mileage entry.
                checkSetData();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
           // The picker opens only once a model name is shown; otherwise a toast asks for a model
           // to be chosen.
           case R.id.rel_pai_time:
               HideKeyboard();
               if(tv_mode_name.getText().length()>0){
                   pvTime.show();
               }else {
                   Toast.makeText(this,getResources().getString(R.string.please_choice_mode),Toast.LENGTH_SHORT).show();
               }
            break;
           // Fetches the top-level area list, using zone "0", and only when a connection is
           // available; the list itself is shown in SelectCityActivity.
           case R.id.rel_pai_area:
               HideKeyboard();
               if(isNetConnected()){
                   getAreaList("0");
               }
            break;
            // checkSetData both checks the inputs and refreshes the button, so an incomplete form
            // leaves the click without effect.
            case R.id.btn_start_estimate:
                if(checkSetData()){
                    estimateCar();
                }
            break;

        }
    }
    /**
     * Hides the soft keyboard for whichever view holds focus, so the mileage entry does not cover
     * the picker or the next screen.
     */
    public void HideKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive() && view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     *根据用户选择的车辆信息构造url
     * 开始估值
     */
    public void estimateCar() {
        Log.i(TAG, "estimateCar: ---"+tv_mode_name.getText().toString());

            mailes = et_mailes.getText().toString();
            reg_date = tv_time.getText().toString();
        // The URL concatenates the raw field values without encoding; the source is fixed at 3,
        // and the member id is read from MyInfoFragment2.
        url_extimate = AppConfig.APP_ESTIMATE_CAR + "?zoneid=" + city_id + "&brandid=" + brandid + "&vehiclekey=" + vehiclekey
                    + "&familyid=" + familyid + "&provinceid=" + provinceid + "&miles=" + mailes + "&regdate=" + reg_date
                    +"&memberId="+ MyInfoFragment2.id +"&source="+3+"&vin="+vin+"&relationshipId="+relationshipId;
            // The result screen is started before the POST below finishes, so it works from the
            // URL alone and not from this request's response.
            Intent goEst = new Intent(this,EstimateResultActivity.class);
            goEst.putExtra("url", url_extimate);
            goEst.putExtra("from", "ValuationQueryActivity");
            goEst.putExtra("vehiclename", vehiclename);
            startActivity(goEst);
        // Sends the same fields as the URL to the price endpoint; the answer is used only to write
        // a history record through saveHistoryData.
        OkHttpUtils.post().url(AppConfig.APP_HTTP_URL_EVALUATION_PRICE)
                .addParams("brandid", brandid)
                .addParams("familyid", familyid)
                .addParams("provinceid", provinceid)
                .addParams("zoneid", city_id)
                .addParams("regdate", reg_date)
                .addParams("vehiclekey",vehiclekey)
                .addParams("miles",mailes)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        if (backdata != null) {
                            JSONObject json_res = null;
                            try {
                                json_res = new JSONObject(backdata);
                                 // Only a code of 200 saves history, taking normalPurchasePrice
                                 // and normalRetialPrice from the data object; any other code, or
                                 // JSON without those keys, saves nothing.
                                 if(json_res.getInt("code")==200){
                                    JSONObject data = json_res.getJSONObject("data");
                                     saveHistoryData(data.getString("normalPurchasePrice"),data.getString("normalRetialPrice"));
                                 }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * Builds an Estimate from the current fields and widget texts, stamps it with today's date as
     * yyyy-MM-dd and persists it with save().
     */
    public void saveHistoryData(String normalPurchasePrice,String normalRetialPrice ){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        Estimate est = new Estimate();
        est.setVehiclekey(vehiclekey);
        // parseInt requires the mileage text to be a whole number.
        est.setMiles(Integer.parseInt(mailes));
        est.setReg_date(reg_date);
        // Region is stored as one string, province id and city id joined by a comma.
        est.setReg_zone(provinceid + "," + city_id);
        est.setEvalu_source(3);
        est.setEvalu_result1(normalPurchasePrice);
        est.setEvalu_result2(normalRetialPrice);
        est.setSelectedName(tv_mode_name.getText().toString());
        est.setProvinceName(tv_area.getText().toString());
        // These later setters replace the registration date and mileage set above, using the texts
        // shown on screen when the response arrives.
        est.setReg_date(tv_time.getText().toString());
        est.setMiles(Integer.parseInt(et_mailes.getText().toString()));
        est.setCreate_time(formatter.format(curDate));
        est.setRequest_url(url_extimate);
        if(est.save()){
            Log.i(TAG, "estimateCar: ---"+"success");
        }
    }

    /**
     * The server answer (its result string) is passed unparsed to SelectCityActivity with flag 1;
     * the chosen city comes back through the bus event "ValuationQueryActivity_select_city".
     */
    public void getAreaList(String zoneid){
        creatProgressBar();

        OkHttpUtils.post().url(AppConfig.APP_HTTP_AREA_LIST)
                .addParams("zoneId", zoneid)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        if (backdata != null) {

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(backdata);
                                if(jsonObject.getInt("code")==200){
                                    String resultString = jsonObject.getString("result");

                                    Intent selectArea = new Intent(ValuationQueryActivity.this, SelectCityActivity.class);
                                    selectArea.putExtra("flag", 1);
                                    selectArea.putExtra("areadata", resultString);
                                    startActivity(selectArea);


                                }else{
                                    Toast.makeText(ValuationQueryActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                    }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }));
    }
    /**
     * Loads the brand list and hands the raw result string to SelectVehicleActivity; a non-200
     * code shows the server message instead.
     */
    public void requestBrands() {
        creatProgressBar();
        OkHttpUtils.post().url(AppConfig.APP_HTTP_BRANDS_LIST)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        if (backdata != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");
                                if(code == 200){
                                    String result = jsonObject.getString("result");
                                    Intent goBrand = new Intent(ValuationQueryActivity.this, SelectVehicleActivity.class);
                                    goBrand.putExtra("data",result);
                                    startActivity(goBrand);
                                }else {
                                    Toast.makeText(ValuationQueryActivity.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }));
    }
    /**
     * Holds the brand letter list from requestBrandLetter; nothing else in this class reads it.
     */
    String letters = "";
    /**
     * Chains two requests: the brand letters are fetched first and, on code 200, requestBrands is
     * started, which opens vehicle selection.
     */
    public void requestBrandLetter(){
        creatProgressBar();
        OkHttpUtils.post().url(AppConfig.APP_HTTP_BRANDS_LETTER_LIST)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");
                                if(code == 200){
                                     letters = jsonObject.getString("result");
                                    requestBrands();
                                }else {
                                    Toast.makeText(ValuationQueryActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }));

    }

    /**
     * Otto EventBus 事件总线
     * <p/>
     * 通过EventBus机制回调的方法
     *
     * @param action
     */
    @Subscribe
    public void otherAction(IntentAction action) {
        // Each event's callParameter is a JSON string whose keys depend on callfrom; sources with
        // other names fall through the switch and only trigger the button refresh.
        Log.i(TAG, "testAction: ----" + action.getCallfrom());
        JSONObject parameter = null;
        try {
            String callfrom = action.getCallfrom();
            String callParameter = action.getCallParameter();
            switch (callfrom) {
                case "SelectVehicleActivity":
                    parameter = new JSONObject(callParameter);
                    vehiclekey = parameter.getString("vehiclekey");
                    vehiclename = parameter.getString("vehiclename");
                    brandid = parameter.getString("brandid");
                    familyid = parameter.getString("familyid");

                    // A new model clears the registration month, because the month chosen earlier
                    // may fall outside the sale-year range.
                    tv_time.setText("");
                    tv_mode_name.setText(vehiclename);
                    break;
                case "ValuationQueryActivity_select_city":
                     parameter = new JSONObject(callParameter);
                    city_id = parameter.getString("city_id");
                    city_name = parameter.getString("city_name");
                    provinceid = parameter.getString("provinceid");
                    tv_area.setText(city_name);
                    break;
            }
            // Runs after either branch so the button colour follows the new selections; a JSON
            // error skips this refresh.
            checkSetData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the year-month picker limited to startYear through endYear and starting at January of
     * endYear.
     */
    private void initTime(int startYear,int endYear){
        try {
            pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
            pvTime.setRange(startYear, endYear);

            // Built as MM.dd.yyyy and parsed with the same pattern, so the endYear of the limit
            // becomes January 1 of that year.
            String someDate = "01.01."+endYear;
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
            Date date = sdf.parse(someDate);
            pvTime.setTime(date);

            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The listener is set outside the try block, so it runs even if parsing the start date
        // fails, because pvTime is already assigned by then.
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {

                // The chosen month is shown as yyyy-MM; that displayed text is what estimateCar
                // sends as regdate.
                tv_time.setText(getTime(date));
                checkSetData();
            }
        });
    }

    /**
     * Formats a date as year and month, for example March of year Y becomes "Y-03".
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }


    /**
     * Returns true only when model, month, region and mileage are all filled and the mileage is at
     * most MAX_VALUE, and sets the button drawable to match: round_button when complete,
     * round_button_gray otherwise.
     */
    public boolean checkSetData(){
        boolean isComplete = false;
        String mailes = et_mailes.getText().toString();
        // The default of 31 is above MAX_VALUE, so an empty field can never pass the limit test; a
        // typed 25 passes, and 30.5 does not.
        double milesValue = 31;
        if(et_mailes.getText().length()!=0){
            // parseDouble also accepts decimal mileage such as "12.5".
            milesValue = Double.parseDouble(mailes);
        }

        if(tv_mode_name.getText().length()>0 &&tv_time.getText().length()>0 &&
                tv_area.getText().length()>0&&et_mailes.getText().length()>0
                &&milesValue<=MAX_VALUE){
            isComplete = true;
            Drawable d = getResources().getDrawable(R.drawable.round_button);
            btn_start_estimate.setBackgroundDrawable(d);
        }else{
            Drawable d = getResources().getDrawable(R.drawable.round_button_gray);
            btn_start_estimate.setBackgroundDrawable(d);
        }
        return isComplete;
    }
    /**
     * Requests the evaluation counter once when the screen opens; responses with other codes, or
     * with no body, leave the text unchanged.
     */
    public void getNumber(){
        OkHttpUtils.post().url(AppConfig.APP_HTTP_EVALUATE_NUMBER)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            JSONObject res_obj = null;
                            try {
                                res_obj = new JSONObject(backdata);
                                if(res_obj.getInt("code")==200){
                                    String number = res_obj.getString("singleResult");
                                    tv_valua_num.setText(number);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));

    }
    @Override
    public void onDestroy() {
        // Must stay paired with the register call in onCreate so the bus stops holding and calling
        // this destroyed activity.
        BusProvider.getInstance().unregister(this);//解除注册订阅事件
        super.onDestroy();
    }

}
