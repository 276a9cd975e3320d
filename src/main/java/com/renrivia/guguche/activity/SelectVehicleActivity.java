/*
 * Lets the user pick a vehicle in three steps, brand then family then model, and hands the choice
 * back over the event bus. Brands come from the JSON array in the "data" intent extra and fill an
 * indexed list with sticky letter headers, while a grid of hot brands is fetched separately;
 * tapping either kind of brand calls getFamilylist. Tapping a family calls getFilters, which
 * stores the gear-type and output filter values and only then calls getVehicleList, because
 * setVehicleList builds its filter header from those stored arrays. Picking a model posts an
 * IntentAction carrying a JSON parameter string and closes the screen.
 */
package com.renrivia.guguche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.HeaderRecyclerAndFooterWrapperAdapter;
import com.renrivia.guguche.adapter.HotBrandGrdeViewAdapter;
import com.renrivia.guguche.adapter.OutputGridAdapter;
import com.renrivia.guguche.adapter.SelectBrandAdapter;
import com.renrivia.guguche.adapter.SelectFamilyAdapter;
import com.renrivia.guguche.adapter.SelectVehicleAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.BrandItem;
import com.renrivia.guguche.bean.FamilyItem;
import com.renrivia.guguche.bean.HotBrandItem;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.bean.SelectItemBean;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.TimeUtils;
import com.renrivia.guguche.utils.ViewHolder;
import com.renrivia.guguche.widget.MyRadioGroup;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型：品牌 -> 车系 -> 车型
 */
public class SelectVehicleActivity extends BaseActivity implements View.OnClickListener, MyRadioGroup.OnCheckedChangeListener {

    private static final String TAG = "SelectAreaActivity";
    /**
     * Parsed form of the "data" extra; each element must have "brandname" and "id" entries or
     * initData stops in its catch block.
     */
    private JSONArray brandArray;
    private JSONArray data_city;
    private RelativeLayout rel_brand;
    private RelativeLayout rel_brand01;
    private RecyclerView rv_brand;//品牌
    private RecyclerView rv_famil;//车系
    private RecyclerView rv_vehicle;//车型
    private IndexBar indexBar;//字母索引
    private GridView gv_brand_hot;
    private LinearLayout lin_container;
    private LinearLayout lin_head_container;
    private TextView tv_famils;//二选车系
    private TextView tv_vehicles;//三选车型


    private LinearLayoutManager mManager;
    /**
     * Brand rows shown in rv_brand; initData swaps in a new list, so each object built with the
     * old list has to be handed the new one.
     */
    private List<BrandItem> brandsDatas;
    private SelectBrandAdapter brandAdapter;
    private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;
    private SuspensionDecoration mDecoration;
    private List<String> index_ar;
    private List<String> familyKeys;
    private List<FamilyItem> fimilysDatas;
    private SelectFamilyAdapter familyAdapter;
    private RadioButton rod_zidong;
    private RadioButton rod_feizidong;
    private List<String> vehicleKeys;
    private SelectVehicleAdapter vehicleAdapter;
    private List<SelectItemBean> vehiclesDatas;
    private String dataString;
    /**
     * Filtered subset of vehiclesDatas that data_filter rebuilds and passes to the vehicle
     * adapter; getFilters clears it when a new family loads.
     */
    private List<SelectItemBean> newList;
    private String select_famils_name;
    private String select_vehicle_name;
    /**
     * brandid and familyid hold the last tapped brand and family so the final result can report
     * where the chosen model came from.
     */
    private String brandid;
    private String familyid;

    private ArrayList<HotBrandItem> brandList;//品牌
    private HotBrandGrdeViewAdapter hotListAdapter;

