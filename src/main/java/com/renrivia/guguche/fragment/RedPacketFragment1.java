/*
 * Shows the same red packet list as RedPacketFragment but requests status 2. The request uses the
 * credentials in MyInfoFragment2's static fields, the response is parsed into listData shared with
 * RedPacketAdapter, and a handler message redraws the list. Unlike the status 1 list, the use-now
 * button does nothing here.
 */
package com.renrivia.guguche.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.RedPacketAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketFragment1 extends BaseFragment{
    private View rootView;
    private ListView listView;
    private RedPacketAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<Map<String, Object>> listData = new ArrayList<>();
    private final int UPDATE_VIEW = 100;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_red_packet,container,false);
        initView();
        // Status 2 here, where RedPacketFragment asks for status 1.
        getRedPacketData(2);
        return rootView;
    }

    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new RedPacketAdapter(getActivity(),listData);
        listView.setAdapter(adapter);
        adapter.setOnChildViewClickListener(new RedPacketAdapter.MyClickListener() {
            // On this list, taps on the use-now button have no effect.
            @Override
            public void onClikUseNowBtn(RedPacketAdapter redPacketAdapter, View v, int position) {

            }
        });

    }

    /**
     * status is sent as text, so 2 becomes "2".
     */
    private void getRedPacketData(int status) {
        CreatProgressbar();
        String url = AppConfig.APP_HTTP_RPACKELIST;
        OkHttpUtils.post()
                .url(url)
                .addParams("cellphone",MyInfoFragment2.cellphone)
                .addParams("pwd",Encrypt.signParams(MyInfoFragment2.pwd,MyInfoFragment2.customkey))
                .addParams("customcode",MyInfoFragment2.customkey)
                .addParams("status", "" + status)
                .build()
                .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null){
                            parseReturnData(backdata);
                        }
                    }
                }));


    }

    /**
     * 处理返回数据
     */
    private void parseReturnData(String backdata) {
        // Cleared first so a new fetch replaces the entries instead of appending. If parsing fails
        // midway, the list shows whatever was added before the exception.
        listData.clear();
        try {
            JSONObject jsonObject = new JSONObject(backdata);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            DismissProgressbar();
            if (code == 200){
                JSONArray jsonArray = jsonObject.getJSONArray("singleResult");
                // One map per array element, with the same keys RedPacketAdapter reads in the
                // status 1 list. status is stored as an Integer, and the other fields as Strings.
                for (int i = 0 ; i < jsonArray.length() ; i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Map<String,Object> map = new HashMap<>();
                    map.put("content",jsonObject1.getString("content"));
                    map.put("expirationTime",jsonObject1.getString("expirationTime"));
                    map.put("id",jsonObject1.getString("id"));
                    map.put("memberId",jsonObject1.getString("memberId"));
                    map.put("money",jsonObject1.getString("money"));
                    map.put("quota",jsonObject1.getString("quota"));
                    map.put("shareId",jsonObject1.getString("shareId"));
                    map.put("status",jsonObject1.getInt("status"));
                    map.put("time",jsonObject1.getString("time"));
                    listData.add(map);
                }
                Message msg = Message.obtain();
                msg.what = UPDATE_VIEW;
                handler.sendMessage(msg);
            }else{
                // Shows the server's message text, and then still redraws so the cleared list is
                // displayed.
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(UPDATE_VIEW);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(UPDATE_VIEW);
        }

    }

    /**
     * Bound to the looper of the thread that creates the fragment; UPDATE_VIEW only calls
     * notifyDataSetChanged, because initView has already set the adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_VIEW: //更新列表内容
                    if (adapter == null){
                        adapter = new RedPacketAdapter(getActivity(),listData);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
