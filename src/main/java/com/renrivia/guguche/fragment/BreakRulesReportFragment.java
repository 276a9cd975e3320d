/*
 * Shows the user's report records as a paged list fetched from the server, with pull-to-refresh,
 * loading more at the bottom of the list, deleting a record, editing its remark and opening the
 * screens linked to each record. onResume and onRefresh reset currPageNo to 1 and call initData
 * with REFRESHING_FLAG, while the scroll listener raises currPageNo and calls it with
 * PULL_LOADING_FLAG. The network callback passes each reply to parseReturnData, which fills
 * listData and sends UPDATE_VIEW to the handler, where the adapter is notified and the progress
 * views are closed. listData is shared by the adapter and every callback, and the positions passed
 * to clicks index straight into it. Every request sends cellphone and customkey from static fields
 * of MyInfoFragment2, plus a pwd value signed by Encrypt.signParams.
 */
package com.renrivia.guguche.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.QueryInsuranceActivity;
import com.renrivia.guguche.activity.ValidateCarActivity;
import com.renrivia.guguche.activity.ValuationQueryActivity;
import com.renrivia.guguche.adapter.ReportListAdapterNew;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.listener.ClickListener;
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
 * Implements OnRefreshListener so that the swipe layout's pull gesture calls onRefresh.
 */
