/*
 * Lists the user's account record rows one page at a time, in a ListView under a
 * SwipeRefreshLayout. initData posts the cellphone number and customcode from MyInfoFragment2, a
 * signed pwd and currPageNo. parseReturnData turns each "result" entry into a Map of eight strings
 * in listData, which the adapter reads directly. It then messages the handler, which refreshes the
 * list, closes the progress bar and stops the spinner. onResume and onRefresh restart at page 1
 * with SEARCH_FLAG, which clears listData first; reaching the list's bottom requests the next page
 * with PULL_LOADING_FLAG, which appends rows.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.IntegralInfoAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分明细
 */
public class IntegralInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView list_integral_info;
    private SwipeRefreshLayout swipe_refresh_layout;
    private IntegralInfoAdapter adapter;

    //是否创建加载框
    private boolean creat_progressbar_flag = true;

    //查询标示
    private int SEARCH_FLAG = 1;
    //下拉加载标示
    private int PULL_LOADING_FLAG = 2;

    //滑动标示: set while a scroll's page loads, so scrolling loads one page at a time
    private boolean SCROLLING = false;
    //请求页
    private int currPageNo = 1;
    //总页数
    private int totalpage;
    //数据源
    private List<Map<String, Object>> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_info);
        initView();
    }

    @Override
    protected void onResume() {
        // Each resume, including the first one after onCreate, reloads page 1 and replaces the
        // list.
        currPageNo = 1;
        creat_progressbar_flag = true;
        // initView has already run in onCreate, so the offline branch of initData can use
        // swipe_refresh_layout.
        initData(SEARCH_FLAG);
        super.onResume();
    }

    private void initData(final int flag) {

        // With no network, nothing is requested and nothing is shown but a pull's spinner stops.
        if (isNetConnected()) {
            if (creat_progressbar_flag){
                creatProgressBar();
            }

            String url = AppConfig.APP_HTTP_ACCOUNTLIST;


            OkHttpUtils.post().url(url)
                    .addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                    .addParams("currPageNo", currPageNo + "")
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .build()
                    .execute(new MyStringCallback(IntegralInfoActivity.this, new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {

                            // The caller's flag travels into the callback so the parse knows
                            // whether to replace or append rows.
                            parseReturnData(backdata, flag);
                        }
                    }));
        } else {
            swipe_refresh_layout.setRefreshing(false);
        }

    }

    private void parseReturnData(String response, int flag) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");

            // Clearing happens before the code is checked, so a failed page-1 query leaves the
            // list empty. For example, a refresh answered with code 500 shows zero rows and a
            // toast of the message.
            if (flag == SEARCH_FLAG) {
                listData.clear();
            }

            if (code == 200) {
                // totalpage bounds the scroll loader. With Totalpage 3, pages 2 and 3 are
                // requested, and then currPageNo < totalpage stops further loads.
                totalpage = jsonObject.getInt("Totalpage");
                // SCROLLING is cleared only on success, which lets the next time the bottom is
                // reached load another page.
                SCROLLING = false;

                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, Object> map = new HashMap<>();

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // Each getString throws JSONException if its key is absent, which abandons the
                    // rest of the page. Rows added before the failing entry stay in listData, and
                    // the catch still refreshes the view.
                    map.put("blance", jsonObject1.getString("blance"));
                    map.put("blances", jsonObject1.getString("blances"));
                    map.put("comment", jsonObject1.getString("comment"));
                    map.put("createtime", jsonObject1.getString("createtime"));
                    map.put("credits", jsonObject1.getString("credits"));
                    map.put("id", jsonObject1.getString("id"));
                    map.put("source", jsonObject1.getString("source"));
                    map.put("uid", jsonObject1.getString("uid"));
                    listData.add(map);
                }

                // listData changes here, but the adapter is told in the handler, which was created
                // with the activity on the main thread, so the list is redrawn there.
                handler.sendEmptyMessage(UPDATE_VIEW);

            } else {
                // toast() also closes the progress bar; the handler shows the rows left and stops the
                // spinner.
                toast(message);
                handler.sendEmptyMessage(UPDATE_VIEW);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(UPDATE_VIEW);
        }


    }

    /**
     * The only message code the handler acts on.
     */
    private final int UPDATE_VIEW = 101;

    private void initView() {
        initToolBar("积分明细", true);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        swipe_refresh_layout.setOnRefreshListener(this);

        list_integral_info = (ListView) findViewById(R.id.list_integral_info);
        // The adapter holds this same listData object, so clearing or adding to it and then
        // calling notifyDataSetChanged is what changes the rows.
        adapter = new IntegralInfoAdapter(this, listData);
        list_integral_info.setAdapter(adapter);

        list_integral_info.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //[此时不加载新的数据]
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is true when the last item is in view. For example, with 20 items, first
                // visible 12 and 8 visible, 12 + 8 == 20.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
                    // Besides the last row being present, its bottom edge must equal the list's
                    // getBottom() value before a page is requested.
                    if (view.getBottom() == lastVisibleItemView.getBottom()) {
                        //滑到底部时加载下一页
                        if (currPageNo < totalpage && !SCROLLING && isNetConnected()) {
                            // A failed page keeps SCROLLING set, so no page is skipped; a refresh
                            // starts again from page 1.
                            SCROLLING = true;
                            // The page number is raised before the request, so the request sends
                            // the new page.
                            currPageNo += 1;
                            // Page loads show a loading dialog, and the handler closes it
                            // afterwards.
                            creat_progressbar_flag = true;
                            initData(PULL_LOADING_FLAG);
                        }
                    }
                }
            }
        });
    }

    private void toast(final String string) {

        // The dialog and the Toast are handled on the main thread, whatever thread the callback
        // runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressbar();
                Toast.makeText(IntegralInfoActivity.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onRefresh() {
        currPageNo = 1;
        // A swipe refresh shows its own spinner, so no dialog is created, and the handler skips
        // dismissProgressbar.
        creat_progressbar_flag = false;
        initData(SEARCH_FLAG);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case UPDATE_VIEW:

                    //刷新或加载数据
                    if (adapter == null) {
                        adapter = new IntegralInfoAdapter(IntegralInfoActivity.this, listData);
                        list_integral_info.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    //关闭进度条
                    if (creat_progressbar_flag){
                        dismissProgressbar();
                    }

                    //结束刷新的动画
                    if (swipe_refresh_layout.isRefreshing()) {
                        swipe_refresh_layout.setRefreshing(false);
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

}
