/*
 * Shows vehicle reports as a paged list, filtered by a family id, and sends taps on each row to
 * query or detail screens. initData posts the cellphone and keys held in MyInfoFragment2 with
 * familyid and currPageNo. parseReturnData turns the reply into one map per report in listData and
 * sends UPDATE_VIEW to the handler, which redraws the adapter and stops the progress bar and swipe
 * spinner. A fresh load (resume, swipe or new filter) resets currPageNo to 1 and clears listData,
 * while the scroll listener appends the next page. Tapping the brand row runs requestBrands, and
 * an IntentAction from SelectFamilyIdFromReportActivity later carries the familyid that becomes
 * the new filter.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.QueryEndorsementActivity;
import com.renrivia.guguche.activity.QueryInsuranceActivity;
import com.renrivia.guguche.activity.SelectFamilyIdFromReportActivity;
import com.renrivia.guguche.activity.ValuationQueryActivity;
import com.renrivia.guguche.adapter.ReportListAdapterNew;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.listener.ClickListener;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the brand row and as the swipe refresh listener; a successful
 * or non-200 list load, whatever started it, ends in the same UPDATE_VIEW step.
 */
public class MaintenanceReportFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout select_brand_rl;
    private RecyclerView recyclerview;
    private ReportListAdapterNew adapter ;
    /**
     * Family filter sent with each list request. It starts empty, is replaced only by otherAction,
     * and is kept across onResume, so a reload keeps the chosen filter.
     */
    private String familyid = "" ;
    private String vehiclekey = "" ;
    private String vehiclename = "" ;
    private String brandid = "" ;
    /**
     * Page to request next: 1 for any fresh load, raised by one per scroll load. totalpage is the
     * page count from the last successful reply, so paging stops when the two are equal.
     */
    private int currPageNo ;
    private int totalpage ;
    /**
     * Rows shown by the adapter, one map per report with the keys read in parseReturnData; list
     * loads, remarks and item clicks all read or change this one list.
     */
    private ArrayList<Map<String, Object>> listData = new ArrayList<>();
    /**
     * Whether the current load shows the progress bar; UPDATE_VIEW dismisses it only when this is
     * set. A swipe refresh clears it because the swipe spinner is shown instead.
     */
    private boolean creat_progressbar_flag;
    /**
     * Set while a scroll's page loads, so one page is asked for at a time. A failed page keeps it
     * set, so no page is skipped; a refresh starts again from page 1.
     */
    private boolean loading_flag;
    /**
     * Passed through initData to parseReturnData: REFRESHING_FLAG empties listData before the new
     * page is added, PULL_LOADING_FLAG appends to it. UPDATE_VIEW is the handler's message code.
     */
    private final int REFRESHING_FLAG = 100 ;
    private final int PULL_LOADING_FLAG = 101 ;
    private final int UPDATE_VIEW = 102 ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets otherAction receive bus events; onDestroy unregisters, so events arrive from here
        // until then.
        BusProvider.getInstance().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_maintenance, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        select_brand_rl = (RelativeLayout) rootView.findViewById(R.id.select_brand_rl);
        select_brand_rl.setOnClickListener(this);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        // Paging is driven by this listener; see mOnScrollListener.
        recyclerview.addOnScrollListener(mOnScrollListener);
        // The adapter is kept across view rebuilds and first built here with mode 1 over listData;
        // the click listener and the recyclerview's adapter are set again each time because the
        // view is new.
        if(adapter==null) {
            adapter=new ReportListAdapterNew(getActivity(),listData,1);
        }
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from any screen this fragment opens, reloads page 1
        // with the progress bar and replaces the list, under the current familyid.
        creat_progressbar_flag = true ;
        currPageNo = 1 ;
        initData(REFRESHING_FLAG);
    }

    //初始化请求数据
    private void initData(final int flag) {
        // Without a connection nothing is sent and no UPDATE_VIEW follows, so listData and the
        // views stay as they were.
        if (isNetConnected()) {
            if(creat_progressbar_flag){
                CreatProgressbar();
            }
            String url = AppConfig.APP_HTTP_REPORTLIST;
            // The reply string goes to parseReturnData together with flag, which decides whether
            // the page replaces or extends the list.
            OkHttpUtils.post().url(url)
                    .addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .addParams("familyid", familyid)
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

    //解析返回的数据
    private void parseReturnData(String response , int flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt and getString throw JSONException on a missing key; the catch then ends
            // parsing, so rows already added stay in listData and no UPDATE_VIEW is sent.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            if (code==200){
                loading_flag = false ;
                if(flag == REFRESHING_FLAG){
                    // Cleared only after a 200 reply, so a failed refresh leaves the old rows on
                    // screen.
                    listData.clear();
                }

                // Read from every successful page, so the bound the scroll listener checks follows
                // the latest reply.
                totalpage = jsonObject.getInt("Totalpage");
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0 ; i< jsonArray.length() ; i++){
                    Map<String , Object>map = new HashMap<>() ;
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // isGoback, readstatus, reportSource and source1 are stored as Integer and
                    // every other field as String; JSONObject.getString also turns a numeric value
                    // into text, which is why the "-1" checks in onItemClick compare strings.
                    map.put("comment",jsonObject1.getString("comment"));
                    map.put("compenstates",jsonObject1.getString("compenstates"));
                    map.put("createtime",jsonObject1.getString("createtime"));
                    map.put("data",jsonObject1.getString("data"));
                    map.put("familyid",jsonObject1.getString("familyid"));
                    map.put("id",jsonObject1.getString("id"));
                    map.put("illegalrecords",jsonObject1.getString("illegalrecords"));
                    map.put("isGoback",jsonObject1.getInt("isGoback"));
                    map.put("licenseno",jsonObject1.getString("licenseno"));
                    map.put("memberid",jsonObject1.getString("memberid"));
                    map.put("orderid",jsonObject1.getString("orderid"));
                    map.put("purchasingPrice",jsonObject1.getString("purchasingPrice"));
                    map.put("readstatus",jsonObject1.getInt("readstatus"));
                    map.put("relationshipId",jsonObject1.getString("relationshipId"));
                    map.put("reportSource",jsonObject1.getInt("reportSource"));
                    map.put("source1",jsonObject1.getInt("source1"));
                    map.put("status",jsonObject1.getString("status"));
                    map.put("url",jsonObject1.getString("url"));
                    map.put("vehiclekey",jsonObject1.getString("vehiclekey"));
                    map.put("vhicledesc",jsonObject1.getString("vhicledesc"));
                    map.put("vin",jsonObject1.getString("vin"));
                    map.put("saleyear",jsonObject1.getString("saleyear"));
                    map.put("salemonth",jsonObject1.getString("salemonth"));
                    map.put("stopyear",jsonObject1.getString("stopyear"));
                    map.put("brandid",jsonObject1.getString("brandid"));
                    map.put("familyid",jsonObject1.getString("familyid"));
                    listData.add(map) ;
                }
                // The redraw goes through the handler, so view work runs on the handler's looper
                // rather than inside the callback.
                handler.sendEmptyMessage(UPDATE_VIEW);
            }else{
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                // Clears the progress dialog and the swipe spinner as after a page.
                handler.sendEmptyMessage(UPDATE_VIEW);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the fragment. Only UPDATE_VIEW is handled; other codes fall through the switch.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //更新界面
                case UPDATE_VIEW:
                    // initView normally sets the adapter first; only when none exists is one built
                    // here, with mode 2, and attached. Otherwise notifyDataSetChanged redraws
                    // every row from listData.
                    if(adapter==null){
                        adapter=new ReportListAdapterNew(getActivity(),listData,2);
                        recyclerview.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    if(creat_progressbar_flag){
                        DismissProgressbar();
                    }
                    // Needed after a swipe refresh, which does not use the progress bar; for other
                    // loads the spinner is already off.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only select_brand_rl is given this listener, so any click here is the brand row.
        requestBrands();
    }

    /**
     * Fetches brand and family data and hands the raw result string to
     * SelectFamilyIdFromReportActivity as the "data" extra. The progress bar is dismissed before
     * parsing, so it closes on every reply, including null or non-200 ones. No connection check is
     * made before sending.
     */
    public void requestBrands() {
        CreatProgressbar();
        OkHttpUtils.post().url(AppConfig.APP_HTTP_BRANDFAMILY_FROMVINROPORT)
                .addParams("cellphone" ,MyInfoFragment2.cellphone  )
                .addParams("pwd" , Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode" , MyInfoFragment2.customkey)
                .build().execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
            @Override
            public void backString(String backdata) {
                DismissProgressbar();
                if(backdata != null){
                    try {
                        JSONObject jsonObject = new JSONObject(backdata);
                        int code = jsonObject.getInt("code") ;
                        String msg = jsonObject.getString("message");
                        if (code == 200){
                            String result = jsonObject.getString("result");
                            Intent goBrand = new Intent(getContext(), SelectFamilyIdFromReportActivity.class);
                            goBrand.putExtra("data" , result);
                            startActivity(goBrand);
                        }else{
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));

    }

    @Subscribe
    public void otherAction(IntentAction action){
        Log.i("TAG", "testAction: ----" + action.getCallfrom());
        try {
            String callfrom = action.getCallfrom();
            String callParameter = action.getCallParameter();
            switch (callfrom) {
                case "SelectFamilyIdFromReportActivity":
                    familyid = new JSONObject(callParameter).getString("familyid") ;
                    creat_progressbar_flag = true ;
                    currPageNo = 1 ;
                    initData(REFRESHING_FLAG);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops calling otherAction.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Tells which part of a row was tapped by comparing v with views inside the row's holder at
     * position. img_01, img_02 and img_03 share one rule: when purchasingPrice, compenstates or
     * illegalrecords is "-1" the matching query screen opens, otherwise EstimateResultActivity
     * opens a detail page with tag 2, 1 or 3.
     */
    private ClickListener onItemClickListener = new ClickListener() {
        @Override
        public void onItemClick(final int position, View v) {
            if(v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mark_btn)){
                addMarkContent(position);
            }else if(v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_01)){
                // For example "-1" opens ValuationQueryActivity with the row's nine vehicle fields
                // as extras, while a value such as "85000" opens the detail page instead.
                if(listData.get(position).get("purchasingPrice").equals("-1")){
                    //前往估价查询页面
                    Intent intent = new Intent(getActivity() , ValuationQueryActivity.class) ;
                    intent.putExtra("vin" , (String) listData.get(position).get("vin"));
                    intent.putExtra("relationshipId" , (String) listData.get(position).get("relationshipId"));
                    intent.putExtra("vhicledesc" , (String) listData.get(position).get("vhicledesc"));
                    intent.putExtra("vehiclekey" , (String) listData.get(position).get("vehiclekey"));
                    intent.putExtra("saleyear" , (String) listData.get(position).get("saleyear"));
                    intent.putExtra("salemonth" , (String) listData.get(position).get("salemonth"));
                    intent.putExtra("stopyear" , (String) listData.get(position).get("stopyear"));
                    intent.putExtra("brandid" , (String) listData.get(position).get("brandid"));
                    intent.putExtra("familyid" , (String) listData.get(position).get("familyid"));
                    startActivity(intent);
                }else{
                    //前往估价详情页面
                    Intent intent = new Intent(getActivity() , EstimateResultActivity.class) ;
                    // Detail pages are addressed only by the row's relationshipId as a query
                    // parameter.
                    String url = AppConfig.APP_HTTP_ASSESSDATAIL+ "?relationshipId=" + listData.get(position).get("relationshipId") ;
                    intent.putExtra("url" , url);
                    intent.putExtra("from" , "MaintenanceReportFragment");
                    intent.putExtra("tag" , 2);
                    startActivity(intent);
                }
            }else if(v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_02)){
                if(listData.get(position).get("compenstates").equals("-1")){
                    //前往保险查询
                    Intent intent = new Intent(getActivity() , QueryInsuranceActivity.class) ;
                    intent.putExtra("relationshipId" , (String) listData.get(position).get("relationshipId")) ;
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                    String url = AppConfig.APP_HTTP_INSURANCEDETAIL + "?relationshipId=" + listData.get(position).get("relationshipId") ;
                    intent.putExtra("url", url);
                    intent.putExtra("from", "MaintenanceReportFragment");
                    intent.putExtra("tag", 1);
                    startActivity(intent);
                }
            }else if(v == recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_03)){
                if(listData.get(position).get("illegalrecords").equals("-1")){
                    //前往违章查询
                    Intent intent = new Intent(getActivity() , QueryEndorsementActivity.class) ;
                    intent.putExtra("relationshipId" , (String) listData.get(position).get("relationshipId")) ;
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                    String url = AppConfig.APP_HTTP_BREAKRULESDETAIL + "?relationshipId=" + listData.get(position).get("relationshipId") ;
                    intent.putExtra("url", url);
                    intent.putExtra("from" , "MaintenanceReportFragment");
                    intent.putExtra("tag" , 3);
                    startActivity(intent);
                }
            }else if(v == recyclerview.findViewHolderForAdapterPosition(position).itemView) {
                //前往报告详情页面
                Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                // The row's id is appended straight after the constant, then cellphone, the pwd
                // value from Encrypt.signParams and customcode as further parameters. Unlike the
                // other branches, "from" is MyReportActivity, and the id is also passed alone as
                // vinreportid.
                String url = AppConfig.APP_HTTP_URL_REPORTDETAIL + listData.get(position).get("id") + "&cellphone="
                        + MyInfoFragment2.cellphone + "&pwd="
                        + Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey) + "&customcode=" + MyInfoFragment2.customkey;
                intent.putExtra("url", url);
                intent.putExtra("from" , "MyReportActivity");
                intent.putExtra("vinreportid", listData.get(position).get("id") + "");
                startActivity(intent);
            }
        }

        @Override
        public void onItemLongClick(int position, View v) {

        }
    };

    //加载更多数据
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the list cannot move further down, that is, the
            // last row is in view.
            if(!recyclerView.canScrollVertically(1)){
                // listData.size() > 0 stops paging before the first page has arrived. currPageNo <
                // totalpage bounds it; with totalpage 3, pages 2 and 3 are loaded and then it
                // stops. Nothing more is asked for while a page is loading.
                if(listData.size()>0 && (currPageNo < totalpage) && !loading_flag && isNetConnected()){
                    // Set before the request, with currPageNo raised, so a further scroll event
                    // during the load cannot ask for the same page again.
                    loading_flag = true ;
                    currPageNo = currPageNo + 1 ;
                    creat_progressbar_flag = true ;
                    initData(PULL_LOADING_FLAG);
                }
            }
        }
    };

    /**
     * 添加备注消息
     * @param position
     */
    private void addMarkContent(final int position) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_remark_view, null);
        final EditText remark_et = (EditText) view.findViewById(R.id.remark_et);
        new AlertDialog.Builder(getActivity())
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
                        // Without a connection the dialog closes and nothing is sent.
                        if (isNetConnected()) {
                            CreatProgressbar();
                            final String remarkContent = remark_et.getText().toString();
                            String url = AppConfig.APP_HTTP_URL_UPDATECOMMENTORREADSTATUS;
                            OkHttpUtils.post().url(url)
                                    .addParams("cellphone", MyInfoFragment2.cellphone)
                                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                                    .addParams("id", listData.get(position).get("id") + "")
                                    .addParams("customcode", MyInfoFragment2.customkey)
                                    .addParams("comment", remarkContent)
                                    .build()
                                    .execute(new MyStringCallback(getActivity(), new MyStringCallback.CallBack() {
                                        @Override
                                        public void backString(String backdata) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(backdata);
                                                int code = jsonObject.getInt("code");
                                                final String mesage = jsonObject.getString("message");
                                                if (code == 200) {
                                                    listData.get(position).put("comment", remarkContent);
                                                    adapter.notifyDataSetChanged();
                                                    DismissProgressbar();
                                                }
                                                // The message is shown for any code, and toast also
                                                // dismisses the progress bar, so a non-200 reply
                                                // closes it as well.
                                                toast(mesage);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }));
                        }

                    }
                })
                .show();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stands in for the progress bar here, so UPDATE_VIEW leaves the
        // progress bar alone.
        creat_progressbar_flag = false ;
        currPageNo = 1 ;
        initData(REFRESHING_FLAG);
    }

    /**
     * Shows the message on the UI thread and dismisses the progress bar in the same step.
     */
    private void toast(final String string) {
        // A reply that comes after the screen is left has no activity to show it.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DismissProgressbar();
                Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