    private OutputGridAdapter outputAdpter;
    private GridView gv_pailiang;
    /**
     * Raw split results of the filter response; outputArray and geartypeArray are the list copies
     * that the header controls and data_filter read.
     */
    private String[] geartypefilter;
    private String[] outputfilter;
    private ArrayList<String> outputArray;
    /**
     * Position of the last tapped output grid cell, or -1 before any tap.
     */
    private int output_check_pos = -1;
    private ArrayList<String> geartypeArray;
    /**
     * Current filter values, where an empty string means that criterion is not set; both are reset
     * to empty when a new family is tapped.
     */
    private String gearty_key = "";
    private String output_key = "";
    private MyRadioGroup rogp_gearty;
    private MyRadioGroup rogp_output;
    private List<SelectItemBean> newList01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle);
        // Registration here is undone in onDestroy, so the two calls must stay paired or the bus
        // keeps a reference to a destroyed activity.
        BusProvider.getInstance().register(this);
        initView();
    }

    /**
     * Wires all views and adapters before calling initData, because initData pushes the parsed
     * brands into the adapter, header wrapper, decoration and index bar created here; the
     * hot-brand request starts last.
     */
    public void initView() {
        initToolBar("选择车型", true);//初始化标题栏
        newList = new ArrayList<>();
        newList01 = new ArrayList<>();
        gv_brand_hot = (GridView) findViewById(R.id.gv_brand_hot);
        brandList = new ArrayList<HotBrandItem>();

        hotListAdapter = new HotBrandGrdeViewAdapter(this, R.layout.item_hot_brand, brandList);
        gv_brand_hot.setAdapter(hotListAdapter);
        gv_brand_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotBrandItem bean = brandList.get(position);
                // The name is stored before the request so setbrandFamily can show it in tv_famils
                // once the families arrive.
                select_famils_name = bean.getName();
                // The hot-brand id is an int, so it is turned into a string to match the parameter
                // type of getFamilylist.
                getFamilylist("" + bean.getId());
            }
        });

        rv_brand = (RecyclerView) findViewById(R.id.rv_brand);
        rv_famil = (RecyclerView) findViewById(R.id.rv_famil);
        rv_vehicle = (RecyclerView) findViewById(R.id.rv_vehicle);
        indexBar = (IndexBar) findViewById(R.id.indexBar);

        tv_famils = (TextView) findViewById(R.id.tv_famils);
        tv_vehicles = (TextView) findViewById(R.id.tv_vehicles);
        lin_container = (LinearLayout) findViewById(R.id.lin_container);
        rel_brand = (RelativeLayout) findViewById(R.id.rel_brand);
        rel_brand01 = (RelativeLayout)findViewById(R.id.rel_brand01);
        lin_head_container = (LinearLayout) findViewById(R.id.lin_head_container);
        rel_brand01.setOnClickListener(this);
        rel_brand.setOnClickListener(this);
        //设置RecyclerView管理器
        mManager = new LinearLayoutManager(this);
        // rv_brand gets the shared mManager because the index bar is given the same manager and
        // scrolls the brand list through it.
        rv_brand.setLayoutManager(mManager);
        rv_famil.setLayoutManager(new LinearLayoutManager(this));
        rv_vehicle.setLayoutManager(new LinearLayoutManager(this));

        brandsDatas = new ArrayList<>();//品牌

        brandAdapter = new SelectBrandAdapter(this, brandsDatas);
        brandAdapter.setOnItemClickLitener(new SelectBrandAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, BrandItem bean) {

                select_famils_name = bean.getName();
                getFamilylist(bean.getId());
            }
        });
        // Wraps the brand adapter so header rows can sit above the brands; a header's bound object
        // is cast to String and shown in tvName.
        mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(brandAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o) {
                holder.setText(R.id.tvName, (String) o);
            }
        };
        //创建并设置Decoration
        mDecoration = new SuspensionDecoration(this, brandsDatas);
        // The decoration needs the header count so its sticky letter titles line up with brand
        // rows and skip the header rows.
        mDecoration.setHeaderViewCount(mHeaderAdapter.getHeaderViewCount());
        //设置悬停栏颜色
        mDecoration.setColorTitleBg(Color.parseColor("#C6C6C6"));
        mDecoration.setColorTitleFont(Color.parseColor("#000000"));
        rv_brand.setAdapter(mHeaderAdapter);
        rv_brand.addItemDecoration(mDecoration);
        //indexbar初始化
        indexBar.setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(mManager);
        //数据处理
        initData();
        //获取热门品牌
        getHotBrand();
    }

    /**
     * Reads the brand array from the intent; any failure, including a missing extra or an entry
     * lacking a key, is caught and printed, and the adapter, index bar and decoration are then
     * left as they were.
     */
    public void initData() {

        try {
            dataString = getIntent().getStringExtra("data");
            brandArray = new JSONArray(dataString);
            // A fresh list replaces the one the adapter and decoration were built with, which is
            // why the end of this block hands it to the index bar, the adapter and the decoration.
            brandsDatas = new ArrayList<>();//品牌

            for (int i = 0; i < brandArray.length(); i++) {
                JSONObject item = brandArray.getJSONObject(i);
                String name = item.getString("brandname");
                String id = item.getString("id");
                brandsDatas.add(new BrandItem(name, id));
            }
            // The index bar is also given the header count so each letter maps to the right
            // adapter position.
            indexBar.setmSourceDatas(brandsDatas)//设置数据
                    .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount())
                    .invalidate();
            brandAdapter.setDatas(brandsDatas);
            mHeaderAdapter.notifyDataSetChanged();
            mDecoration.setmDatas(brandsDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取热门品牌
     */
    public void getHotBrand() {
        // The progress bar opened here is dismissed at the start of backString, before the body is
        // checked.
        creatProgressBar();
        OkHttpUtils
                .post()
                .url(AppConfig.APP_HTTP_URL_HOTBRAND)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        // A null body is ignored; on code 200 the grid is replaced only when
                        // "data" has at least one entry, so an empty array keeps the previous hot
                        // brands, and any other code shows the server "message" as a toast.
                        if (backdata != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    JSONArray result_arr = jsonObject.getJSONArray("data");
                                    if (result_arr.length() > 0) {
                                        brandList.clear();
                                        for (int i = 0; i < result_arr.length(); i++) {
                                            JSONObject postitem = result_arr.getJSONObject(i);
                                            brandList.add(new HotBrandItem(postitem.getInt("brand_id"), postitem.getString("pic_url"), postitem.getString("brandname"), postitem.getInt("orderid")));
                                            hotListAdapter.setGridData(brandList);
                                        }
                                    }

                                } else {
                                    Toast.makeText(SelectVehicleActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * brandId is saved into brandid before the request so it is still known when a model is
     * finally picked.
     */
    public void getFamilylist(String brandId) {
        creatProgressBar();
        brandid=brandId;
        OkHttpUtils
                .post()
                .url(AppConfig.APP_HTTP_BRANDS_FAMILY_LIST)
                .addParams("id", brandid)
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        if (backdata != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                // Both "code" and "message" must be present; if either is missing
                                // the JSONException is caught and no families are shown.
                                String msg = jsonObject.getString("message");
                                if (code == 200) {
                                    JSONObject singleResult = jsonObject.getJSONObject("singleResult");
                                    // An empty singleResult object leaves the current view
                                    // unchanged.
                                    if (singleResult.length() > 0) {
                                        setbrandFamily(singleResult);
                                    }
                                } else {
                                    Toast.makeText(SelectVehicleActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * item is final because the callback passes it on to getVehicleList once the filter values
     * have been stored.
     */
    public void getFilters(final FamilyItem item) {
        creatProgressBar();
        OkHttpUtils
                .post()
                .url(AppConfig.APP_HTTP_FILTERS_VEHICLE_LIST)
                .addParams("familyid", "" + item.getId())
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        if (backdata != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");

                                if (code == 200) {
                                    JSONObject filterdata = jsonObject.getJSONObject("data");
                                    // Worked example: a value whose text is ["A","B"] becomes
                                    // [A,B] after the quotes are removed, then A,B once the first
                                    // and last characters are cut, and splits into A and B; an
                                    // empty "[]" ends as one empty string.
                                    String geartype = filterdata.getString("geartype").replace("\"", "");
                                    String output = filterdata.getString("output").replace("\"", "");
                                    geartypefilter = geartype.substring(1, geartype.length() - 1).split(",");
                                    outputfilter = output.substring(1, output.length() - 1).split(",");
                                    outputArray = new ArrayList<String>(Arrays.asList(outputfilter));
                                    geartypeArray = new ArrayList<String>(Arrays.asList(geartypefilter));
                                    // Drops the previous family's filter result before the new
                                    // models load.
                                    newList.clear();
                                    // The model request starts only after the filter arrays are
                                    // set, since setVehicleList reads geartypeArray and
                                    // outputArray.
                                    getVehicleList(item);

                                } else {
                                    Toast.makeText(SelectVehicleActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * Sends the family id as "id"; on code 200 the "singleResult" object, whose keys name groups
     * of models, goes to setVehicleList.
     */
    public void getVehicleList(FamilyItem item) {
        creatProgressBar();
        OkHttpUtils
                .post()
                .url(AppConfig.APP_HTTP_BRANDS_VEHICLE_LIST)
                .addParams("id", item.getId())
                .build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        dismissProgressbar();
                        if (backdata != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(backdata);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("message");
                                if (code == 200) {
                                    JSONObject singleResult = jsonObject.getJSONObject("singleResult");
                                    setVehicleList(singleResult);
                                } else {
                                    Toast.makeText(SelectVehicleActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * Flattens the family groups: each key maps to an array of families, and every entry becomes a
     * FamilyItem in key iteration order, with "factoryname" as its letter and "family" as its
     * name.
     */
    public void setbrandFamily(JSONObject familyGroups) {
        try {
            familyKeys = new ArrayList<>();
            fimilysDatas = new ArrayList<>();//车系

            Iterator<String> iterator = familyGroups.keys();//获取有几个字母
            while (iterator.hasNext()) {
                String currentKey = iterator.next().trim();
                familyKeys.add(currentKey);
                JSONArray currentArray = familyGroups.getJSONArray(currentKey);//根据key字母获取对应的数据，以JSONArray类型表示
                for (int i = 0; i < currentArray.length(); i++) {
                    JSONObject item = currentArray.getJSONObject(i);
                    String name = item.getString("family");
                    String letter = item.getString("factoryname");
                    String id = item.getString("id");
                    fimilysDatas.add(new FamilyItem(id, letter, name));
                }
            }

            // Only with at least one family does the panel change: the container opens, the family
            // back row shows, the model back row hides and the model list gives way to the new
            // family list.
            if (fimilysDatas.size() > 0) {
                lin_container.setVisibility(View.VISIBLE);
                rel_brand.setVisibility(View.VISIBLE);
                rel_brand01.setVisibility(View.GONE);
                tv_famils.setText(select_famils_name);
                familyAdapter = new SelectFamilyAdapter(fimilysDatas, R.layout.item_brand);
                familyAdapter.setOnItemClickLitener(new SelectFamilyAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, FamilyItem brand_item) {

                        // tv_vehicles holds the family name, which is later put in front of the
                        // model name in the result's "vehiclename".
                        tv_vehicles.setText(brand_item.getName());
                        familyid = "" + brand_item.getId();
                        // Filter keys are reset so a gear or output choice from the previous
                        // family does not filter the new models.
                        gearty_key = "";
                        output_key = "";


                        getFilters(brand_item);
                    }
                });
                rv_vehicle.setVisibility(View.GONE);
                rv_famil.setVisibility(View.VISIBLE);
                rv_famil.setAdapter(familyAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the model list by collecting the group keys, reordering them with
     * TimeUtils.orderInTime, and then appending each group's entries in that order, so models end
     * up grouped by key in the sorted order.
     */
    public void setVehicleList(JSONObject vehicleGroups) {
        try {
            vehicleKeys = new ArrayList<>();
            vehiclesDatas = new ArrayList<>();//车型
            Iterator<String> iterator = vehicleGroups.keys();
            while (iterator.hasNext()) {
                String currentKey = iterator.next().trim();
                vehicleKeys.add(currentKey);
            }
            vehicleKeys = TimeUtils.orderInTime(vehicleKeys);

            for (int i = 0; i < vehicleKeys.size(); i++) {
                JSONArray currentArray = vehicleGroups.getJSONArray(vehicleKeys.get(i));//根据key获取对应的数据，以JSONArray类型表示
                for (int j = 0; j < currentArray.length(); j++) {
                    JSONObject item = currentArray.getJSONObject(j);
                    // The shown text joins "salesdesc", a space, "price" and the 万 suffix;
                    // salesdesc "X" with price "12.5" gives "X 12.5万".
                    String displayName = item.getString("salesdesc") + " " + item.getString("price") + "万";
                    String letter = item.getString("makeyear");
                    // "makeyear" is read twice, as the string letter and as an int; "stopyear"
                    // stays a string because the click handler checks it for a dash.
                    vehiclesDatas.add(new SelectItemBean(letter, item.getString("vehiclekey"), item.getInt("saleyear"), item.getString("stopyear"), displayName, item.getInt("makeyear"),item.getString("geartype"),item.getString("output")));
                }
            }

            if (vehiclesDatas.size() > 0) {
                rel_brand01.setVisibility(View.VISIBLE);

                vehicleAdapter = new SelectVehicleAdapter(vehiclesDatas, R.layout.item_brand);
                vehicleAdapter.setOnItemClickLitener(new SelectVehicleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, SelectItemBean vehicle_item) {


                        try {
                            // Only positions inside vehiclesDatas are handled; a tap on any other
                            // position does nothing.
                            if (position <= vehiclesDatas.size() - 1) {
                                String vehiclekey = "" + vehicle_item.getVehiclekey();
                                JSONObject parm = new JSONObject();
                                parm.put("brandid", brandid);
                                parm.put("familyid", familyid);
                                parm.put("vehiclekey", vehiclekey);
                                parm.put("vehiclename", tv_vehicles.getText().toString() + " " + vehicle_item.getName());
                                // End year starts as the current year and a usable stop year caps
                                // it at stop year plus two: a stop year three years back gives one
                                // year back, while a stop year one year back gives a year past the
                                // current one, so the current year is kept. An empty or "—" stop
                                // year keeps the current year.
                                int endYear = Calendar.getInstance().get(Calendar.YEAR);
                                String stopYear = vehicle_item.getStopYear().trim();
                                if (stopYear.length() > 0 && !stopYear.equals("—")) {
                                    int stopEndYear = Integer.parseInt(vehicle_item.getStopYear().trim()) + 2;
                                    endYear = stopEndYear <= endYear ? stopEndYear : endYear;
                                }
                                parm.put("startYear", vehicle_item.getSaleyear());
                                parm.put("endYear", endYear);
                                // The result is posted and the screen closed only for a non-empty
                                // key; otherwise the tap has no effect.
                                if (!vehiclekey.isEmpty()) {
                                    IntentAction ia = new IntentAction();
                                    ia.setCallfrom("SelectVehicleActivity");
                                    ia.setCallParameter(parm.toString());
                                    BusProvider.getInstance().post(ia);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Shows the model list in place of the family list; the header is inflated against
                // rv_vehicle without being attached, and the adapter places it above the models.
                rv_famil.setVisibility(View.GONE);
                rv_vehicle.setVisibility(View.VISIBLE);
                View header = LayoutInflater.from(this).inflate(R.layout.vehicle_lv_head
                        , rv_vehicle, false);
                vehicleAdapter.setHeaderView(header);
                rv_vehicle.setAdapter(vehicleAdapter);

                rogp_gearty = (MyRadioGroup) header.findViewById(R.id.rogp_gearty);
                rogp_output = (MyRadioGroup) header.findViewById(R.id.rogp_pailiang);
                rod_zidong = (RadioButton) header.findViewById(R.id.rod_zidong);
                rod_feizidong = (RadioButton) header.findViewById(R.id.rod_feizidong);
                // With one gear type only the first button shows it and the second is hidden; with
                // two both are shown; with more than two the button texts are left as the layout
                // set them.
                if (geartypeArray.size() > 0) {
                    if (geartypeArray.size() == 1) {
                        rod_zidong.setText(geartypeArray.get(0));
                        rod_feizidong.setVisibility(View.INVISIBLE);
                    } else if (geartypeArray.size() == 2) {
                        rod_zidong.setText(geartypeArray.get(0));
                        rod_feizidong.setText(geartypeArray.get(1));
                        rod_feizidong.setVisibility(View.VISIBLE);
                    }
                }
                // Both radio groups report to onCheckedChanged, which ignores any button other
                // than the two gear buttons.
                rogp_gearty.setOnCheckedChangeListener(this);
                rogp_output.setOnCheckedChangeListener(this);
                gv_pailiang = (GridView) header.findViewById(R.id.gv_pailiang);
                if (outputArray.size() > 0) {
                    outputAdpter = new OutputGridAdapter(this, outputArray);
                }
                gv_pailiang.setAdapter(outputAdpter);
                outputAdpter.setOnItemClickLitener(new OutputGridAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position, ArrayList<String> mItems) {

                        // Records the tapped position and, when it lies inside outputArray,
                        // filters by that output value together with the current gear key.
                        output_check_pos = position;
                        if (position < outputArray.size()) {
                            output_key = outputArray.get(position);
                            data_filter(gearty_key, output_key);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rel_brand closes the whole container, leaving the brand list; rel_brand01 goes from the
     * model list back to the family list without a new request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_brand:
                lin_container.setVisibility(View.GONE);
                break;
            case R.id.rel_brand01:
                rv_famil.setVisibility(View.VISIBLE);
                rv_vehicle.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();

    }

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        // Checks are ignored until models have loaded; each gear button then sets gearty_key and
        // reruns the filter with the current output key.
        if (vehiclesDatas.size() > 0) {
            switch (checkedId) {
                case R.id.rod_zidong:
                    // Index 0 matches rod_zidong's text and index 1 matches rod_feizidong's, as
                    // set in setVehicleList.
                    gearty_key = geartypeArray.get(0);
                    data_filter(gearty_key, output_key);
                    break;
                case R.id.rod_feizidong:
                    gearty_key = geartypeArray.get(1);
                    data_filter(gearty_key, output_key);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds newList from vehiclesDatas: with both keys a model must match both exactly, with
     * one key only that field is compared, and with both empty newList stays empty. Example: gear
     * key "A" and an empty output key keep every model whose gear type equals "A".
     */
    public void data_filter(String gearty_key, String output_key) {
        newList.clear();
        if (gearty_key.length() > 0 && output_key.length() > 0) {
            for (int i = 0; i < vehiclesDatas.size(); i++) {
                SelectItemBean bean = vehiclesDatas.get(i);
                if (bean.getGeartype().equals(gearty_key) && bean.getOutput().equals(output_key)) {
                    newList.add(bean);
                }
            }
        } else if (gearty_key.length() > 0 && output_key.length() == 0) {
            for (int i = 0; i < vehiclesDatas.size(); i++) {
                SelectItemBean bean = vehiclesDatas.get(i);
                if (bean.getGeartype().equals(gearty_key)) {
                    newList.add(bean);
                }
            }
        } else if (gearty_key.length() == 0 && output_key.length() > 0) {
            for (int i = 0; i < vehiclesDatas.size(); i++) {
                SelectItemBean bean = vehiclesDatas.get(i);
                if (bean.getOutput().equals(output_key)) {
                    newList.add(bean);
                }
            }
        }

        // The adapter receives newList whatever its size, so a filter with no matches shows no
        // models.
        vehicleAdapter.setDate(newList);
    }
}
