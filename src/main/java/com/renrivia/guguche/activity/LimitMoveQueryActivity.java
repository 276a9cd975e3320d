/*
 * Queries restriction details for a chosen city. Tapping the area row fetches the region list and
 * opens SelectCityActivity with it. A city choice arrives as an IntentAction on the Otto bus;
 * otherAction shows the city name and posts its city_id. parseReturnData then fills the standard,
 * publisher and remark fields. The bus registration in onCreate and the unregistration in
 * onDestroy bound when such events are received.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.MyStringCallback;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限迁查询
 */
public class LimitMoveQueryActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout select_arear_ll;
    private TextView select_arear_tv;
    private TextView limit_move_standard_tv;
    private TextView special_standard_tv;
    private TextView mark_tv;

    /**
     * These hold the last city picked; only city_id is sent, and only city_name is shown.
     */
    private String city_id;
    private String city_name;
    private String provinceid;
    private String provincename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_move_query);

        //注册事件总线
        BusProvider.getInstance().register(this);

        initView();
    }

    private void initView() {
        initToolBar("限迁查询", true);

        select_arear_ll = (LinearLayout) findViewById(R.id.select_arear_ll);
        select_arear_tv = (TextView) findViewById(R.id.select_arear_tv);
        limit_move_standard_tv = (TextView) findViewById(R.id.limit_move_standard_tv);
        special_standard_tv = (TextView) findViewById(R.id.special_standard_tv);
        mark_tv = (TextView) findViewById(R.id.mark_tv);

        select_arear_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // With no network, a tap does nothing.
        if (isNetConnected()) {
            getAreaList();
        }
    }

    public void getAreaList() {

        creatProgressBar();

        String url = AppConfig.APP_HTTP_GETLIMITEDREGION;

        OkHttpUtils.post().url(url)
                .build()
                .execute(new MyStringCallback(LimitMoveQueryActivity.this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        // The dialog is closed as soon as any response arrives, before the body is
                        // checked.
                        dismissProgressbar();
                        if (backdata != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");

                                if (code == 200) {

                                    String resultString = jsonObject.getString("result");

                                    //地区选择
                                    Intent selectArea = new Intent(LimitMoveQueryActivity.this, SelectCityActivity.class);
                                    // The region list is passed on as the raw "result" string,
                                    // without parsing, together with flag 2.
                                    selectArea.putExtra("flag", 2);
                                    selectArea.putExtra("areadata", resultString);
                                    startActivity(selectArea);

                                } else {
                                    String message = jsonObject.getString("message");
                                    Toast.makeText(LimitMoveQueryActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    @Subscribe
    public void otherAction(IntentAction action) {
        try {
            String callfrom = action.getCallfrom();
            String callParameter = action.getCallParameter();
            switch (callfrom) {
                case "ValuationQueryActivity_select_city":
                    // callParameter must be a JSON object with these four keys. A missing key
                    // jumps to the catch, before the dialog is created and before the request is
                    // sent.
                    JSONObject parameter = new JSONObject(callParameter);
                    city_id = parameter.getString("city_id");
                    city_name = parameter.getString("city_name");
                    provinceid = parameter.getString("provinceid");
                    provincename = parameter.getString("province_name");
                    select_arear_tv.setText(city_name);

                    // parseReturnData closes this dialog on both success and error codes.
                    creatProgressBar();

                    //获取限迁信息
                    excuteHttpPost(city_id);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void excuteHttpPost(String cityId) {

        String url = AppConfig.APP_HTTP_FETCHLIMITEDINFORMATION;

        OkHttpUtils.post().url(url)
                .addParams("cityId", cityId)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            parseReturnData(backdata);
                        }
                    }
                }));

    }

    private void parseReturnData(String backdata) {

        try {
            JSONObject jsonObject = new JSONObject(backdata);

            int code = jsonObject.getInt("code");
            // message is read before code is checked, so a response without "message" goes to the
            // catch even when code is 200.
            String message = jsonObject.getString("message");

            if (code == 200) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                // Each getString throws if its key is missing, so no field is updated unless all
                // five keys are present.
                String comment = jsonObject1.getString("comment");
                String currentEmission = jsonObject1.getString("currentEmission");
                String limiterange = jsonObject1.getString("limiterange");
                String publishedday = jsonObject1.getString("publishedday");
                String publisher = jsonObject1.getString("publisher");

                limit_move_standard_tv.setText(currentEmission);
                special_standard_tv.setText(publisher);
                mark_tv.setText(comment);

                dismissProgressbar();

            } else {
                dismissProgressbar();

                Toast.makeText(LimitMoveQueryActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus delivery to the destroyed activity.
        BusProvider.getInstance().unregister(this);
    }
}
