/*
 * Shows the user's valuation history in a swipe-menu list, taken from the server for a logged-in
 * user and from the local LitePal Estimate table otherwise. initData picks the source from the
 * is_login preference. Server results go through paseData, and both paths refresh the adapter by
 * posting UPDATE_VIEW to the handler, which also ends the progress bar and the pull-to-refresh
 * indicator. Swipe menus offer pin/unpin and delete when logged in and delete alone otherwise, and
 * menuItemClickListener relies on that item order. Server-side changes reload or trim listData
 * only after a code-200 reply, while guest deletes act on the local table directly.
 */
package com.renrivia.guguche.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.EstimateHistoryListAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.listener.ClickListener;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import android.support.v7.widget.DividerItemDecoration;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class HistoryEstimateActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "HistoryEstimateActivity";
    /**
     * Activity context used for the preference lookup and the adapter.
     */
    private Context HisContext;
    private EstimateHistoryListAdapter adapter;
    /**
     * Paging state: currPageNo is reset to 1 on resume and refresh, and the scroll listener
     * advances it while it is below totalpage.
     */
    private int currPageNo = 1,totalpage;
    /**
     * Handed to the adapter at creation, then replaced or edited in place; each change is pushed
     * back through adapter.setListData.
     */
    private List<Estimate> listData = new ArrayList<>();
    /**
     * Message code the handler reads as: give listData to the adapter and end the loading
     * indicators.
     */
    private final int UPDATE_VIEW = 100;
    /**
     * True for loads that show the progress bar, false for pull-to-refresh loads that use the
     * swipe indicator; the handler dismisses the progress bar only when it is true.
     */
    private boolean creat_progressbar_flag = true;
    private SwipeRefreshLayout swipe_refresh_layout;
    private String generated_number,generation_number;
    private int SEARCH_FLAG = 1,PULL_LOADING_FLAG = 2;
    private boolean SCROLLING = false;
    private SwipeMenuRecyclerView list_report;
    /**
     * Set in initData from the is_login preference; the swipe menu and its click listener read it
     * to choose the menu layout and what each menu position means.
     */
    private Boolean is_login;
    /**
     * The two values compared with viewType in swipeMenuCreator to choose between the pin and
     * unpin item.
     */
    public static final int VIEW_TYPE_TOP_FALSE = 0;  // 未置顶
    public static final int VIEW_TYPE_TOP_TRUE = 1;  // 置顶
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_estimate);
        HisContext = this;
        creat_progressbar_flag = true;
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        // Resets paging and the progress flag without reloading; data is loaded by onCreate and
        // onRefresh.
        currPageNo = 1;
        creat_progressbar_flag = true;
        super.onResume();
    }

    private void initData() {
        is_login = SharedPrefsUtils.getBooleanPreference(HisContext, "is_login", false);
        // Logged-in users fetch from the server, and no request is made when there is no
        // connection.
        if(is_login){
            if(isNetConnected()) {
                if(creat_progressbar_flag)creatProgressBar();
                OkHttpUtils.post()
                        .url(AppConfig.APP_HTTP_SEARCHEVALULOG)
                        .addParams("cellphone", MyInfoFragment2.cellphone)
                        .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                        .addParams("customcode", MyInfoFragment2.customkey)
                        .build()
                        .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                            @Override
                            public void backString(String backdata) {
                                try {
                                    dismissProgressbar();
                                    JSONObject jsonData = new JSONObject(backdata);
                                    // Only code 200 fills the list; any other code shows the
                                    // server message and leaves listData as it was.
                                    if(jsonData.getInt("code") == 200){
                                        paseData(jsonData.getJSONArray("data"));
                                    }else {
                                        Toast.makeText(HistoryEstimateActivity.this, jsonData.getString("message"), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }));
            }
        }else {
            // Guests see every locally saved Estimate; listData is replaced by the query result
            // before the handler pushes it to the adapter.
            listData = DataSupport.findAll(Estimate.class);
            handler.sendEmptyMessage(UPDATE_VIEW );
        }

    }
    /**
     * Builds the list and adapter before initData runs, so the handler and the callbacks always
     * have an adapter to update.
     */
    private void initView() {
        initToolBar("估值纪录",true);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipe_refresh_layout.setOnRefreshListener(this);
        list_report = (SwipeMenuRecyclerView) findViewById(R.id.list_report);
        list_report.setLayoutManager(new LinearLayoutManager(this));   //设置为listview样式
        list_report.setHasFixedSize(true);
        list_report.setItemAnimator(new DefaultItemAnimator());
        list_report.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        list_report.addOnScrollListener(mOnScrollListener); // 注册滑动listener
        list_report.setSwipeMenuCreator(swipeMenuCreator);
        // 添加菜单项单击事件监听。
        list_report.setSwipeMenuItemClickListener(menuItemClickListener);
        adapter = new EstimateHistoryListAdapter(HisContext, listData);
        adapter.setOnItemClickListener(onItemClickListener);
        list_report.setAdapter(adapter);
    }
    /**
     * 列表滑动到底部时页码加一
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //已滑动到底部
            if (!recyclerView.canScrollVertically(1)) {
                // Advances the page only for a non-empty list with pages left; with totalpage 3,
                // for example, the page goes 1, 2, 3 and then stops.
                if(listData.size() > 0 && currPageNo < totalpage ) {
                    currPageNo++;
                    creat_progressbar_flag = true;
                }
            }

        }
    };
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Both menu items share the delete-width dimension and fill the row height.
            int width = getResources().getDimensionPixelSize(R.dimen.item_width_delete);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem topItem = null;
            if(viewType==VIEW_TYPE_TOP_TRUE){// 显示“取消置顶”的菜单
                topItem = new SwipeMenuItem(HistoryEstimateActivity.this)
                        // 各种文字和图标属性设置。
                        .setBackgroundDrawable(R.color.textcolor_gray)
                        .setText("取消置顶")
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height);
            }else if (viewType==VIEW_TYPE_TOP_FALSE) {
                topItem = new SwipeMenuItem(HistoryEstimateActivity.this)
                        // 各种文字和图标属性设置。
                        .setBackgroundDrawable(R.color.textcolor_gray)
                        .setText("置顶")
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height);
            }
            SwipeMenuItem deleteItem = new SwipeMenuItem(HistoryEstimateActivity.this)
                    // 各种文字和图标属性设置。
                    .setBackgroundDrawable(R.color.textcolorred)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            // Menu order matters: menuItemClickListener reads position 0 as pin and 1 as delete
            // when logged in, and position 0 as delete for guests.
            if(is_login){
                swipeRightMenu.addMenuItem(topItem);// 在右侧添加“置顶”菜单。
                swipeRightMenu.addMenuItem(deleteItem);
            }else{
                swipeRightMenu.addMenuItem(deleteItem);
            }
        }
    };
    /**
     * Asks for confirmation before any delete; cancelling does nothing, and setCancelable(false)
     * stops back or an outside tap from closing the dialog.
     */
    private void showAlerDialog(final int position) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定删除?")
                .setCancelable(false)
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //返回一个命令个服务器,执行成功之后删除
                        if(!is_login || isNetConnected()) {
                            if(is_login){
                                // Sends the server record id; the row is removed in deleteItem
                                // after a code-200 reply.
                                deleteItem(listData.get(position).getId() + "", position);
                            }else {
                                if(listData.get(position)!= null ){
                                    Estimate itemdata = listData.get(position);
                                    // DataSupport.delete returns the number of rows removed, so
                                    // the row leaves the list only when the local delete actually
                                    // matched a record.
                                    int deleteCount  = DataSupport.delete(Estimate.class, itemdata.getId());
                                    if(deleteCount > 0){
                                        listData.remove(position);
                                        adapter.setListData(listData);
                                    }
                                }
                            }

                        }

                    }
                }).show();
    }
    private ClickListener onItemClickListener = new ClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            // Rows without a stored request URL do not open the result screen.
            if(listData.get(position).getRequest_url().length() > 0){
                Intent goEst = new Intent(HistoryEstimateActivity.this, EstimateResultActivity.class);
                goEst.putExtra("url",listData.get(position).getRequest_url());
                // The source is given as ValuationQueryActivity rather than this screen's own
                // name.
                goEst.putExtra("from","ValuationQueryActivity");
                goEst.putExtra("vehiclename",listData.get(position).getSelectedName());
                startActivity(goEst);
            }


        }

        @Override
        public void onItemLongClick(int position, View view) {

        }
    };
    /**
     * adapterPosition indexes listData directly, so the adapter must show listData in the same
     * order.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            if(is_login){
                if(menuPosition == 0 ){  //置顶
                    Estimate estimate = listData.get(adapterPosition);
                    int top = estimate.getTop();
                    // Toggles the pin state: top 1 sends 0 and top 0 sends 1; any other value
                    // sends nothing.
                    if(top == 1){
                        updateEvaluState(estimate.getId() + "", adapterPosition,0);
                    }else if(top == 0) {
                        updateEvaluState(estimate.getId() + "", adapterPosition,1);
                    }
                }else if(menuPosition == 1){    // 删除
                    showAlerDialog(adapterPosition);
                }
            }else{
                if(menuPosition == 0 ){  // 删除
                    showAlerDialog(adapterPosition);
                }
            }

        }
    };

    /**
     * Created while the activity is constructed, so it posts to the main thread, where the adapter
     * and indicator updates for UPDATE_VIEW run.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIEW:
                    adapter.setListData(listData);
                    // Pull-to-refresh loads never show the progress bar, so it is dismissed only
                    // for loads that did.
                    if (creat_progressbar_flag) {
                        dismissProgressbar();
                    }
                    if(swipe_refresh_layout.isRefreshing())swipe_refresh_layout.setRefreshing(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onRefresh() {

        currPageNo = 1;
        // This load uses the swipe indicator instead of the progress bar; the handler stops the
        // indicator when the data arrives.
        creat_progressbar_flag = false;
        dismissProgressbar();
        initData();
    }

    /**
     * position is the row chosen in the dialog; it is removed from listData only after the server
     * answers with code 200.
     */
    public void deleteItem(String id, final int position){
        creatProgressBar();
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_DELETEEVALULOG)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .addParams("id", id)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        try {
                            dismissProgressbar();
                            JSONObject jsonData = new JSONObject(backdata);
                            if(jsonData.getInt("code") == 200){
                                listData.remove(position);
                                adapter.setListData(listData);
                            }else {
                                Toast.makeText(HistoryEstimateActivity.this, jsonData.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }));
    }
    /**
     * Wraps the dismissal and the toast in runOnUiThread so it can be called from any thread.
     */
    private void toast(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressbar();
                Toast.makeText(HistoryEstimateActivity.this, string, Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * 解析数据
     * @param data
     */
    public void paseData(JSONArray data) {
        // An empty array leaves the current list untouched (UPDATE_VIEW still ends the refresh);
        // listData is cleared only when new records arrive.
        if(data.length() == 0) handler.sendEmptyMessage(UPDATE_VIEW);
        // Rebuilds the list from scratch: old rows are cleared first, so the result holds only
        // this response's records.
        if(data.length() > 0){
            listData.clear();
            try{
                for(int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    Estimate es = new Estimate();

                    // Server keys map onto Estimate fields: vehiclename to selectedName,
                    // reg_cityname to provinceName and url to request_url.
                    es.setCreate_time(item.getString("create_time"));
                    es.setSelectedName(item.getString("vehiclename"));
                    es.setReg_date(item.getString("reg_date"));
                    es.setProvinceName( item.getString("reg_cityname"));
                    es.setEvalu_result1(item.getString("evalu_result1"));
                    es.setEvalu_result2(item.getString("evalu_result2"));
                    es.setMiles(item.getInt("miles"));
                    es.setTop(item.getInt("top"));
                    es.setId(item.getInt("id"));
                    es.setRequest_url(item.getString("url"));
                    listData.add(es);
                    // Posted once per record, so 3 records queue 3 UPDATE_VIEW messages; each one
                    // refreshes the adapter with the list built so far.
                    handler.sendEmptyMessage(UPDATE_VIEW );
                }

            }catch (JSONException e) {
                // A missing or mistyped key stops the loop, leaving in listData the records parsed
                // before it, which have already been shown.
                e.printStackTrace();
            }

        }
    }
    /**
     * state is the new top value: 1 to pin, 0 to unpin.
     */
    public void updateEvaluState(String id, final int position, final int state){
        creatProgressBar();
        Log.i(TAG, id + "---" + MyInfoFragment2.cellphone + "--" + MyInfoFragment2.customkey +"deleteItem: ---");
        OkHttpUtils.post()
                .url(AppConfig.APP_HTTP_UPDATEEVALULOG)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .addParams("id", id)
                .addParams("top",state+"")
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        try {
                            dismissProgressbar();
                            JSONObject jsonData = new JSONObject(backdata);
                            if(jsonData.getInt("code") == 200){
                              // On success the whole list is fetched again through initData, so
                              // the server's updated pin state is shown.
                              initData();
                            }else {
                                Toast.makeText(HistoryEstimateActivity.this, jsonData.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }));
    }
}
