/*
 * Lists the user's usable red packets (status 1) and returns the one tapped to the caller. The
 * price the caller passed in is read first and given to the adapter. The list is fetched over the
 * network, parsed into listData, and then the handler refreshes the adapter. A tap is accepted
 * only when the price reaches the packet's quota. In that case the packet's id, money, shareId and
 * quota go back as strings with RESULT_OK, and the screen closes.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.RedPacketUsableAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可用红包
 */

public class RedPacketUsAbleActivity extends BaseActivity implements AdapterView.OnItemClickListener{

  private ListView listView;
  private RedPacketUsableAdapter adapter;
  /**
   * Read with getDouble, which yields 0.0 when the "price" extra is absent.
   */
  private Double price;
  /**
   * Shared with the adapter, so parseReturnData refills this same list and the handler only
   * notifies.
   */
  private ArrayList<Map<String ,Object>> listData =  new ArrayList<>();
  private  final  int UPDATE_VIEW = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_usable);
        price = getIntent().getExtras().getDouble("price");
        initView();
        // Status 1 asks the server for usable packets.
        getRedPacketData(1);
    }

    private void initView() {
        initToolBar("使用红包",true);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new RedPacketUsableAdapter(this,listData,price);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    //获取红包的列表数据
    private void getRedPacketData(int status) {
        // The progress bar is dismissed in parseReturnData, both after code and message are read
        // and on a JSON error.
        creatProgressBar();
        String url = AppConfig.APP_HTTP_RPACKELIST;
        OkHttpUtils.post().url(url).addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd , MyInfoFragment2.customkey))
                .addParams("customcode" ,MyInfoFragment2.customkey)
                .addParams("status" ,""+status).
                build().execute(new MyStringCallback(RedPacketUsAbleActivity.this, new MyStringCallback.CallBack() {
            @Override
            public void backString(String backdata) {
                if (backdata != null)
                parseReturnData(backdata);
            }
        }));

    }

    private void parseReturnData(String backdata) {
        // Cleared first so that a reload replaces the list rather than appending to it.
        listData.clear();
        try {
            JSONObject  jsonObject = new JSONObject(backdata);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            dismissProgressbar();
            if (code == 200)
            {
                JSONArray jsonArray = jsonObject.getJSONArray("singleResult");
                for (int i = 0 ;i < jsonArray.length() ; i ++)
                {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("content", jsonObject1.getString("content"));
                    map.put("expirationTime" , jsonObject1.getString("expirationTime"));
                    map.put("id", jsonObject1.getString("id"));
                    map.put("memberId", jsonObject1.getString("memberId"));
                    map.put("money", jsonObject1.getString("money"));
                    map.put("quota" ,jsonObject1.getString("quota"));
                    map.put("shareId", jsonObject1.getString("shareId"));
                    // status is stored as an int, while every other field is stored as a String.
                    map.put("status", jsonObject1.getInt("status"));
                    map.put("time",jsonObject1.getString("time"));
                    listData.add(map);
                }
                Message msg = Message.obtain();
                msg.what = UPDATE_VIEW;
                handler.sendMessage(msg);
            }else {
                // For a non-200 code, the server's message is shown and the list stays empty.
                Toast.makeText(this , message , Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressbar();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String quota = (String) listData.get(position).get("quota");//红包的quota ，用于判断红包是否可以抵扣现金
        // Only packets whose quota is reached by the price can be chosen. For example, with
        // price 100.0, quota "100" is accepted and "101" is not. Other taps do nothing and the
        // screen stays open.
        if ( price >= Double.parseDouble(quota))
        {
            Intent intent = new Intent();
            intent.putExtra("id" ,(String)listData.get(position).get("id"));
            intent.putExtra("money",(String)listData.get(position).get("money"));
            intent.putExtra("shareId",(String)listData.get(position).get("shareId"));
            intent.putExtra("quota",(String)listData.get(position).get("quota"));
            // RechargeActivity requires RESULT_OK before reading the packet extras.
            setResult(RESULT_OK,intent);
            finish();
        }
    }
    /**
     * The adapter is always created in initView, so in practice this branch only calls
     * notifyDataSetChanged.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_VIEW:
                    if ( adapter == null)
                    {
                        adapter = new RedPacketUsableAdapter(RedPacketUsAbleActivity.this , listData,price);
                        RedPacketUsAbleActivity.this.listView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
