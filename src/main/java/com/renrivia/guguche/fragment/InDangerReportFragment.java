/*
 * Shows a paged list of report records for the signed-in user, fetched from a server with the
 * credentials held in static fields of MyInfoFragment2. A fetch starts on resume, when the
 * fragment is shown again, on pull-to-refresh, or when the list is scrolled to its end, and it
 * posts the current page number. The reply is parsed into maps in listData, and a Handler message
 * then updates the list and closes the progress indicators. A refresh asks for page 1 and clears
 * the list before adding rows, while a scroll load appends the next page. Row buttons open detail
 * or query screens, delete a record, or edit its remark, each through its own request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.QueryEndorsementActivity;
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
 * Implements SwipeRefreshLayout.OnRefreshListener so the swipe gesture on the layout set up in
 * initView calls onRefresh.
 */
public class InDangerReportFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    /**
     * The same list object is given to the adapter and is cleared and refilled in place, never
     * replaced, so notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<Map<String,Object>> listData=new ArrayList<>();
    private ReportListAdapterNew adapter;
    /**
     * When true, initData shows the blocking progress dialog and the handler dismisses it;
     * onRefresh sets it false because the swipe spinner already shows progress.
     */
    private boolean creat_progressbar_flag;
    /**
     * Set while a scroll's page loads, so one page is asked for at a time. A failed page keeps it
     * set, so no page is skipped; a refresh starts again from page 1.
     */
    private boolean loading_flag;
    /**
     * 1-based page number sent with each fetch; it is reset to 1 before every refresh and raised
     * by one by the scroll listener.
     */
    private int currPageNo;
    /**
     * Taken from the Totalpage field of the last successful reply; it starts at 0, so the scroll
     * listener asks for no page before the first reply arrives.
     */
    private int totalpage;
    /**
     * REFRESHING_FLAG and PULL_LOADING_FLAG tell parseReturnData whether to replace or append
     * rows; UPDATE_VIEW is the only message the handler acts on.
     */
    private final int REFRESHING_FLAG=100;
    private final int PULL_LOADING_FLAG=101;
    private final int UPDATE_VIEW=102;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_report_indanger, container, false);
        initView(rootView);
        return rootView;
    }
    private void initView(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // Declares that changes to the adapter's content do not change the RecyclerView's own
        // size, so RecyclerView can skip re-measuring itself on updates.
        recyclerview.setHasFixedSize(true);
        recyclerview.addOnScrollListener(mOnScrollListener);
        // The adapter outlives the view, so a recreated view reuses it with the same rows; it is
        // still set on the new RecyclerView each time.
        if (adapter==null){
            adapter=new ReportListAdapterNew(getActivity(),listData,2);
        }
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerview.setAdapter(adapter);
    }
    /**
     * A fragment shown again through a show/hide transaction gets no onResume, so this reloads
     * page 1 with the dialog when it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            creat_progressbar_flag=true;
            currPageNo=1;
            initData(REFRESHING_FLAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        creat_progressbar_flag=true;
        currPageNo=1;
        initData(REFRESHING_FLAG);
    }

    /**
     * Does nothing while offline. The flag is final so the callback can pass it on to
     * parseReturnData, which uses it to choose between replacing and appending. The password is
     * not sent as-is but passed through Encrypt.signParams with customkey, which is also sent as
     * customcode.
     */
    private void initData(final int flag) {
        if (isNetConnected()) {
            if (creat_progressbar_flag){
                CreatProgressbar();
            }
            String url = AppConfig.APP_HTTP_SHOWINSURANCELIST;
            OkHttpUtils.post()
                    .url(url)
                    .addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .addParams("currPageNo", "" + currPageNo)
                    .build()
                    .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            parseReturnData(backdata,flag);
                        }
                    }));
        }
    }

    /**
     * Only code 200 changes listData; any other code shows the server message and still sends
     * UPDATE_VIEW. A missing or mistyped field makes getString or getInt throw JSONException,
     * which is only printed, so rows already added from that reply stay in listData and no
     * UPDATE_VIEW is sent.
     */
    private void parseReturnData(String response,int flag) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            int code=jsonObject.getInt("code");
            String msg=jsonObject.getString("message");
            if (code==200){
                // Cleared only on success, so the scroll listener may ask for the following page.
                loading_flag=false;
                if (flag==REFRESHING_FLAG){
                    // Only a refresh clears the list, so page 1 replaces every page shown so far;
                    // a scroll load keeps them and appends.
                    listData.clear();
                }
                totalpage=jsonObject.getInt("Totalpage");
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String,Object> map=new HashMap<>();
                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                    map.put("comment",jsonObject1.getString("comment"));
                    map.put("companyId",jsonObject1.getString("companyId"));
                    map.put("compenstates",jsonObject1.getString("compenstates"));
                    map.put("createtime",jsonObject1.getString("createtime"));
                    map.put("data",jsonObject1.getString("data"));
                    map.put("dueDay",jsonObject1.getString("dueDay"));
                    map.put("id",jsonObject1.getString("id"));
                    map.put("identifyNo",jsonObject1.getString("identifyNo"));
                    map.put("illegalrecords",jsonObject1.getString("illegalrecords"));
                    // isGoback, readstatus, reportSource and source1 are stored as Integer and the
                    // rest as String; the click listener compares string fields with "-1", so
                    // those keys must stay strings.
                    map.put("isGoback",jsonObject1.getInt("isGoback"));
                    map.put("memberid",jsonObject1.getString("memberid"));
                    // Stored under the lowercase key "orderid" though the reply field is
                    // "orderId".
                    map.put("orderid",jsonObject1.getString("orderId"));
                    map.put("policyNo",jsonObject1.getString("policyNo"));
                    map.put("purchasingPrice",jsonObject1.getString("purchasingPrice"));
                    map.put("readstatus",jsonObject1.getInt("readstatus"));
                    map.put("relationshipId",jsonObject1.getString("relationshipId"));
                    map.put("reportSource",jsonObject1.getInt("reportSource"));
                    map.put("source1",jsonObject1.getInt("source1"));
                    map.put("status",jsonObject1.getString("status"));
                    map.put("vin",jsonObject1.getString("vin"));
                    map.put("vinreportId",jsonObject1.getString("vinreportId"));
                    map.put("id",jsonObject1.getString("id"));
                    listData.add(map);
                }
                // The view is updated through the handler rather than here, so the adapter, dialog
                // and spinner are touched on the handler's thread.
                handler.sendEmptyMessage(UPDATE_VIEW);
            }else {
                Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                // Closes the indicators as after a page.
                handler.sendEmptyMessage(UPDATE_VIEW);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment and runs handleMessage there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_VIEW:
                    // initView normally creates the adapter first, so the else branch is the usual
                    // path; this branch sets a new one on the RecyclerView if none exists.
                    if (adapter==null){
                        adapter=new ReportListAdapterNew(getActivity(),listData,2);
                        recyclerview.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    // The dialog is closed only when this fetch opened it; a pull-to-refresh opens
                    // none.
                    if (creat_progressbar_flag){
                        DismissProgressbar();
                    }
                    // Stops the pull-to-refresh spinner, which onRefresh leaves running until the
                    // reply is handled.
                    if (swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Direction 1 means "down": this fires only when the list cannot scroll further,
            // already has rows, and more pages remain. With totalpage 3 and page 1 loaded, it
            // requests page 2, and it stops once currPageNo reaches 3. Nothing more is asked for
            // while a page is loading.
            if (!recyclerView.canScrollVertically(1) && listData.size() > 0 &&currPageNo<totalpage && !loading_flag && isNetConnected()) {
                loading_flag=true;
                currPageNo=currPageNo+1;
                creat_progressbar_flag=true;
                initData(PULL_LOADING_FLAG);
            }
        }

    };

    /**
     * Works out which part of the row was tapped by comparing v with child views of the tapped
     * row's holder; the buttons are checked first, so the whole-row branch runs only when none of
     * them matched.
     */
    private ClickListener onItemClickListener=new ClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            if (v==recyclerview.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.mark_btn)){
                addMarkContent(position);
            }else if (v==recyclerview.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.img_delete)){
                deleteItem(position);
            }else if (v==recyclerview.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.img_01)){
                // A purchasingPrice of "-1" opens ValuationQueryActivity; any other value opens
                // EstimateResultActivity on the valuation detail URL for the row's relationshipId.
                if (listData.get(position).get("purchasingPrice").equals("-1")){
                    Intent intent=new Intent(getActivity(), ValuationQueryActivity.class);
                    intent.putExtra("vin",(String) listData.get(position).get("vin"));
                    intent.putExtra("relationshipId",(String) listData.get(position).get("relationshipId"));
                    intent.putExtra("vhicledesc",(String) listData.get(position).get("vhicledesc"));
                    intent.putExtra("vehiclekey",(String) listData.get(position).get("vehiclekey"));
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(),EstimateResultActivity.class);
                    String url=AppConfig.APP_HTTP_ASSESSDATAIL+"?relationshipId="+listData.get(position).get("relationshipId");
                    intent.putExtra("url",url);
                    intent.putExtra("from","InDangerReportFragment");
                    // The tag values 1 to 4 each go with one of the four detail URLs opened from
                    // this listener, so EstimateResultActivity can tell which detail it shows.
                    intent.putExtra("tag",2);
                    startActivity(intent);
                }
            }else if (v==recyclerview.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.img_02)){
                // A vinreportId of "-1" opens ValidateCarActivity; any other value opens the
                // maintenance detail, whose URL is keyed by vinreportId rather than
                // relationshipId.
                if (listData.get(position).get("vinreportId").equals("-1")){
                    Intent intent=new Intent(getActivity(), ValidateCarActivity.class);
                    intent.putExtra("relationshipId",(String) listData.get(position).get("relationshipId"));
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(),EstimateResultActivity.class);
                    String url=AppConfig.APP_HTTP_MAINTENANCEDETAIL+"?id="+listData.get(position).get("vinreportId");
                    intent.putExtra("url",url);
                    intent.putExtra("from","InDangerReportFragment");
                    intent.putExtra("tag",1);
                    startActivity(intent);
                }
            }else if (v==recyclerview.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.img_03)){
                // An illegalrecords of "-1" opens QueryEndorsementActivity; any other value opens
                // the violation detail URL.
                if (listData.get(position).get("illegalrecords").equals("-1")){
                    Intent intent=new Intent(getActivity(),QueryEndorsementActivity.class);
                    intent.putExtra("relationshipId",(String) listData.get(position).get("relationshipId"));
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(),EstimateResultActivity.class);
                    String url=AppConfig.APP_HTTP_BREAKRULESDETAIL+"?relationshipId="+listData.get(position).get("relationshipId");
                    intent.putExtra("url",url);
                    intent.putExtra("from","InDangerReportFragment");
                    intent.putExtra("tag",3);
                    startActivity(intent);
                }
            }else if (v==recyclerview.findViewHolderForAdapterPosition(position).itemView){
                Intent intent=new Intent(getActivity(),EstimateResultActivity.class);
                String url=AppConfig.APP_HTTP_INSURANCEDETAIL+"?relationshipId="+listData.get(position).get("relationshipId")+"&id="+listData.get(position).get("id");
                intent.putExtra("url",url);
                intent.putExtra("from","InDangerReportFragment");
                intent.putExtra("tag",4);
                startActivity(intent);
            }
        }

        // Long presses are accepted but do nothing.
        @Override
        public void onItemLongClick(int position, View v) {

        }
    };

    /**
     * Sends a delete request for the record's id. On code 200 the row at the tapped position is
     * removed locally, with no refetch.
     */
    private void deleteItem(final int position) {
        if (isNetConnected()) {
            CreatProgressbar();
            String url = AppConfig.APP_HTTP_DELETEINSRUANCE;
            OkHttpUtils.post()
                    .url(url)
                    .addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                    .addParams("id", "" + listData.get(position).get("id"))
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .build()
                    .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            try {
                                JSONObject jsonObject=new JSONObject(backdata);
                                int code=jsonObject.getInt("code");
                                String mesage=jsonObject.getString("message");
                                if (code==200){
                                    // position is the one captured when the row was tapped, so it
                                    // points at the same row only if listData has not changed in
                                    // the meantime.
                                    listData.remove(position);
                                    adapter.notifyDataSetChanged();
                                    DismissProgressbar();
                                }
                                // toast also dismisses the progress dialog, so a reply with a code
                                // other than 200 still closes it and shows the server message.
                                toast(mesage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        }
    }

    /**
     * Opens a remark dialog that setCancelable(false) keeps open until one of its two buttons is
     * pressed; only the confirm button sends anything.
     */
    private void addMarkContent(final int position) {
        LinearLayout view= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_remark_view,null);
        final EditText remark_et= (EditText) view.findViewById(R.id.remark_et);
        new AlertDialog.Builder(getActivity()).setView(view)
                .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isNetConnected()){
                    CreatProgressbar();
                    // The text is read once, when confirm is pressed, and kept final so the
                    // callback can write the same value into the row.
                    final String remarkContent=remark_et.getText().toString();
                    String url=AppConfig.APP_HTTP_UPDATECOMMENTFORINSURANCE;
                    OkHttpUtils.post()
                            .url(url)
                            .addParams("cellphone", MyInfoFragment2.cellphone)
                            .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                            .addParams("id", ""+listData.get(position).get("id"))
                            .addParams("customcode", MyInfoFragment2.customkey)
                            .addParams("comment", remarkContent)
                            .build()
                            .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                                @Override
                                public void backString(String backdata) {
                                    try {
                                        JSONObject jsonObject=new JSONObject(backdata);
                                        int code=jsonObject.getInt("code");
                                        String mesage=jsonObject.getString("message");
                                        if (code==200){
                                            // On success only the local map's comment is changed,
                                            // so the row shows the new remark without reloading
                                            // the page.
                                            listData.get(position).put("comment",remarkContent);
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

    @Override
    public void onRefresh() {
        creat_progressbar_flag=false;
        currPageNo=1;
        initData(REFRESHING_FLAG);
    }
    /**
     * Runs its work through runOnUiThread, so it can be called from whichever thread a request
     * callback uses; it also closes the progress dialog before showing the message.
     */
    private void toast(final String string){
        // A reply that comes after the screen is left has no activity to show it.
        if (getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DismissProgressbar();
                Toast.makeText(getActivity(),string,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
