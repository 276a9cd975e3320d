/*
 * Collects a vehicle's plate prefix, plate number, city, engine number and VIN, and validates
 * them. It then posts them with the stored account credentials to a query endpoint, and on a 200
 * reply opens EstimateResultActivity on the returned URL. The plate prefix comes from a grid panel
 * (rel_text_select) that tv_selected opens and a grid tap closes. The city arrives asynchronously:
 * tapping the city row fetches the top-level area list and hands it to SelectCityActivity, and the
 * choice comes back as an Otto IntentAction that fills city_id and tv_city. The activity stays
 * registered on the bus from onCreate until onDestroy so that this event can reach it.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.CarHeadGridAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryEndorsementActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "QueryInsuranceActivity";
    private Button btn_start_query;
    private RelativeLayout rel_select_license, rel_text_select, rel_select_city;
    private TextView tv_city, tv_selected;
    private GridView gv_car_head;
    /**
     * Plate prefixes from R.array.car_place_array; the grid adapter and the item-click callback
     * both index into this same list by position.
     */
    private List<String> carHeadArray;
    private CarHeadGridAdapter arrayAdapter;
    private EditText et_chejiahao, et_fadongji, et_car_number;
    private Spinner sp_insurance;
    /**
     * Stays empty until the city event arrives; checkValue combines it with tv_city's placeholder
     * text to decide whether a city is chosen, and postEndorsement sends it as cityid.
     */
    private String city_id = "";
    private String city_name = "";
    /**
     * Copied from the launching Intent in onCreate and sent unchanged as the relationshipId
     * request parameter.
     */
    private String relationshipId = "";
    private String id, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_endorsement);
        /**初始化数据**/
        String[] carHead = this.getResources().getStringArray(R.array.car_place_array);
        // Wrapped in an ArrayList because Arrays.asList returns a fixed-size view of the array.
        carHeadArray = new ArrayList<>(Arrays.asList(carHead));
        // The launching Intent must carry extras, because getExtras() returns null otherwise and
        // this call throws; a missing key only leaves null here.
        relationshipId = this.getIntent().getExtras().getString("relationshipId");
        // Registration must happen before SelectCityActivity can post its IntentAction, and it is
        // undone in onDestroy so the bus stops delivering to this instance.
        BusProvider.getInstance().register(this);
        // Runs after carHeadArray is filled, because initView builds the grid adapter from that
        // list.
        this.initView();

    }

    public void initView() {
        initToolBar("查违章",true);

        btn_start_query = (Button) findViewById(R.id.btn_start_query);
        btn_start_query.setOnClickListener(this);

        rel_select_license = (RelativeLayout) findViewById(R.id.rel_select_license);
        rel_select_license.setOnClickListener(this);

        rel_text_select = (RelativeLayout) findViewById(R.id.rel_text_select);

        rel_select_city = (RelativeLayout) findViewById(R.id.rel_select_city);
        rel_select_city.setOnClickListener(this);

        tv_selected = (TextView) findViewById(R.id.tv_selected);
        tv_selected.setOnClickListener(this);

        tv_city = (TextView) findViewById(R.id.tv_city);

        et_fadongji = (EditText) findViewById(R.id.et_fadongji);
        et_chejiahao = (EditText) findViewById(R.id.et_chejiahao);
        et_car_number = (EditText) findViewById(R.id.et_car_number);

        sp_insurance = (Spinner) findViewById(R.id.sp_insurance);
        gv_car_head = (GridView) findViewById(R.id.gv_car_head);
        arrayAdapter = new CarHeadGridAdapter(this, carHeadArray);
        gv_car_head.setAdapter(arrayAdapter);
        // A tapped cell copies its prefix into tv_selected and closes the panel; an empty entry is
        // ignored, so the panel stays open and the previous prefix is kept.
        arrayAdapter.setOnItemClickLitener(new CarHeadGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, List<String> mItems) {
                String name = carHeadArray.get(postion);
                if (name.length() > 0) {
                    tv_selected.setText(name);
                    rel_text_select.setVisibility(View.GONE);

                }
            }
        });
        // These fields also route through onClick, where tapping either one hides the prefix
        // panel.
        et_fadongji.setOnClickListener(this);
        et_chejiahao.setOnClickListener(this);
    }
    //监听点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reopens the prefix grid, hiding the soft keyboard first so it does not stay up over
            // the grid.
            case R.id.tv_selected:
                HideKeyboard();
                rel_text_select.setVisibility(View.VISIBLE);
                break;
            case R.id.rel_select_city:
                HideKeyboard();
                rel_text_select.setVisibility(View.GONE);
                // Zone "0" asks for the top-level area list; the chosen city comes back later
                // through otherAction, not as a return value.
                this.getAreaList("0");
                break;
            case R.id.et_fadongji:
                rel_text_select.setVisibility(View.GONE);
                break;
            case R.id.et_chejiahao:
                rel_text_select.setVisibility(View.GONE);
                break;
            case R.id.btn_start_query:
                // An empty string means every field passed; otherwise this is the message of the
                // first failing check.
                String errorMessage = this.checkValue();
                if (errorMessage.length()>0)
                {
                    Toast.makeText(this,errorMessage,Toast.LENGTH_SHORT).show();
                }
                else {
                    //验证登录
                    boolean isLogin = SharedPrefsUtils.getBooleanPreference(this,"is_login",false);
                    if (isLogin) {
                        //开始查询
                        this.postEndorsement();
                    }
                    else {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }


        }
    }

    /**
     * 隐藏键盘
     */
    public void HideKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }


    /**
     * 提交查询
     */
    public void postEndorsement() {
        // Credentials come from MyInfoFragment2's static fields: pwd is replaced by
        // Encrypt.signParams(pwd, customkey), and customkey is also sent as customcode.
        // licensePlate joins the prefix text with the trimmed number, so prefix "X" and number
        // "AB1234" give "XAB1234". source1 is always "3".
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_POST_ENDORESMENTS)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .addParams("engineNumber", et_fadongji.getText().toString().trim())
                .addParams("vinCode", et_chejiahao.getText().toString().trim())
                .addParams("licensePlate", tv_selected.getText().toString() + et_car_number.getText().toString().trim())
                .addParams("source1", "3")
                .addParams("relationshipId", relationshipId)
                .addParams("cityid", city_id)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        // A null reply does nothing beyond dismissing the progress bar.
                        if (backdata != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                // Code 200 opens the reply's url in EstimateResultActivity, with
                                // this activity's name in the "from" extra. Any other code shows
                                // the reply's message as a toast, and malformed JSON or a missing
                                // field is only logged.
                                if (code == 200) {
                                    Intent goWebView = new Intent(QueryEndorsementActivity.this, EstimateResultActivity.class);
                                    goWebView.putExtra("from", "QueryEndorsementActivity");
                                    goWebView.putExtra("url", jsonObject.getString("url"));
                                    startActivity(goWebView);

                                } else {
                                    Toast.makeText(QueryEndorsementActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }));
    }

    /**
     * 接受返回Action
     *
     * @param action
     */
    @Subscribe
    public void otherAction(IntentAction action) {
        try {
            String callfrom = action.getCallfrom();
            String callParameter = action.getCallParameter();
            // Only the city-selection event is handled; any other callfrom falls to default and is
            // ignored.
            switch (callfrom) {
                case "ValuationQueryActivity_select_city":
                    JSONObject parameter = new JSONObject(callParameter);
                    // city_id is assigned before city_name is read, so a parameter without
                    // city_name updates city_id but leaves tv_city showing the old label.
                    city_id = parameter.getString("city_id");
                    city_name = parameter.getString("city_name");
                    tv_city.setText(city_name);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查值是否正确
     */
    public String checkValue() {
        // Checks run in a fixed order and only the first failure is reported: prefix, plate number
        // present and at least 6 characters, city, engine number, then VIN present and at least 17
        // characters. For example, plate number "AB123" (5 characters) stops at the third check
        // even if the VIN is also empty.
        String platePrefix = tv_selected.getText().toString();
        String car_error = "";
        if (platePrefix.length() == 0) {
            car_error = "请选择车牌前缀";
        } else if (et_car_number.getText().toString().length() == 0) {
            car_error = "请填写车牌号";
        } else if (et_car_number.getText().toString().length() < 6) {
            car_error = "请填写正确的车牌号";
        } else if (tv_city.getText().equals("请选择城市") && city_id.length() == 0) {
            car_error = "请选择城市";
        } else if (et_fadongji.getText().toString().length() == 0) {
            car_error = "请输入发动机号";
        } else if (et_chejiahao.getText().toString().length() == 0) {
            car_error = "请输入车架号";
        } else if (et_chejiahao.getText().toString().length() < 17) {
            car_error = "请输入正确的车架号";
        }

        return car_error;

    }

    /**
     * Shows a progress bar and posts zoneid. On a 200 reply it opens SelectCityActivity with flag
     * 1 and the raw result JSON as areadata; any other code shows the server's message.
     */
    public void getAreaList(String zoneid) {
        this.creatProgressBar();
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_AREA_LIST)
                .addParams("zoneId", zoneid)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        if (backdata != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    String resultString = jsonObject.getString("result");
                                    Intent selectArea = new Intent(QueryEndorsementActivity.this, SelectCityActivity.class);
                                    selectArea.putExtra("flag", 1);
                                    selectArea.putExtra("areadata", resultString);
                                    startActivity(selectArea);
                                } else {
                                    Toast.makeText(QueryEndorsementActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; after this, city events are no longer
        // delivered to this instance.
        BusProvider.getInstance().unregister(this);
    }

}
