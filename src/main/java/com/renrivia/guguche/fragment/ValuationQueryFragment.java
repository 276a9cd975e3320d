/*
 * Gathers the inputs for a used-car valuation (vehicle model, first registration month,
 * registration city and the miles value), restores the previous ones from SharedPreferences, and
 * opens the estimate result screen with them. Model and city lists are fetched from the server and
 * passed as raw JSON to picker activities, whose choices return as IntentAction events on the Otto
 * bus. The month comes from a TimePickerView whose year range is set by the chosen vehicle.
 * checkSetData re-colours the start button after every change and gates the start action. On start
 * the inputs are saved back to preferences, and for users not logged in a price request is posted
 * and its answer stored as a local Estimate record.
 */
package com.renrivia.guguche.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.SelectCityActivity;
import com.renrivia.guguche.activity.SelectVehicleActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ValuationQueryFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ValuationQueryFragment";
    private EditText et_mailes;
    private TextView tv_mode_name, tv_area, tv_time;
    /**
     * Current selection, read from SharedPreferences in initUserData and written back in
     * saveUserDataToLocalFile; provinceid is stored under the key valuation_provinceid, the others
     * under their own names.
     */
    private String vehiclekey, vehiclename, familyid, provinceid, brandid, city_id, city_name, mailes, reg_date;
    private RelativeLayout rel_brand, rel_pai_time, rel_pai_area, rel_miles;
    private Button btn_start_estimate;
    /**
     * Set in estimateCar and read later by saveHistoryData, so the history record keeps the same
     * request URL that was handed to the result screen.
     */
    private String url_extimate = "";
    private TimePickerView pvTime;
    /**
     * Year bounds for the registration picker, taken from the chosen vehicle and persisted so that
     * a restored model keeps its range.
     */
    private int startYear, endYear;
    private double MAX_VALUE = 30, MIN_VALUE = 0;
    private View rootView;
    /**
     * Written only by requestBrandLetter.
     */
    String letters = "";
    private TextView tv_valua_num;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_valuation_query, container, false);
        // Fields must be loaded before initView copies them into the views, and initUserData also
        // builds pvTime, which onClick shows.
        initUserData();
        initView();
        // Registered only after the views exist, because otherAction writes to them; onDestroy
        // unregisters it.
        BusProvider.getInstance().register(this);
        // Fetches the valuation count for tv_valua_num; onHiddenChanged repeats this each time the
        // tab is shown again.
        getNumber();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes hidden a visible progress bar is closed; when it is shown
        // again the count is refreshed.
        if (hidden) {
            if (mProgressBarView != null && mProgressBarView.getVisibility() == View.VISIBLE) {
                DismissProgressbar();
            }
        } else {
            getNumber();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void initView() {
        et_mailes = (EditText) rootView.findViewById(R.id.et_mailes);
        tv_mode_name = (TextView) rootView.findViewById(R.id.tv_mode_name);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        tv_area = (TextView) rootView.findViewById(R.id.tv_area);
        tv_valua_num = (TextView) rootView.findViewById(R.id.tv_valua_num);
        btn_start_estimate = (Button) rootView.findViewById(R.id.btn_start_estimate);
        rel_brand = (RelativeLayout) rootView.findViewById(R.id.rel_brand);
        rel_pai_time = (RelativeLayout) rootView.findViewById(R.id.rel_pai_time);
        rel_pai_area = (RelativeLayout) rootView.findViewById(R.id.rel_pai_area);
        rel_miles = (RelativeLayout) rootView.findViewById(R.id.rel_miles);

        // Shows the last saved inputs and colours the button at once, so a returning user can
        // start without choosing everything again.
        et_mailes.setText(mailes);
        tv_mode_name.setText(vehiclename);
        tv_time.setText(reg_date);
        tv_area.setText(city_name);
        checkSetData();
        btn_start_estimate.setOnClickListener(this);
        rel_brand.setOnClickListener(this);
        rel_pai_time.setOnClickListener(this);
        // rel_miles has a listener but no case in onClick, so tapping it does nothing.
        rel_miles.setOnClickListener(this);
        rel_pai_area.setOnClickListener(this);
        et_mailes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked on every edit so the button colour follows the miles field while it
                // is typed.
                checkSetData();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_pai_time:
                HideKeyboard();
                // The picker's year range comes from the chosen vehicle, so the month can only be
                // picked after a model is set.
                if (tv_mode_name.getText().length() > 0) {
                    pvTime.show();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_choice_mode), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rel_pai_area:
                HideKeyboard();
                if (isNetConnected()) {
                    // Requests the area list for zone id "0"; the chosen city comes back through
                    // otherAction, not as an activity result.
                    getAreaList("0");
                }
                break;
            case R.id.rel_brand:
                if (isNetConnected()) {
                    requestBrands();
                }
                break;
            case R.id.btn_start_estimate:
                // Uses the same rules that colour the button; a grey button still receives clicks,
                // so the check is repeated here.
                boolean isDataEnable = checkSetData();
                if(isDataEnable){
                    estimateCar();
                }

                break;
        }
    }

    public void HideKeyboard() {
        // Acts on whichever view holds focus in the host activity; with no focused view nothing is
        // hidden.
        View view = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public void estimateCar() {
        Log.i(TAG, "estimateCar: ---" + tv_mode_name.getText().toString());
        // Reads the current field values so that what is saved and sent matches the screen.
        mailes = et_mailes.getText().toString();
        reg_date = tv_time.getText().toString();
        saveUserDataToLocalFile();

        // The query carries zone, vehicle, family, province, miles and registration month, with
        // source fixed at 3.
        url_extimate = AppConfig.APP_ESTIMATE_CAR + "?zoneid=" + city_id + "&vehiclekey=" + vehiclekey + "&familyid=" + familyid
                + "&provinceid=" + provinceid + "&miles=" + mailes + "&regdate=" + reg_date + "&source=" + 3;
        if (SharedPrefsUtils.getBooleanPreference(getContext(), "is_login", false)) {
            // Logged-in users get their stored member id appended, or -1 if that key was never
            // saved.
            url_extimate += ("&memberId=" + SharedPrefsUtils.getIntegerPreference(getContext(), "id", -1));
        }

        Intent goEst = new Intent(getContext(), EstimateResultActivity.class);
        goEst.putExtra("url", url_extimate);
        goEst.putExtra("from", "ValuationQueryActivity");
        // Cuts the name at its last space, e.g. "A B C" becomes "A B"; a name with no space is
        // passed unchanged.
        if (vehiclename.contains(" ")) {
            goEst.putExtra("vehiclename", vehiclename.substring(0, vehiclename.lastIndexOf(" ")));
        } else {
            goEst.putExtra("vehiclename", vehiclename);
        }
        startActivity(goEst);

        // Only users who are not logged in post the price request and keep a local history record
        // here.
        if (SharedPrefsUtils.getBooleanPreference(getContext(), "is_login", false) == false) {
            OkHttpUtils.post().url(AppConfig.APP_HTTP_URL_EVALUATION_PRICE)
                    .addParams("brandid", brandid)
                    .addParams("familyid", familyid)
                    .addParams("provinceid", provinceid)
                    .addParams("zoneid", city_id)
                    .addParams("regdate", reg_date)
                    .addParams("vehiclekey", vehiclekey)
                    .addParams("miles", mailes)
                    .addParams("source", "3")
                    .build().execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                @Override
                public void backString(String backdata) {
                    DismissProgressbar();
                    if (backdata != null) {
                        try {
                            JSONObject json_res = new JSONObject(backdata);
                            // Only code 200 saves history; other codes and unparsable JSON leave
                            // no record.
                            if (json_res.getInt("code") == 200) {
                                JSONObject data = json_res.getJSONObject("data");
                                saveHistoryData(data.getString("normalPurchasePrice"), data.getString("normalRetialPrice"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }));
        }
    }

    private void initUserData() {
        // Supplies the default year range of seventy years back through the current year, used
        // when no vehicle range was saved.
        Calendar calendar = Calendar.getInstance();
        mailes = SharedPrefsUtils.getStringPreference(getActivity(), "mailes");
        reg_date = SharedPrefsUtils.getStringPreference(getActivity(), "reg_date");
        brandid = SharedPrefsUtils.getStringPreference(getActivity(), "brandid");
        vehiclekey = SharedPrefsUtils.getStringPreference(getActivity(), "vehiclekey");
        vehiclename = SharedPrefsUtils.getStringPreference(getActivity(), "vehiclename");
        familyid = SharedPrefsUtils.getStringPreference(getActivity(), "familyid");
        provinceid = SharedPrefsUtils.getStringPreference(getActivity(), "valuation_provinceid");
        city_id = SharedPrefsUtils.getStringPreference(getActivity(), "city_id");
        city_name = SharedPrefsUtils.getStringPreference(getActivity(), "city_name");
        startYear = SharedPrefsUtils.getIntegerPreference(getActivity(), "startYear", calendar.get(Calendar.YEAR) - 70);
        endYear = SharedPrefsUtils.getIntegerPreference(getActivity(), "endYear", calendar.get(Calendar.YEAR));
        // The picker is built last, once startYear and endYear hold their values.
        initTime();
    }


    /**
     * Writes every key that initUserData reads, so the next launch restores this estimate's
     * inputs.
     */
    private void saveUserDataToLocalFile() {
        SharedPrefsUtils.setStringPreference(getActivity(), "mailes", mailes);
        SharedPrefsUtils.setStringPreference(getActivity(), "reg_date", reg_date);
        SharedPrefsUtils.setStringPreference(getActivity(), "brandid", brandid);
        SharedPrefsUtils.setStringPreference(getActivity(), "vehiclekey", vehiclekey);
        SharedPrefsUtils.setStringPreference(getActivity(), "vehiclename", vehiclename);
        SharedPrefsUtils.setStringPreference(getActivity(), "familyid", familyid);
        SharedPrefsUtils.setStringPreference(getActivity(), "valuation_provinceid", provinceid);
        SharedPrefsUtils.setStringPreference(getActivity(), "city_id", city_id);
        SharedPrefsUtils.setStringPreference(getActivity(), "city_name", city_name);
        SharedPrefsUtils.setIntegerPreference(getActivity(), "startYear", startYear);
        SharedPrefsUtils.setIntegerPreference(getActivity(), "endYear", endYear);
    }

    /**
     * Builds one Estimate row from the current fields and views, with source 3 and top set to 0.
     */
    public void saveHistoryData(String normalPurchasePrice, String normalRetialPrice) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        Estimate est = new Estimate();
        est.setVehiclekey(vehiclekey);
        est.setMiles(Integer.parseInt(mailes));
        est.setReg_date(reg_date);
        // The zone is stored as the province id and the city id joined by a comma.
        est.setReg_zone(provinceid + "," + city_id);
        est.setEvalu_source(3);
        est.setEvalu_result1(normalPurchasePrice);
        est.setEvalu_result2(normalRetialPrice);
        est.setSelectedName(tv_mode_name.getText().toString());
        est.setProvinceName(tv_area.getText().toString());
        // Registration date and miles are set a second time from the views; these later values are
        // the ones kept.
        est.setReg_date(tv_time.getText().toString());
        est.setMiles(Integer.parseInt(et_mailes.getText().toString()));
        // The creation day is the device clock formatted as yyyy-MM-dd.
        est.setCreate_time(formatter.format(curDate));
        est.setRequest_url(url_extimate);
        est.setTop(0);
        if (est.save()) {
        }

    }

    public void getAreaList(String zoneid) {
        // The progress bar stays up until the callback closes it, before any parsing.
        CreatProgressbar();
        OkHttpUtils.post().url(AppConfig.APP_HTTP_AREA_LIST)
                .addParams("zoneId", zoneid)
                .build()
                .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        DismissProgressbar();

                        if (backdata != null) {
                            JSONObject jsonObject = null;
                            String resultString = "";
                            try {
                                jsonObject = new JSONObject(backdata);
                                if (jsonObject.getInt("code") == 200) {
                                    resultString = jsonObject.getString("result");
                                    Intent selectArea = new Intent(getContext(), SelectCityActivity.class);
                                    //表明是从哪个页面跳转去选择城市的，当选择城市返回这个页面时  可以通过callfrom判断是对哪个参数进行赋值
                                    selectArea.putExtra("flag", 1);
                                    // The result JSON is passed as an unparsed string for
                                    // SelectCityActivity to read.
                                    selectArea.putExtra("areadata", resultString);
                                    startActivity(selectArea);
                                } else {
                                    // On a non-200 code the server's message is shown and no city
                                    // screen opens.
                                    Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    public void requestBrands() {

        CreatProgressbar();

        OkHttpUtils
                .post()
                .url(AppConfig.APP_HTTP_BRANDS_LIST)
                .build()
                .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        DismissProgressbar();
                        if (backdata != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");
                                if (code == 200) {
                                    // The brand list is forwarded as a string under "data"; this
                                    // fragment never parses it.
                                    String result = jsonObject.getString("result");
                                    Intent goBrand = new Intent(getContext(), SelectVehicleActivity.class);
                                    goBrand.putExtra("data", result);
                                    startActivity(goBrand);
                                } else {
                                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }));
    }


    /**
     * On code 200 stores the result in letters and then calls requestBrands for the brand list;
     * any other code only shows the server message.
     */
    public void requestBrandLetter() {
        CreatProgressbar();
        OkHttpUtils
                .post()
                .url(AppConfig.APP_HTTP_BRANDS_LETTER_LIST)
                .build()
                .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {

                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");
                                if (code == 200) {
                                    letters = jsonObject.getString("result");
                                    requestBrands();
                                } else {
                                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));

    }

    /**
     * Selections from SelectVehicleActivity and the city list reach this fragment through the bus,
     * not as activity results. This method only receives them while registered, from onCreateView
     * until onDestroy, and takes them only while its tab is shown (other screens use the same tags).
     */
    @Subscribe
    public void otherAction(IntentAction action) {
        Log.i(TAG, "testAction: ----" + action.getCallfrom());
        if (isHidden()) return;
        try {
            String callfrom = action.getCallfrom();
            String callParameter = action.getCallParameter();

            // Unknown callfrom values change nothing and go straight to checkSetData.
            switch (callfrom) {
                case "SelectVehicleActivity":
                    // If a key is missing, the JSONException is logged after any earlier fields
                    // have already changed, and checkSetData is skipped.
                    JSONObject parameter = new JSONObject(callParameter);
                    vehiclekey = parameter.getString("vehiclekey");
                    vehiclename = parameter.getString("vehiclename");
                    brandid = parameter.getString("brandid");
                    familyid = parameter.getString("familyid");
                    startYear = parameter.getInt("startYear");
                    endYear = parameter.getInt("endYear");
                    // Rebuilds the picker so the new startYear to endYear range applies.
                    initTime();
                    //textView要设置为空  因为每一次改变车型的时候都是需要重新选择上牌日期的
                    tv_time.setText("");
                    tv_mode_name.setText(vehiclename);
                    break;
                case "ValuationQueryActivity_select_city":
                    JSONObject cityParameter = new JSONObject(callParameter);
                    city_id = cityParameter.getString("city_id");
                    city_name = cityParameter.getString("city_name");
                    // The province id arrives with the city so that estimateCar and
                    // saveHistoryData can send both.
                    provinceid = cityParameter.getString("provinceid");
                    tv_area.setText(city_name);
                    break;
                default:
            }
            checkSetData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initTime() {
        try {
            // A new year-and-month picker replaces the previous one each time the range changes.
            pvTime = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH);
            pvTime.setRange(startYear, endYear);


            // Preselects January 1 of endYear: for endYear Y the text "01.01.Y" is parsed with
            // MM.dd.yyyy.
            String someDate = "01.01." + endYear;
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
            Date date = sdf.parse(someDate);
            pvTime.setTime(date);
            //禁止循环滚动
            pvTime.setCyclic(false);

            //点空白处可消失
            pvTime.setCancelable(true);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //设置选中时间回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_time.setText(getTime(date));
                checkSetData();
            }
        });
    }

    /**
     * Only year and month are kept; this text is what estimateCar sends as regdate.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }


    public boolean checkSetData() {
        boolean isFom = false;
        String mailes = et_mailes.getText().toString();
        // Starts above the limit of 30 so an empty field cannot pass; e.g. "12" gives 12 and
        // passes, while "45" fails.
        double doubleValue = 31;
        if (et_mailes.getText().length() != 0) {
            doubleValue = Double.parseDouble(mailes);
        }
        // All four inputs must be non-empty and miles at most 30; the drawable is swapped in both
        // branches so the button always shows the latest result.
        if (tv_mode_name.getText().length() > 0 && tv_time.getText().length() > 0 && tv_area.getText().length() > 0 && et_mailes.getText().length() > 0 && doubleValue <= 30) {
            isFom = true;
            Drawable d = getResources().getDrawable(R.drawable.round_button);
            btn_start_estimate.setBackgroundDrawable(d);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.round_button_gray);
            btn_start_estimate.setBackgroundDrawable(d);
        }
        return isFom;
    }

    public void getNumber() {
        // No progress bar is used; on code 200 the singleResult string is shown as it is, and any
        // other response leaves the old count.
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_EVALUATE_NUMBER)
                .build()
                .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {

                        if (backdata != null) {
                            try {
                                JSONObject res_obj = new JSONObject(backdata);
                                if (res_obj.getInt("code") == 200) {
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
        // Pairs with the register call in onCreateView so the bus holds no reference to a
        // destroyed fragment.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