public class BreakRulesReportFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    /**
     * One map per row, keyed by the server's field names; the adapter is given this same list, so
     * changing it and calling notifyDataSetChanged updates the screen.
     */
    private ArrayList<Map<String, Object>> listData = new ArrayList<>();
    private ReportListAdapterNew adapter;
    /**
     * Page number sent to the server, counting from 1; it is raised before a paging request is
     * sent.
     */
    private int currPageNo;
    /**
     * Page count from the last successful reply's "Totalpage"; it is 0 until then, so the scroll
     * listener asks for no page before the first load.
     */
    private int totalpage;
    /**
     * Decides whether initData opens the progress view and whether UPDATE_VIEW closes it; a swipe
     * refresh sets it false because the swipe layout draws its own spinner.
     */
    private boolean creat_progressbar_flag;
    // Set while a scroll's page loads, so one page is asked for at a time. A failed page keeps it
    // set, so no page is skipped; a refresh starts again from page 1.
    private boolean loading_flag;
    /**
     * Values the handler and parseReturnData switch on: REFRESHING_FLAG replaces the list,
     * PULL_LOADING_FLAG appends to it, and UPDATE_VIEW is the only message the handler acts on.
     */
    private final int REFRESHING_FLAG = 100, PULL_LOADING_FLAG = 101, UPDATE_VIEW = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_report_breakrules, container, false);
        initView(rootView);
        currPageNo = 1;
        return rootView;
    }

    private void initView(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);//recycleView的显示风格

        //设置添加或删除item时的动画，这里使用默认动画
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.addOnScrollListener(mOnScrollListener);//设置RecyclerView的滚动监听
        // The adapter is made once and kept if the view is built again, so it stays bound to the
        // same listData; the click listener and setAdapter are applied to each new RecyclerView.
        if (adapter == null) {
            adapter = new ReportListAdapterNew(getActivity(), listData, 3);
        }
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerview.setAdapter(adapter);
    }

    /**
     * recyclerview滚动监听器
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the list is at its bottom. The next page is
            // requested only if the list already has rows and pages remain. For example, with
            // totalpage 3 and currPageNo 1, scrolling down loads page 2, then page 3, then stops.
            // Nothing more is asked for while a page is loading.
            if (!recyclerView.canScrollVertically(1)) {
                if (listData.size() > 0 && !loading_flag) {
                    if (currPageNo < totalpage && isNetConnected()) {
                        // Set before the request goes out, so further scroll events at the bottom
                        // send nothing; only a reply with code 200 clears it in parseReturnData.
                        loading_flag = true;
                        currPageNo += 1;
                        creat_progressbar_flag = true;
                        initData(PULL_LOADING_FLAG);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events; the listener returns
        // false, so every key, back included, goes on to normal handling.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });


        // Each resume reloads from page 1 with the progress view and replaces the list, so
        // returning from a detail screen shows current data.
        creat_progressbar_flag = true;
        currPageNo = 1;
        initData(REFRESHING_FLAG);
    }


    private void initData(final int flag) {
        if (isNetConnected()) {
            if (creat_progressbar_flag) {
                CreatProgressbar();
            }
            String url = AppConfig.APP_HTTP_SHOWENDORESMENTSLIST;
            // The flag is captured by the callback, so parseReturnData knows whether this reply
            // should replace the list or be appended to it.
            OkHttpUtils.post().url(url).addParams("cellphone", MyInfoFragment2.cellphone).addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey)).addParams("currPageNo", "" + currPageNo).addParams("customcode", MyInfoFragment2.customkey).build().execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                @Override
                public void backString(String backdata) {
                    parseReturnData(backdata, flag);
                }
            }));
        }
    }

    /**
     * 删除单个item
     */
    private void deleteItem(final int position) {
        // position is the row index at the time of the click; on code 200 the row at that same
        // index is removed from listData.
        if (isNetConnected()) {
            CreatProgressbar();
            String url = AppConfig.APP_HTTP_DELETEENDORANCEMENT;
            // The row's id is turned into a String by concatenating it with an empty string.
            OkHttpUtils.post().url(url).addParams("cellphone", MyInfoFragment2.cellphone).addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey)).addParams("id", listData.get(position).get("id") + "").addParams("customcode", MyInfoFragment2.customkey).build().execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                @Override
                public void backString(String backdata) {
                    try {
                        JSONObject jsonObject = new JSONObject(backdata);
                        int code = jsonObject.getInt("code");
                        String mesage = jsonObject.getString("message");
                        if (code == 200) {
                            listData.remove(position);
                            adapter.notifyDataSetChanged();
                            DismissProgressbar();
                        }
                        // toast also closes the progress view, so the view opened above is closed
                        // whatever code the reply holds.
                        toast(mesage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }));
        }
    }


    /**
     * 点击事件
     */
    private ClickListener onItemClickListener = new ClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Works out which child of the clicked row was tapped by comparing v with views looked
            // up in that row's view holder, in this order: remark button, delete icon, the three
            // icons, then the row itself.
            if (v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mark_btn)) {
                addMarkContent(position);
            } else if (v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_delete)) {
                deleteItem(position);
            } else if (v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_01)) {
                if (listData.get(position).get("purchasingPrice").equals("-1")) {//如果为-1，说明没有赋值，跳到估值查询
                    Intent intent = new Intent(getActivity(), ValuationQueryActivity.class);
                    intent.putExtra("vin", (String) listData.get(position).get("vin"));
                    intent.putExtra("relationshipId", (String) listData.get(position).get("relationshipId"));
                    intent.putExtra("vhicledesc", (String) listData.get(position).get("vhicledesc"));
                    intent.putExtra("vehiclekey", (String) listData.get(position).get("vehiclekey"));
                    startActivity(intent);
                } else {//估值明细
                    Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                    // The detail page URL gets relationshipId as a query parameter; this tag
                    // value, 3, is also the one sent for a click on the row itself.
                    String url = AppConfig.APP_HTTP_ASSESSDATAIL + "?relationshipId=" + listData.get(position).get("relationshipId");
                    intent.putExtra("url", url);
                    intent.putExtra("from", "BreakRulesReportFragment");
                    intent.putExtra("tag",3 );
                    startActivity(intent);
                }
            } else if (v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_02)) {
                if (listData.get(position).get("vinreportId").equals("-1")) {//vinreportId为-1说明没有赋值 ，跳到验真
                    Intent intent = new Intent(getActivity(), ValidateCarActivity.class);
                    intent.putExtra("relationshipId", (String) listData.get(position).get("relationshipId"));
                    startActivity(intent);
                } else {//明细
                    Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                    // This detail page is keyed by vinreportId, not relationshipId as the other
                    // detail pages are.
                    String url = AppConfig.APP_HTTP_MAINTENANCEDETAIL + "?id=" + listData.get(position).get("vinreportId");
                    intent.putExtra("url", url);
                    intent.putExtra("from", "BreakRulesReportFragment");
                    intent.putExtra("tag", 1);
                    startActivity(intent);
                }
            } else if (v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_03)) {
                if (listData.get(position).get("compenstates").equals("-1")) {//如果为-1，说明没赋值,点击跳到核保查询
                    Intent intent = new Intent(getActivity(), QueryInsuranceActivity.class);
                    intent.putExtra("relationshipId", (String) listData.get(position).get("relationshipId"));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                    String url = AppConfig.APP_HTTP_INSURANCEDETAIL + "?relationshipId=" + listData.get(position).get("relationshipId");
                    intent.putExtra("url", url);
                    intent.putExtra("from", "BreakRulesReportFragment");
                    intent.putExtra("tag", 2);
                    startActivity(intent);
                }
            } else if (v == recyclerview.findViewHolderForAdapterPosition(position).itemView) {
                Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                String url = AppConfig.APP_HTTP_BREAKRULESDETAIL + "?relationshipId=" + listData.get(position).get("relationshipId");
                intent.putExtra("url", url);
                intent.putExtra("from", "BreakRulesReportFragment");
                intent.putExtra("tag", 3);
                startActivity(intent);
            }
        }

        // Long clicks do nothing.
        @Override
        public void onItemLongClick(int position, View v) {
        }
    };

    /**
     * A Handler made with no Looper argument runs on the thread that builds the fragment, so
     * adapter updates and progress-view changes posted from parseReturnData run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VIEW: {
                    // Makes the adapter if there is none; otherwise redraws every row.
                    if (adapter == null) {
                        adapter = new ReportListAdapterNew(getActivity(), listData, 3);
                        recyclerview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Closes the progress view only when initData opened it; a swipe refresh only
                    // has its spinner stopped below.
                    if (creat_progressbar_flag) {
                        DismissProgressbar();
                    }
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 添加备注
     */
    private void addMarkContent(final int position) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_remark_view, null);
        final EditText remark_et = view.findViewById(R.id.remark_et);
        // Not cancelable, so the dialog closes only through its buttons; the negative button just
        // closes it.
        new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isNetConnected()) {
                    CreatProgressbar();
                    // The text is read when confirm is pressed and kept as final, so the success
                    // branch stores exactly what was sent into the row's comment.
                    final String remarkContent = remark_et.getText().toString();
                    String url = AppConfig.APP_HTTP_UPDATECOMMENTFORENDORANCEMENT;
                    OkHttpUtils.post().url(url).addParams("cellphone", MyInfoFragment2.cellphone).addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey)).addParams("id", listData.get(position).get("id") + "").addParams("customcode", MyInfoFragment2.customkey).addParams("comment", remarkContent).build().execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String mesage = jsonObject.getString("message");
                                if (code == 200) {
                                    // Edits the row's map in place instead of reloading, so the
                                    // new remark shows without another request.
                                    Map<String, Object> itemData = listData.get(position);
                                    itemData.put("comment", remarkContent);
                                    adapter.notifyDataSetChanged();
                                    DismissProgressbar();
                                }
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


    private void parseReturnData(String response, int flag) {
        try {
            // A malformed reply, a missing key, or a non-number where getInt expects one throws
            // JSONException and stops parsing there; rows added before that point stay in
            // listData, and UPDATE_VIEW is not sent.
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            if (code == 200) {
                // Cleared only on a successful reply, so the next bottom scroll may ask for the
                // next page.
                loading_flag = false;
                // A refresh clears the list before adding, so page 1 replaces the old rows; paging
                // appends. For example, with totalpage 3, after page 2 the list holds page 1's
                // rows followed by page 2's rows.
                if (flag == REFRESHING_FLAG) {
                    listData.clear();
                }
                // Read again from each reply, so if the server's page count changes, the paging
                // limit follows it.
                totalpage = jsonObject.getInt("Totalpage");
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // Each result object is copied field by field into a new map; an empty array adds
                // no rows, but UPDATE_VIEW is still sent.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    map.put("comment", jsonObject1.getString("comment"));
                    map.put("city", jsonObject1.getString("city"));
                    map.put("compenstates", jsonObject1.getString("compenstates"));
                    map.put("createtime", jsonObject1.getString("createtime"));
                    map.put("data", jsonObject1.getString("data"));
                    map.put("enginno", jsonObject1.getString("enginno"));
                    map.put("fine", jsonObject1.getString("fine"));
                    map.put("id", jsonObject1.getString("id"));
                    map.put("illegalrecords", jsonObject1.getString("illegalrecords"));
                    // isGoback, readstatus, reportSource and source1 are stored as Integer and the
                    // rest as String. The equals("-1") checks in the click listener rely on
                    // purchasingPrice, vinreportId and compenstates being Strings.
                    map.put("isGoback", jsonObject1.getInt("isGoback"));
                    map.put("licenseno", jsonObject1.getString("licenseno"));
                    map.put("licensetype", jsonObject1.getString("licensetype"));
                    map.put("memberid", jsonObject1.getString("memberid"));
                    map.put("purchasingPrice", jsonObject1.getString("purchasingPrice"));
                    map.put("readstatus", jsonObject1.getInt("readstatus"));
                    map.put("relationshipId", jsonObject1.getString("relationshipId"));
                    map.put("reportSource", jsonObject1.getInt("reportSource"));
                    map.put("score", jsonObject1.getString("score"));
                    map.put("source1", jsonObject1.getInt("source1"));
                    map.put("status", jsonObject1.getString("status"));
                    map.put("time", jsonObject1.getString("time"));
                    map.put("vin", jsonObject1.getString("vin"));
                    map.put("vinreportId", jsonObject1.getString("vinreportId"));
                    listData.add(map);
                }
                handler.sendEmptyMessage(UPDATE_VIEW);

            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                // Ends the progress view and the refresh spinner, as after a page.
                handler.sendEmptyMessage(UPDATE_VIEW);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新监听
     */
    @Override
    public void onRefresh() {
        // A swipe refresh opens no progress view, since the layout shows its own spinner;
        // UPDATE_VIEW stops that spinner when the reply has been handled.
        creat_progressbar_flag = false;
        currPageNo = 1;
        initData(REFRESHING_FLAG);
    }

    /**
     * 提示信息
     */
    private void toast(final String string) {
        // Runs on the UI thread so it can be called from a network callback. A reply that comes
        // after the screen is left has no activity to show it.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing the progress view here ends the one opened by a delete or remark
                // request, whether or not that request succeeded.
                DismissProgressbar();
                Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
