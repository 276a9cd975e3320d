/*
 * Shows the user's report list with paging, pull-to-refresh and a per-row remark. initData posts a
 * page request, and parseReturnData turns the reply rows into maps in listData, replacing the list
 * on a search and appending on a scroll load. On success it calls getReportStatus, whose reply
 * posts UPDATE_VIEW to the handler; the handler redraws the list, hides the spinners and fills the
 * two count labels. currPageNo, totalpage and SCROLLING are shared between the scroll listener and
 * the reply handling, so only one further page is requested at a time. Tapping a row opens its
 * detail page, and the swipe menu's one item edits that row's comment on the server and in
 * listData.
 */
package com.renrivia.guguche.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.ReportListAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.listener.ClickListener;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import android.support.v7.widget.DividerItemDecoration;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener; onRefresh reloads the list from page 1.
 */
public class MyReportActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView generation_tv, generated_tv;
    private SwipeRefreshLayout swipe_refresh_layout;
    private SwipeMenuRecyclerView list_report;
    private ReportListAdapter adapter;
    /**
     * 1-based page number sent with each list request; a scroll load raises it before sending, and
     * onResume and onRefresh reset it to 1.
     */
    private int currPageNo = 1;
    /**
     * Rows handed to ReportListAdapter in display order; each change made here is followed by
     * notifyDataSetChanged so the list shows it.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * Message code posted once the counts arrive; handler redraws the list and labels when it gets
     * it.
     */
    private final int UPDATE_VIEW = 100;
    private String generation_number, generated_number;
    /**
     * Page count from the last successful list reply; the scroll listener loads more only while
     * currPageNo is below it.
     */
    private int totalpage;
    /**
     * True when a request should show the progress dialog; only onRefresh clears it, because a
     * pull already shows the swipe spinner.
     */
    private boolean creat_progressbar_flag = true;
    /**
     * Passed to initData: SEARCH_FLAG clears listData before the reply's rows are added,
     * PULL_LOADING_FLAG appends them as the next page.
     */
    private int SEARCH_FLAG = 1, PULL_LOADING_FLAG = 2;
    /**
     * 滑动标示: set while a scroll's page loads, so scrolling loads one page at a time.
     */
    private boolean SCROLLING = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_report);
        initView();
        creat_progressbar_flag = true;
        // onResume runs right after onCreate, so it also sends a page-1 search.
        initData(SEARCH_FLAG);
    }

    @Override
    protected void onResume() {
        // Coming back to the screen reloads from page 1 with the progress dialog, replacing
        // whatever pages were loaded before.
        currPageNo = 1;
        creat_progressbar_flag = true;
        initData(SEARCH_FLAG);
        super.onResume();
    }

    /**
     * When offline it only stops a pull's spinner. The flag is passed through to parseReturnData and
     * decides between replacing and appending. The request sends currPageNo as it is at call time.
     */
    private void initData(final int flag) {
        if (isNetConnected()) {
            if (creat_progressbar_flag) {
                creatProgressBar();
            }
            String url = AppConfig.APP_HTTP_REPORTLIST;
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                    .addParams("currPageNo", currPageNo + "")
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .build()
                    .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            parseReturnData(backdata, flag);
                        }
                    }));
        } else {
            // Without a network nothing is sent, so the pull spinner is stopped here or it would
            // keep turning.
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Each row becomes a map where "id" and "readstatus" are Integers and the rest are Strings. A
     * missing field throws JSONException and ends the loop, leaving earlier rows of that page in
     * listData, which the list is then told of.
     */
    private void parseReturnData(String response, int flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            // The list is cleared before the code is checked, so a search answered with a non-200
            // code leaves it empty: for example, a refresh answered with code 500 clears all rows,
            // redraws the empty list and toasts the server's message.
            if (flag == SEARCH_FLAG) {
                listData.clear();
            }
            if (code == 200) {
                // Kept for the scroll listener: with Totalpage 3, scrolling to the bottom loads
                // page 2, then page 3, and then stops.
                totalpage = jsonObject.getInt("Totalpage");
                // A page has arrived, so the scroll listener may request the next one.
                SCROLLING = false;
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String createtime = jsonObject1.getString("createtime");
                    map.put("createtime", createtime);
                    String data = jsonObject1.getString("data");
                    map.put("data", data);
                    int id = jsonObject1.getInt("id");
                    map.put("id", id);
                    String licenseno = jsonObject1.getString("licenseno");
                    map.put("licenseno", licenseno);
                    String memberid = jsonObject1.getString("memberid");
                    map.put("memberid", memberid);
                    String orderid = jsonObject1.getString("orderid");
                    map.put("orderid", orderid);
                    String status = jsonObject1.getString("status");
                    map.put("status", status);
                    String url = jsonObject1.getString("url");
                    map.put("url", url);
                    String vehiclekey = jsonObject1.getString("vehiclekey");
                    map.put("vehiclekey", vehiclekey);
                    String vin = jsonObject1.getString("vin");
                    map.put("vin", vin);
                    String comment = jsonObject1.getString("comment");
                    map.put("comment", comment);
                    String vhicledesc = jsonObject1.getString("vhicledesc");
                    map.put("vhicledesc", vhicledesc);
                    int readstatus = jsonObject1.getInt("readstatus");
                    map.put("readstatus", readstatus);
                    listData.add(map);
                }

                // The adapter is not notified here; the list is redrawn only when the count reply
                // comes back with code 200 and posts UPDATE_VIEW.
                getReportStatus();
            } else {
                // Non-200 reply: redraw the list, which a search has just emptied, stop the pull
                // spinner and show the server's message; toast also hides the progress dialog.
                adapter.notifyDataSetChanged();
                swipe_refresh_layout.setRefreshing(false);
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            swipe_refresh_layout.setRefreshing(false);
            // No UPDATE_VIEW follows a parse error, so the progress dialog shown by initData is
            // closed here.
            dismissProgressbar();
        }
    }

    /**
     * Fetches finishingCount and finishedCount for the user. On code 200 it stores them and posts
     * UPDATE_VIEW; on any other code or a parse error nothing is posted.
     */
    private void getReportStatus() {
        String url = AppConfig.APP_HTTP_URL_COUNTREPORTS;
        OkHttpUtils
                .post()
                .url(url)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        try {
                            JSONObject jsonObject = new JSONObject(backdata);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");

                            if (code == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("singleResult");
                                generation_number = jsonObject1.getString("finishingCount");
                                generated_number = jsonObject1.getString("finishedCount");
                                // Posting to the handler moves the view updates onto the main
                                // thread, whichever thread runs this callback.
                                handler.sendEmptyMessage(UPDATE_VIEW);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIEW:
                    if (adapter == null) {
                        adapter = new ReportListAdapter(MyReportActivity.this, listData);
                        list_report.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The dialog is dismissed only when initData showed it; on a pull, the swipe
                    // spinner is stopped below instead.
                    if (creat_progressbar_flag) {
                        dismissProgressbar();
                    }
                    if (swipe_refresh_layout.isRefreshing()) {
                        swipe_refresh_layout.setRefreshing(false);
                    }
                    // Counts are shown as received with the unit appended, so "3" becomes "3(份)".
                    generation_tv.setText(generation_number + "(份)");
                    generated_tv.setText(generated_number + "(份)");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initView() {
        initToolBar("我的报告", true);
        generation_tv = (TextView) findViewById(R.id.generation_tv);
        generated_tv = (TextView) findViewById(R.id.generated_tv);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // 设置下拉刷新颜色
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipe_refresh_layout.setOnRefreshListener(this);
        list_report = (SwipeMenuRecyclerView) findViewById(R.id.list_report);
        list_report.setLayoutManager(new LinearLayoutManager(this));
        list_report.setHasFixedSize(true);
        list_report.setItemAnimator(new DefaultItemAnimator());
        list_report.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list_report.addOnScrollListener(mOnScrollListener);
        list_report.setSwipeMenuCreator(swipeMenuCreator);
        list_report.setSwipeMenuItemClickListener(menuItemClickListener);

        // The adapter is set up here, before any request, on the same listData the replies fill;
        // its item clicks open the report detail.
        adapter = new ReportListAdapter(this, listData);
        adapter.setOnItemClickListener(onItemClickListener);
        list_report.setAdapter(adapter);
    }

    /**
     * Loads the next page once the list can scroll no further down.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Runs on every scroll step. An empty list is never paged, so an empty or failed first
        // load cannot trigger a request for page 2.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //是否已经滚动到底部
            if (!recyclerView.canScrollVertically(1) && listData.size() > 0) {
                // 还有下一页时加载更多
                if (currPageNo < totalpage && !SCROLLING && isNetConnected()) {
                    // A failed page keeps SCROLLING set, so no page is skipped; a refresh starts
                    // again from page 1.
                    SCROLLING = true;
                    // The page number is raised before sending, so initData requests the new page;
                    // for example, at page 1 of 3 it asks for page 2.
                    currPageNo += 1;
                    // Page loads show the progress dialog, which the UPDATE_VIEW handling or the
                    // error paths close.
                    creat_progressbar_flag = true;
                    initData(PULL_LOADING_FLAG);
                }
            }
        }
    };

    /**
     * 创建菜单：
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                                 int viewType) {
            // Item width comes from the item_width dimension; the height fills the row.
            int width = getResources().getDimensionPixelSize(R.dimen.item_width);

            // 菜单：文字，背景，宽高。
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem remarkItem = new SwipeMenuItem(MyReportActivity.this);
            remarkItem.setBackgroundDrawable(R.color.textcolorred);
            remarkItem.setText("备注");
            remarkItem.setTextColor(Color.WHITE);
            remarkItem.setWidth(width);
            remarkItem.setHeight(height);

            // Only one item is added, on the right side, so its menuPosition is 0.
            swipeRightMenu.addMenuItem(remarkItem);
        }
    };
    /**
     * RecyclerView的Item的Click：
     */
    private ClickListener onItemClickListener = new ClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            Intent intent = new Intent(MyReportActivity.this, EstimateResultActivity.class);
            // The row's id is appended directly after the detail base URL and is followed by the
            // same credentials as the list request, given as query parameters; the detail screen
            // receives the result as the "url" extra.
            String url = AppConfig.APP_HTTP_URL_REPORTDETAIL + listData.get(position).get("id")
                    + "&cellphone=" + MyInfoFragment2.cellphone + "&pwd=" + Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey)
                    + "&customcode=" + MyInfoFragment2.customkey;
            intent.putExtra("url", url);
            // The "from" and "vinreportid" extras identify the opening screen and the report; the
            // id is sent as a String.
            intent.putExtra("from", "MyReportActivity");
            intent.putExtra("vinreportid", listData.get(position).get("id") + "");
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(int position, View view) {
        }
    };

    /**
     * Item的侧滑菜单的Click：
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition,
                                int direction) {
            // The swipe menu is closed before the remark dialog opens.
            closeable.smoothCloseMenu();
            // Index 0 is the remark item, the only item the creator adds.
            if (menuPosition == 0) {
                showAlerDialog(adapterPosition);
            }
        }
    };

    /**
     * Asks for a remark for the row at position and, on confirm, saves it on the server as that
     * row's comment. The dialog can be left only through its buttons, and the negative button just
     * closes it.
     */
    private void showAlerDialog(final int position) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_remark_view, null);
        final EditText remark_et = (EditText) view.findViewById(R.id.remark_et);
        new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Offline, confirming only closes the dialog; nothing is sent.
                        if (isNetConnected()) {
                            creatProgressBar();
                            // The text is read when the button is pressed, so what was typed is
                            // what gets sent; an empty field sends an empty comment.
                            final String remarkContent = remark_et.getText().toString();
                            String url = AppConfig.APP_HTTP_URL_UPDATECOMMENTORREADSTATUS;
                            OkHttpUtils
                                    .post()
                                    .url(url)
                                    .addParams("cellphone", MyInfoFragment2.cellphone)
                                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                                    .addParams("id", listData.get(position).get("id") + "")
                                    .addParams("customcode", MyInfoFragment2.customkey)
                                    .addParams("comment", remarkContent)
                                    .build()
                                    .execute(new MyStringCallback(MyReportActivity.this, new MyStringCallback.CallBack() {
                                        @Override
                                        public void backString(String backdata) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(backdata);
                                                int code = jsonObject.getInt("code");
                                                String mesage = jsonObject.getString("message");
                                                if (code == 200) {
                                                    // Only the local map is changed, with no reload, so
                                                    // the new comment shows at once.
                                                    listData.get(position).put("comment", remarkContent);
                                                    adapter.notifyDataSetChanged();
                                                    dismissProgressbar();
                                                }
                                                // The server's message is shown for any code, and
                                                // toast closes the progress dialog, which also
                                                // covers the non-200 case.
                                                toast(mesage);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }));
                        }
                    }
                }).show();
    }

    @Override
    public void onRefresh() {
        // A pull starts over at page 1 and replaces the list; the progress dialog is off because
        // the swipe spinner already shows.
        currPageNo = 1;
        creat_progressbar_flag = false;
        dismissProgressbar();
        initData(SEARCH_FLAG);
    }

    /**
     * Runs on the UI thread, so network callbacks can call it; it also closes the progress dialog,
     * so every reply path that toasts ends the loading state.
     */
    private void toast(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressbar();
                Toast.makeText(MyReportActivity.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
