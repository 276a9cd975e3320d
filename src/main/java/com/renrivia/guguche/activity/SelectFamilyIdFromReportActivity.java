/*
 * Lets the user pick a brand and then one of its vehicle families, and posts the chosen family id
 * on the event bus. initView sets up a RecyclerView wrapped in a header adapter, a
 * SuspensionDecoration for section titles and an IndexBar, then calls initData. initData parses
 * the "data" extra into SelectItemBean rows and hands the same list to the index bar, the adapter
 * and the decoration. Tapping a brand parses its stored "family" string into a drawer list.
 * Tapping a family there posts its id and finishes.
 */
package com.renrivia.guguche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.ZoneListAdapter;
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

public class SelectFamilyIdFromReportActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelectAreaActivity";
    private RecyclerView rv_province;
    private IndexBar indexBar;//联动索引
    private TextView tvSideBarHint;//HOVER 的TextView
    private SelectAreaAdapter areaAdapter;//品牌Adapter
    /**
     * initData replaces this list with a new one, and the brand click listener reads the field, so
     * it always indexes the list loaded last.
     */
    private List<SelectItemBean> areaDatas;//品牌数据源
    private DrawerLayout main_dl;
    private LinearLayout lin_right, lin_close;
    private ListView lv_right_drawer_area;
    private JSONArray brandArray, data_city;
    private String provinceid;
    private TextView tv_provice_name;

    private SuspensionDecoration mDecoration;

    private LinearLayoutManager mManager;
    private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        initView();

    }


    public void initView() {

        initToolBar("选择车系",true);
        rv_province = (RecyclerView) findViewById(R.id.rv_province);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        main_dl = (DrawerLayout) findViewById(R.id.main_dl);
        tvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);

        lv_right_drawer_area = (ListView) findViewById(R.id.lv_right_drawer_area);

        lin_close = (LinearLayout) findViewById(R.id.lin_close);
        //侧边栏关闭
        lin_close.setOnClickListener(this);

        lin_right = (LinearLayout) findViewById(R.id.lin_main_right);
        tv_provice_name = (TextView) findViewById(R.id.tv_provice_name);

        // The layout manager is kept because the index bar is given it below and uses it to move
        // the list to a pressed letter.
        rv_province.setLayoutManager(mManager = new LinearLayoutManager(this));
        areaDatas = new ArrayList<>();

        areaAdapter = new SelectAreaAdapter(this, areaDatas);
        areaAdapter.setOnItemClickLitener(new SelectAreaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                tv_provice_name.setText(areaDatas.get(position).getName());

                // The family field holds the brand's "family" JSON kept as a raw string; it is
                // parsed only now, on tap.
                String familyArray = areaDatas.get(position).getFamilyArray();
                setProvinceData(lv_right_drawer_area, familyArray);
                // The drawer opens even if that string fails to parse, and then shows no families.
                main_dl.openDrawer(lin_right);
            }
        });

        mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(areaAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o) {
                holder.setText(R.id.tvName, (String) o);
            }
        };
        rv_province.setAdapter(mHeaderAdapter);

        // The decoration starts with the empty list from above; initData later gives it the filled
        // list through setmDatas.
        mDecoration = new SuspensionDecoration(this, areaDatas);
        mDecoration.setHeaderViewCount(mHeaderAdapter.getHeaderViewCount());

        mDecoration.setColorTitleBg(Color.parseColor("#f0eff3"));
        mDecoration.setColorTitleFont(Color.parseColor("#000000"));
        rv_province.addItemDecoration(mDecoration);

        // tvSideBarHint is the view the index bar shows the pressed letter in.
        indexBar.setmPressedShowTextView(tvSideBarHint)
                .setNeedRealIndex(true)
                .setmLayoutManager(mManager);

        // initData runs last because it uses mHeaderAdapter and mDecoration, which must exist by
        // then.
        initData();
    }


    // 初始化数据类
    public void initData() {
        try {

            String brandData = getIntent().getStringExtra("data");
            // The extra must be a JSON array of brand objects with "brandname", "brandId" and
            // "family". Any exception ends loading early, and the index bar, adapter and
            // decoration are then not given the new list.
            brandArray = new JSONArray(brandData);

            areaDatas = new ArrayList<>();
            for (int i = 0; i < brandArray.length(); i++) {
                SelectItemBean abean = new SelectItemBean();
                JSONObject brand = brandArray.getJSONObject(i);
                abean.setName(brand.getString("brandname"));
                abean.setVehiclekey(brand.getString("brandId"));
                abean.setFamilyArray(brand.getString("family"));
                areaDatas.add(abean);
            }

            // The index bar, adapter and decoration all get the same list and the same header
            // count, so letters, section titles and rows stay in step.
            indexBar.setmSourceDatas(areaDatas)//设置数据
                    .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount())
                    .invalidate();

            areaAdapter.setDatas(areaDatas);
            mHeaderAdapter.notifyDataSetChanged();
            mDecoration.setmDatas(areaDatas);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //显示车系列表
    public void setProvinceData(ListView lv, final String array) {
        try {

            final JSONArray jsonArray = new JSONArray(array);


            // Row i of this list is read back as jsonArray.getJSONObject(i), so the adapter has to
            // keep the array's order.
            ZoneListAdapter zoneAdapter = new ZoneListAdapter(this, jsonArray, "family");
            lv.setAdapter(zoneAdapter);
            //点击item事件
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        JSONObject json_item = jsonArray.getJSONObject(i);
                        JSONObject parm = new JSONObject();
                        // Only entries with a non-empty "family" are posted, and the posted JSON
                        // carries just "familyid", taken from the entry's "id".
                        if (json_item.getString("family").length() > 0) {
                            parm.put("familyid", json_item.getString("id"));
                            IntentAction action = new IntentAction();
                            action.setCallfrom("SelectFamilyIdFromReportActivity");
                            action.setCallParameter(parm.toString());
                            BusProvider.getInstance().post(action);
                            main_dl.closeDrawer(lin_right);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // Clearing the adapter on a parse failure keeps the previous brand's families from
            // showing under the new brand's name.
            lv.setAdapter(null);
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close strip is handled, and it just closes the drawer without leaving the
        // activity.
        switch (v.getId()) {
            case R.id.lin_close:
                //点击关闭右侧侧边栏
                main_dl.closeDrawer(lin_right);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
