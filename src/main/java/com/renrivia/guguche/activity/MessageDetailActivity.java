/*
 * Shows one pushed message. onCreate reads the message id from the launching intent, and initView
 * binds the two text views. initData then posts that id together with the account credentials held
 * in MyInfoFragment2's static fields. The reply reaches parseReturnData through MyStringCallback:
 * on code 200 the data fields are copied into map and upDateView shows the creation time and
 * content, and otherwise the server's message is shown as a toast.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {

    private TextView msg_creat_time_tv, msg_content_tv;
    private String id;
    private Map<String, Object> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // The launching intent must carry extras with an "id" string, which is sent unchanged as
        // the request's id parameter.
        id = getIntent().getExtras().getString("id");

        // initView runs before initData so that the text views are bound by the time a reply
        // reaches upDateView.
        initView();
        initData();
    }

    private void initData() {
        String url = AppConfig.APP_HTTP_URL_SHOWPUSHMESSAGE;
        OkHttpUtils.post().url(url)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("id", id)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        parseReturnData(backdata);
                    }
                }));
    }

    private void parseReturnData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            // The message key is read before the code is checked, so a reply without it throws and
            // is only logged, even when the code is 200.
            String msg = jsonObject.getString("message");
            if (code == 200) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                map.put("content", jsonObject1.getString("content"));
                map.put("createtime", jsonObject1.getString("createtime"));
                map.put("endtime", jsonObject1.getString("endtime"));
                // getInt fails on a non-numeric id or memberId, which skips upDateView and leaves
                // both views empty.
                map.put("id", jsonObject1.getInt("id"));
                map.put("memberId", jsonObject1.getInt("memberId"));
                upDateView();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void upDateView() {
        msg_creat_time_tv.setText((String) map.get("createtime"));
        msg_content_tv.setText((String) map.get("content"));

    }

    private void initView() {
        initToolBar("消息中心", true);
        msg_creat_time_tv = (TextView) findViewById(R.id.msg_creat_time_tv);
        msg_content_tv = (TextView) findViewById(R.id.msg_content_tv);
    }
}
