/*
 * Collects an insurance type, insurer, VIN, policy number and ID card number, and validates them.
 * It then posts them with the stored account credentials to an insurance query endpoint, and on a
 * 200 reply opens EstimateResultActivity on the returned URL. onCheckedChanged turns MyRadioGroup
 * check changes into the insurance type code. The insurer arrives asynchronously: tapping
 * rel_select_insurance fetches the company list and opens SelectInsuranceActivity, and the choice
 * returns as an Otto IntentAction that sets id, name and tv_baoxian_company. The activity is on
 * the bus from onCreate until onDestroy so that this event can arrive.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.utils.StringUtil;
import com.renrivia.guguche.widget.MyRadioGroup;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险查询主页
 */
public class QueryInsuranceActivity extends BaseActivity implements View.OnClickListener, MyRadioGroup.OnCheckedChangeListener {
    private final static String TAG = "QueryInsuranceActivity";
    private Button btn_start_query;
    private RelativeLayout rel_select_insurance;
    private TextView tv_baoxian_company;
    private EditText ed_vinma, ed_baodanhaoo, ed_idcard;
    private MyRadioGroup insurance_type_mrg;
    /**
     * Empty until a radio check change sets it to "1" or "2"; checkValue rejects the empty value
     * first, and postInsurance sends it as insuranceType.
     */
    private String insuranceType = "";
    private String relationshipId = "";
    /**
     * Both stay null until the SelectInsuranceActivity event arrives; id is then sent as
     * companyId.
     */
    private String id, name;
    String[] selectArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_insurance);
        selectArray = this.getResources().getStringArray(R.array.baoxian_selector);
        // Registered before the insurer list can be opened, so the selection event is delivered
        // here; unregistered in onDestroy.
        BusProvider.getInstance().register(this);
        // The launching Intent must carry extras, because getExtras() returns null otherwise and
        // this call throws.
        relationshipId = this.getIntent().getExtras().getString("relationshipId");
        this.initView();

    }

    public void initView() {
        initToolBar("查保险", true);
        btn_start_query = (Button) findViewById(R.id.btn_start_query);
        btn_start_query.setOnClickListener(this);
        rel_select_insurance = (RelativeLayout) findViewById(R.id.rel_select_insurance);
        rel_select_insurance.setOnClickListener(this);
        tv_baoxian_company = (TextView) findViewById(R.id.tv_baoxian_company);
        ed_vinma = (EditText) findViewById(R.id.et_vinma);
        ed_baodanhaoo = (EditText) findViewById(R.id.et_baodanhao);
        ed_idcard = (EditText) findViewById(R.id.et_idcard);
        insurance_type_mrg = (MyRadioGroup) findViewById(R.id.insurance_type_mrg);
        // insuranceType changes only through this listener.
        insurance_type_mrg.setOnCheckedChangeListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_query:
                String errorMessage = this.checkValue();
                if (errorMessage.length() > 0) {
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    //验证登录
                    boolean isLogin = SharedPrefsUtils.getBooleanPreference(this, "is_login", false);
                    // Without the "is_login" preference the user is sent to LoginActivity and must
                    // tap query again after logging in.
                    if (isLogin) {
                        //开始查询
                        this.postInsurance();
                    } else {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.rel_select_insurance:
                // The chosen insurer comes back later through otherAction, not from this call.
                this.getInsuranceList();
                break;

        }
    }

    /**
     * 提交查询
     */
    public void postInsurance() {
        // Credentials come from MyInfoFragment2's static fields: pwd is replaced by
        // Encrypt.signParams(pwd, customkey), and customkey is also sent as customcode. companyId
        // is the id from the selection event, the text fields are trimmed, and source1 is always
        // "3".
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_POST_INSRUANCE)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .addParams("companyId", id)
                .addParams("policyNo", ed_baodanhaoo.getText().toString().trim())
                .addParams("identifyNo", ed_idcard.getText().toString().trim())
                .addParams("vin", ed_vinma.getText().toString().trim())
                .addParams("insuranceType", insuranceType)
                .addParams("source1", "3")
                .addParams("relationshipId", relationshipId)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        // A null reply only dismisses the progress bar.
                        if (backdata != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                // Code 200 opens the reply's url in EstimateResultActivity, tagged
                                // with this activity's name; any other code toasts the server
                                // message, and JSON errors are only logged.
                                if (code == 200) {
                                    Intent goWebView = new Intent(QueryInsuranceActivity.this, EstimateResultActivity.class);
                                    goWebView.putExtra("from", "QueryInsuranceActivity");
                                    goWebView.putExtra("url", jsonObject.getString("url"));
                                    startActivity(goWebView);

                                } else {
                                    Toast.makeText(QueryInsuranceActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }));
    }

    //获取保险公司
    public void getInsuranceList() {
        // The request carries no parameters.
        this.creatProgressBar();
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_INSRUANCE_COMPANIES)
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
                                   String result = jsonObject.getString("result");
                                    // A 200 reply with an empty result string opens nothing and
                                    // shows no message; otherwise the raw result JSON goes to
                                    // SelectInsuranceActivity as "data".
                                    if (result.length()>0){
                                        Intent go_select = new Intent(QueryInsuranceActivity.this,SelectInsuranceActivity.class);
                                        go_select.putExtra("data",result);
                                        startActivity(go_select);
                                    }


                                } else {
                                    Toast.makeText(QueryInsuranceActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
        Log.i(TAG, "testAction: ----" + action.getCallfrom());
        try {
            String callfrom = action.getCallfrom();
            String callParameter = action.getCallParameter();
            // Only the insurer-selection event is handled; other callfrom values are ignored.
            switch (callfrom) {
                case "SelectInsuranceActivity":
                    JSONObject parameter = new JSONObject(callParameter);
                    // id is read before name, so a parameter without name keeps the new id while
                    // tv_baoxian_company still shows the previous label.
                    id = parameter.getString("id");
                    name = parameter.getString("name");

                    if (name != null) {
                        tv_baoxian_company.setText(name);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //验证值是否存在并且验证身份证号
    public String checkValue() {
        String vinma = ed_vinma.getText().toString();
        String policyNo = ed_baodanhaoo.getText().toString();
        // The ID card is validated up front, but its message survives only when every later check
        // passes, because each failing check overwrites errorMessage. Order: type, insurer label,
        // VIN present and at least 6 characters, policy number present and at least 10, ID card
        // present. For example, VIN "12345" returns the VIN message whatever the ID card holds. If
        // everything passes, IDCardValidate's result is returned as it is, and an empty string
        // lets the query go ahead.
        String errorMessage = StringUtil.IDCardValidate(ed_idcard.getText().toString());
        if (insuranceType.length() == 0) {
            errorMessage = "请选择保险类型";
        } else if (tv_baoxian_company.getText().toString().length() == 0) {
            errorMessage = "请选择保险公司";
        } else if (vinma.length() == 0) {
            errorMessage = "请填写Vin码";
        } else if (vinma.length() < 6) {
            errorMessage = "请填写Vin码后六位";
        } else if (policyNo.length() == 0) {
            errorMessage = "请填写保单号";
        } else if (policyNo.length() < 10) {
            errorMessage = "保单号不能小于十位";
        } else if (ed_idcard.getText().toString().length() == 0) {
            errorMessage = "请填写身份证号";
        } else if (errorMessage.length() <= 0) {
            errorMessage = "";
        }
        return errorMessage;
    }

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        // Only the two known radio ids change insuranceType; any other id leaves the previous
        // value.
        switch (checkedId) {
            case R.id.qiangzhixian_rb:
                insuranceType = "1";
                break;
            case R.id.shangyexian_rb:
                insuranceType = "2";
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so insurer events stop reaching this instance.
        BusProvider.getInstance().unregister(this);
    }
}
