/*
 * Lists articles fetched from the article-list endpoint and opens the tapped one in
 * EstimateResultActivity. onCreate calls initView first, so the adapter is bound to arrayListData
 * before the initData callback appends rows and calls notifyDataSetChanged. Each row is a map of
 * string fields, and a click reads the url stored at the clicked position.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.ArticleMoreAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.utils.MyStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ArticleMoreAdapter adapter;
    /**
     * Row data handed to ArticleMoreAdapter in initView; the fetch appends one map per article and
     * then notifies the adapter.
     */
    private ArrayList<Map<String, String>> arrayListData=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acticle_more);
        initView();
        // initView must run first, because the callback calls adapter.notifyDataSetChanged and the
        // adapter would otherwise be null.
        initData();
    }

    private void initData() {
        creatProgressBar();
        String url= AppConfig.APP_HTTP_ARTICLELIST;
        // Posts with no parameters; the list stays empty until the reply arrives in the callback.
        OkHttpUtils.post()
                .url(url)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(backdata);
                                int code=jsonObject.getInt("code");
                                String message=jsonObject.getString("message");
                                // Only a 200 code fills the list and hides the bar; other codes, a
                                // null reply or a JSONException leave the bar up until the
                                // base-class timeout.
                                if (code==200){
                                    JSONArray jsonArray=jsonObject.getJSONArray("singleResult");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject jsonObject1= jsonArray.getJSONObject(i);
                                        Map<String, String> map=new HashMap<String, String>();
                                        map.put("title",jsonObject1.getString("title"));
                                        map.put("creatTime",jsonObject1.getString("creatTime"));
                                        map.put("url",jsonObject1.getString("url"));
                                        map.put("id",jsonObject1.getString("id"));
                                        // pic is stored with AppConfig.SERVER_PLATFORM_HTTP_IP_2
                                        // prepended, so the adapter receives the combined string.
                                        map.put("pic",AppConfig.SERVER_PLATFORM_HTTP_IP_2+jsonObject1.getString("pic"));
                                        arrayListData.add(map);
                                    }
                                    dismissProgressbar();
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));

    }

    private void initView() {
        initToolBar("热门文章",true);
        listView= (ListView) findViewById(R.id.listView);
        adapter=new ArticleMoreAdapter(this,arrayListData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes arrayListData directly, so rows and list entries must stay in the same
        // order; the target gets the article url, a fixed title and a from tag naming this source.
        Intent goWebView01 = new Intent(this, EstimateResultActivity.class);
        goWebView01.putExtra("from","MHomeTabFragment_article");
        goWebView01.putExtra("url", arrayListData.get(position).get("url"));
        goWebView01.putExtra("title", "估估车");
        startActivity(goWebView01);
    }
}
