/*
 * Shows the signed-in user's car-sale records as a paged list in a RecyclerView inside a
 * pull-to-refresh layout. onCreate and onRefresh reset to page 1 and call initData with the
 * refresh flag. The scroll listener asks for the next page with the pull-loading flag once the
 * list cannot scroll further down. initData sends a GET request, and its callback passes the reply
 * to parseReturnData, which fills listData and posts UPDATE_VIEW. The handler then binds or
 * notifies the adapter and clears whichever progress indicator is showing.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.JourneyHistoryAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import android.support.v7.widget.DividerItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSaleHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,JourneyHistoryAdapter.OnItemClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    /**
     * One map per record, keyed by the JSON field names; pages are appended here and it is cleared
     * only by a successful refresh.
     */
    private ArrayList<Map<String, Object>>listData = new ArrayList<>();
    private CarSaleHistoryAdapter adapter;
    private int currPageNo;//当前页面
    /**
     * Stays 0 until a successful reply arrives, so the scroll check currPageNo < totalpage (1 < 0)
     * blocks paging before the first page loads.
     */
    private int totalpage;//接口返回总页数
    /**
     * True when initData should show the blocking progress bar and UPDATE_VIEW should dismiss it;
     * pull-to-refresh sets it false because the swipe spinner is already visible.
     */
    private boolean  creat_progressbar_flag;//是否启动progressbar
    private boolean SCROLLING;//滑动标示: set while a scroll's page loads, one page at a time

    /**
     * These flags go into initData, are captured by its callback and come back to parseReturnData,
     * where only the refresh flag clears listData before appending.
     */
    private final int REFRESHING_FLAG = 0X64;//下拉刷新的标记
    private final int PULL_LOADING_FLAG = 0X65;//上拉加载的标记
    private final int UPDATE_VIEW = 0X66;//更新列表
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * UPDATE_VIEW is handled on that thread's message queue.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_VIEW:
                    // initView already creates and sets the adapter before any request, so after
                    // start-up only the notify branch normally runs.
                    if(adapter==null) {
                        adapter = new CarSaleHistoryAdapter(CarSaleHistoryActivity.this,listData);
                        recyclerview.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    if(creat_progressbar_flag){
                        dismissProgressbar();
                    }
                    // Needed for pull-to-refresh, which shows no progress bar but leaves the swipe
                    // spinner running until a reply arrives.
                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sale_history);
        initView();
        // The first load shows the progress bar and fetches page 1 into the still-empty list.
        creat_progressbar_flag = true;
        currPageNo = 1;
        initData(REFRESHING_FLAG);
    }

    private void initView() {
        initToolBar("卖车记录",true);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        //设置Item增加、移除动画
        recyclerview.setHasFixedSize(true);
        // Paging is driven only by this listener; there is no footer or load-more button.
        recyclerview.addOnScrollListener(mOnScrollListener);
        if(adapter==null) {
            adapter = new CarSaleHistoryAdapter(CarSaleHistoryActivity.this,listData);
        }
        adapter.setOnItemClickLitener(this);
        recyclerview.setAdapter(adapter);
    }
    private void initData(final int flag){
        // When offline, nothing is requested, no indicator is shown and a pull's spinner stops.
        if(isNetConnected()){
            if(creat_progressbar_flag) {
                creatProgressBar();
            }
            String url = AppConfig.APP_HTTP_URL_GETSELLINGLEADSLIST;
            OkHttpUtils.get()//
                    .url(url)
                    .addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                    .addParams("pageNo", currPageNo+"")
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .build()//
                    .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            parseReturnData(backdata,flag);
                        }
                    }));
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void parseReturnData(String response, int flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code =  jsonObject.getInt("code");
            String msg =  jsonObject.getString("message");
            if (code == 200) {
                if(flag==REFRESHING_FLAG){//下拉刷新需要清空原始数据
                    // The clear happens only inside the 200 branch, so a failed refresh keeps the
                    // rows already shown.
                    listData.clear();
                }
                // The reply's key is "Totalpage", capital T; a missing key throws and goes to the
                // catch before any rows are added.
                totalpage = jsonObject.getInt("Totalpage");
                // This releases the guard set by the scroll listener, so the next page can be
                // requested once the list reaches the bottom again.
                SCROLLING = false;
                JSONArray jsonArray = jsonObject.getJSONArray("singleResult");
                // A row missing any of these keys makes getString throw. The loop then stops, and
                // the catch sends UPDATE_VIEW for the rows already added.
                for(int i=0;i<jsonArray.length();i++){
                    Map<String, Object> map = new HashMap<>();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    map.put("id", jsonObject1.getString("id"));
                    map.put("city", jsonObject1.getString("city"));
                    map.put("creatTime", jsonObject1.getString("creatTime"));
                    map.put("phone", jsonObject1.getString("phone"));
                    map.put("ondate", jsonObject1.getString("ondate"));
                    map.put("vehicledesc", jsonObject1.getString("vehicledesc"));
                    map.put("vehiclekey", jsonObject1.getString("vehiclekey"));
                    map.put("source", jsonObject1.getString("source"));
                    listData.add(map);
                }
                handler.sendEmptyMessage(UPDATE_VIEW);
            } else {
                // On a non-200 code the list is left unchanged, but the indicators are cleared.
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(UPDATE_VIEW);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(UPDATE_VIEW);
        }
    }

    @Override
    public void onRefresh() {
        // The page is reset at once, but totalpage keeps its old value until the reply arrives.
        creat_progressbar_flag = false;
        currPageNo = 1;
        initData(REFRESHING_FLAG);
    }
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the bottom of the list is visible; onScrolled
            // fires on every scroll step, so the checks below stop duplicate requests.
            if (!recyclerView.canScrollVertically(1)) {
                // An empty list means no page has loaded yet, so there is nothing to follow on
                // from.
                if(listData.size()>0) {
                    // Example: with totalpage 3, hitting the bottom fetches page 2 and then page
                    // 3; at page 3 the test 3 < 3 fails and loading stops.
                    if(currPageNo<totalpage && !SCROLLING && isNetConnected()) {//最后才刷新
                        // Incremented before the request, so pageNo carries the page being
                        // fetched. A failed page keeps SCROLLING set, so no page is skipped; a
                        // refresh starts again from page 1.
                        SCROLLING = true;
                        currPageNo++;
                        creat_progressbar_flag = true;
                        initData(PULL_LOADING_FLAG);
                    }
                }
            }
        }
    };
    @Override
    public void onItemClick(View view, int position) {

    }
}
