/*
 * Shows a list of insurance companies, parsed from a JSON array string passed in the "data" extra,
 * in a RecyclerView with sticky group titles and a side index bar. initView builds the adapters,
 * decoration and index bar, then calls initData to fill them. Tapping a row posts the company's
 * name and id as JSON on the event bus and closes the screen. The activity stays registered on the
 * bus from onCreate until onDestroy.
 */
package com.renrivia.guguche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.HeaderRecyclerAndFooterWrapperAdapter;
import com.renrivia.guguche.adapter.SelectAreaAdapter;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.bean.SelectItemBean;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.ViewHolder;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险公司选择页：分组悬浮标题 + 右侧索引，选中后通过总线回传名称和 id。
 */

public class SelectInsuranceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelectAreaActivity";
    private RecyclerView rv_province;

    private JSONArray companyArray;
    private JSONArray data_city;
    /**
     * initData replaces this list; the adapter, index bar and decoration are re-pointed through
     * their setters, and the click handler reads this field at click time.
     */
    private List<SelectItemBean> listDatas;

    private LinearLayoutManager mManager;

    private SelectAreaAdapter companyAdapter;
    private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;

    private IndexBar indexBar;
    private TextView tvSideBarHint;

    private SuspensionDecoration mDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_insurance);
        // Registration here is paired with the unregister in onDestroy.
        BusProvider.getInstance().register(this);
        initView();

    }

    public void initView() {
        initToolBar("选择保险公司", true);
        rv_province = (RecyclerView) findViewById(R.id.rv_province);

        indexBar = (IndexBar) findViewById(R.id.indexBar);
        tvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//HintTextView

        // The manager is kept so the index bar can scroll the list when a letter is pressed.
        rv_province.setLayoutManager(mManager = new LinearLayoutManager(this));
        listDatas = new ArrayList<>();
        companyAdapter = new SelectAreaAdapter(SelectInsuranceActivity.this, listDatas);
        companyAdapter.setOnItemClickLitener(new SelectAreaAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Only the JSONObject.put calls can throw here; on failure nothing is posted and
                // the screen stays open.
                try {
                    JSONObject json = new JSONObject();
                    json.put("name", listDatas.get(position).getName());
                    json.put("id", listDatas.get(position).getVehiclekey());
                    IntentAction action = new IntentAction();
                    // Bus subscribers can tell this result apart from others by this callfrom
                    // value.
                    action.setCallfrom("SelectInsuranceActivity");
                    action.setCallParameter(json.toString());
                    BusProvider.getInstance().post(action);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(companyAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o) {
                // The header payload is cast to String, so any header added to this wrapper must
                // carry a String.
                holder.setText(R.id.tvName, (String) o);
            }

        };

        rv_province.setAdapter(mHeaderAdapter);

        // Built on the still-empty list; initData hands it the filled list later.
        mDecoration = new SuspensionDecoration(this, listDatas);

        // The header count lets the decoration offset its titles past any header rows.
        mDecoration.setHeaderViewCount(mHeaderAdapter.getHeaderViewCount());
        mDecoration.setColorTitleBg(Color.parseColor("#f0eff3"));
        mDecoration.setColorTitleFont(Color.parseColor("#000000"));
        rv_province.addItemDecoration(mDecoration);

        //需要 indexbar
        indexBar.setmPressedShowTextView(tvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(mManager);//设置RecyclerView的LayoutManager

        // Must run last, since it uses indexBar, mHeaderAdapter and mDecoration created above.
        initData();

    }

    public void initData() {
        try {
            // A missing extra or a malformed entry is caught by the broad catch below, leaving the
            // views on the earlier empty list.
            String companyData = getIntent().getStringExtra("data");
            companyArray = new JSONArray(companyData);
            listDatas= new ArrayList<>();
            // For example, [{"companyName":"A","companyId":"7"}] yields one bean named A with
            // vehiclekey "7".
            for (int i = 0; i < companyArray.length(); i++) {
                SelectItemBean abean = new SelectItemBean();
                abean.setName(companyArray.getJSONObject(i).getString("companyName"));
                abean.setVehiclekey(companyArray.getJSONObject(i).getString("companyId"));
                listDatas.add(abean);
            }

            // The index bar is also given the header count so its letters map to adapter positions
            // that include header rows.
            indexBar.setmSourceDatas(listDatas)//设置数据
                    .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount())//设置HeaderView数量
                    .invalidate();
            companyAdapter.setDatas(listDatas);
            // The wrapper is notified, not the inner adapter, because the wrapper is what the
            // RecyclerView holds.
            mHeaderAdapter.notifyDataSetChanged();
            mDecoration.setmDatas(listDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching a destroyed
        // activity.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }
}
