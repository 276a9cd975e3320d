/*
 * Lets the user pick a province and then a city, and reports the choice to other screens through
 * the event bus. initView builds a pinyin-indexed RecyclerView wrapped in a header adapter, with
 * sticky section titles and a side index bar, then initData fills it from a JSON array passed in
 * the "areadata" extra. Tapping a province stores its name and id in fields and calls getAreaList,
 * which posts to one of two endpoints chosen by the "flag" extra. For four named municipalities
 * the first result is posted at once and the screen finishes; otherwise the results fill the
 * right-hand drawer list, whose item click posts the chosen city the same way. initLocation sets
 * up an AMap client whose first good fix writes the located province into the first header entry
 * through a Handler.
 */
package com.renrivia.guguche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.HeaderRecyclerAndFooterWrapperAdapter;
import com.renrivia.guguche.adapter.SelectAreaAdapter;
import com.renrivia.guguche.adapter.ZoneListAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.bean.ProvinceHeaderBean;
import com.renrivia.guguche.bean.SelectItemBean;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.CommonAdapter;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.UnitConversion;
import com.renrivia.guguche.utils.ViewHolder;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rv_province;
    private IndexBar indexBar;
    private DrawerLayout main_dl;//最外面的布局
    private TextView tvSideBarHint, tv_provice_name;//中间悬浮显示的字母   右上角地区名
    private ListView lv_right_drawer_area;
    private LinearLayout lin_close;
    private SuspensionDecoration mDecoration;
    private LinearLayoutManager mManager;
    private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;
    private SelectAreaAdapter areaAdapter;
    /**
     * The same list object is handed to SuspensionDecoration in initView and to the index bar in
     * initData, so appending to it updates what both of them draw.
     */
    private List<BaseIndexPinyinBean> mSourceDatas;
    private List<ProvinceHeaderBean> mHeaderDatas;
    /**
     * Replaced by a new list in initData; the province click listener reads this field on each
     * tap, so it always indexes the latest sorted list.
     */
    private List<SelectItemBean> areaDatas;
    private JSONArray data_provice;
    private JSONArray data_city;
    private LinearLayout lin_right;

    /**
     * Both set on each province tap and copied into every result posted to the bus, so they must
     * hold the tapped province before any request returns.
     */
    private String province_name;
    private String provinceid;

    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener;
    public AMapLocationClientOption mLocationOption = null;
    private String latitude;
    private String longitude;
    private String address;
    /**
     * Filled by the location listener on a good fix; only selectedProvince is read, by the
     * handler.
     */
    String selectedProvince="";
    String selectedCity="";
    String selectedCounty="";
    /**
     * Message code sent to the handler after a fix; handleMessage does not check it and treats any
     * message the same way.
     */
    private final int UPDATE=66;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        // initView looks up views with findViewById, so it has to run after setContentView.
        initView();
    }

    //UI实例化
    public void initView() {
        initToolBar("选择地区", true);
        rv_province = (RecyclerView) findViewById(R.id.rv_province);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        main_dl = (DrawerLayout) findViewById(R.id.main_dl);
        tvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//中间悬浮的汉字
        lv_right_drawer_area = (ListView) findViewById(R.id.lv_right_drawer_area);  //侧滑中道listview
        lin_close = (LinearLayout) findViewById(R.id.lin_close);
        lin_close.setOnClickListener(this);
        lin_right = (LinearLayout) findViewById(R.id.lin_main_right);

        tv_provice_name = (TextView) findViewById(R.id.tv_provice_name); //城市的名字在中间
        mSourceDatas = new ArrayList<>();//一共有多少县市  这里其实是省份
        areaDatas = new ArrayList<>();//各个省市的名字  但是里面没有省份
        mHeaderDatas = new ArrayList<>();//前几项大写字母的

        // The manager is kept in mManager so the index bar can scroll this same list when a letter
        // is pressed.
        rv_province.setLayoutManager(mManager = new LinearLayoutManager(this));
        // Created over the still empty areaDatas; initData later gives it the parsed provinces
        // through setDatas.
        areaAdapter = new SelectAreaAdapter(this, areaDatas);
        //设置省份列表点击事件
        areaAdapter.setOnItemClickLitener(new SelectAreaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tv_provice_name.setText(areaDatas.get(position).getName());//城市的名字在中间
                province_name = areaDatas.get(position).getName();
                provinceid = areaDatas.get(position).getVehiclekey();  //省份的id
                // The province id is sent as the zone id; the municipality check in getAreaList
                // reads province_name, so the field assignments above must come first.
                getAreaList("" + areaDatas.get(position).getVehiclekey());
            }
        });
        // Only headers with layout province_item_header are bound; each such header shows the city
        // strings of its ProvinceHeaderBean in a nested list.
        mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(areaAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o) {
                switch (layoutId) {
                    case R.layout.province_item_header:
                        ProvinceHeaderBean headerBean = (ProvinceHeaderBean) o;
                        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rvCity);
                        // Each string in the header bean becomes one row showing the name next to
                        // a fixed relocate label.
                        recyclerView.setAdapter(new CommonAdapter<String>(SelectAreaActivity.this, R.layout.province_item_header_item, headerBean.getCityList()) {
                            @Override
                            public void convert(ViewHolder holder, String cityName) {
                                holder.setText(R.id.tvName, cityName);
                                holder.setText(R.id.location_again_tv,"重新定位");
                                holder.getConvertView().findViewById(R.id.location_again_tv).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(v.getId()==R.id.location_again_tv){
                                        }
                                    }
                                });
                            }
                        });
                        // A one-column grid, so the header cities stack vertically.
                        recyclerView.setLayoutManager(new GridLayoutManager(SelectAreaActivity.this, 1));
                        break;
                }
            }
        };
        rv_province.setAdapter(mHeaderAdapter);

        // 4.1 配置ItemDecoration
        mDecoration = new SuspensionDecoration(this, mSourceDatas);
        // The header count is set again below, so only the later value is used.
        mDecoration.setHeaderViewCount(mHeaderAdapter.getHeaderViewCount());
        mDecoration.setColorTitleBg(Color.parseColor("#f0eff3"));//标题的背景色
        mDecoration.setColorTitleFont(Color.parseColor("#000000"));//标题的字体色
        // Subtracts the province header entries. The index bar below gets the same count, so
        // section titles and index jumps line up.
        mDecoration.setHeaderViewCount(mHeaderAdapter.getHeaderViewCount() - mHeaderDatas.size());
        // The decoration draws the sticky letter titles from mSourceDatas, which is still empty
        // here and filled in initData.
        rv_province.addItemDecoration(mDecoration);
        //5、设置索引
        indexBar.setmPressedShowTextView(tvSideBarHint)//设置HintTextView  中间悬浮的汉字
                .setNeedRealIndex(true)//设置需要真实的索引  既是否要显示ABCD字母联系人
                .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
                .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount() - mHeaderDatas.size());

        // Runs last because it calls setDatas and notifyDataSetChanged on the adapters and fills
        // the lists the decoration and index bar were given above.
        initData();
    }

    //联系人列表  省份型号 数据赋值
    public void initData(){
        try {
            // Expects a JSON array string of objects with "name" and "id"; if it cannot be parsed,
            // the catch at the end logs it and the province list stays empty.
            String area_data = getIntent().getStringExtra("areadata");
            data_provice = new JSONArray(area_data);
            // A new list replaces the one given to the adapter in initView. The click listener
            // reads this field, so it sees the sorted list handed to setDatas below.
            areaDatas = new ArrayList<>();
            for (int i = 0; i < data_provice.length(); i++) {
                SelectItemBean abean = new SelectItemBean();
                abean.setName(data_provice.getJSONObject(i).getString("name"));
                // The id is kept as the vehicle key and later sent as the zone id when the
                // province is tapped.
                abean.setVehiclekey(data_provice.getJSONObject(i).getString("id"));
                areaDatas.add(abean);
            }
            // Sorts areaDatas in place by their pinyin index tags, so the adapter, decoration and
            // index bar all see the provinces in one letter order.
            indexBar.getDataHelper().sortSourceDatas(areaDatas);//更新datas
            areaAdapter.setDatas(areaDatas);//更新rv_province，这样基本城市列表就显示出来了
            mHeaderAdapter.notifyDataSetChanged();
            // Appending to mSourceDatas also updates the decoration, which holds this same list
            // object.
            mSourceDatas.addAll(areaDatas);
            // The header count set here replaces the one set in initView and does not subtract
            // mHeaderDatas.size().
            indexBar.setmSourceDatas(mSourceDatas)//设置数据
                    .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount())
                    .invalidate();
            mDecoration.setmDatas(mSourceDatas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void getAreaList(String zoneid) {//城市id
        // getInt returns 0 when the extra is missing; only 1 and 2 pick an endpoint, so any other
        // value leaves url and param null.
        final int flag = getIntent().getExtras().getInt("flag"); //flag==1代表一般定价点查询  flag==2代表限制区域查询
        String url = null;
        String param = null;
        // Example: flag 1 posts to APP_HTTP_AREA_LIST with parameter "zoneId"; flag 2 posts to
        // APP_HTTP_GETLIMITEDREGION with parameter "id".
        if (flag == 1) {//添加flag==1代表一般定价点查询  flag==2代表限制区域查询
            url = AppConfig.APP_HTTP_AREA_LIST;
            param = "zoneId";
        } else if (flag == 2) {
            url = AppConfig.APP_HTTP_GETLIMITEDREGION;
            param = "id";
        }

        // For these four names the first returned entry is taken as the city straight away and the
        // drawer is never shown.
        if (province_name.equals("北京市")||province_name.equals("上海市")||
                province_name.equals("重庆市")||province_name.equals("天津市")) {
            OkHttpUtils.post()
                    .url(url)
                    .addParams(param, zoneid)
                    .build()
                    .execute(new MyStringCallback(SelectAreaActivity.this, new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            dismissProgressbar();
                            if (backdata != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(backdata);
                                    // A code of 200 means the "result" array can be read; any
                                    // other code shows the server's "message" text as a toast.
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONArray result_arr = jsonObject.getJSONArray("result");
                                        if (result_arr.length() > 0) {
                                            // Only the first entry of the result is used on this
                                            // branch.
                                            JSONObject jsonObject1 = result_arr.getJSONObject(0);
                                            JSONObject parm = new JSONObject();
                                            // Flag 1 entries carry "name" and "id" while flag 2
                                            // entries carry "cityName" and "cityId"; a missing key
                                            // throws JSONException, which the catch below only
                                            // logs.
                                            if (flag == 1 && jsonObject1.getString("name").length() > 0) {
                                                parm.put("city_name", jsonObject1.getString("name"));
                                                parm.put("city_id", jsonObject1.getString("id"));
                                                parm.put("provinceid", provinceid);
                                                parm.put("province_name", province_name);
                                                IntentAction action = new IntentAction();
                                                // Receivers on the bus recognise the selection by
                                                // this tag, and read the JSON string holding
                                                // city_name, city_id, provinceid and province_name.
                                                action.setCallfrom("ValuationQueryActivity_select_city");
                                                action.setCallParameter(parm.toString());
                                                BusProvider.getInstance().post(action);
                                                // The screen closes right after the post, so the bus
                                                // subscriber sees the result once this activity is
                                                // gone.
                                                finish();
                                            } else if (jsonObject1.getString("cityName").length() > 0 && flag == 2) {
                                                parm.put("city_name", jsonObject1.getString("cityName"));
                                                parm.put("city_id", jsonObject1.getString("cityId"));
                                                parm.put("provinceid", provinceid);
                                                parm.put("province_name", province_name);
                                                IntentAction action = new IntentAction();
                                                action.setCallfrom("ValuationQueryActivity_select_city");
                                                action.setCallParameter(parm.toString());
                                                BusProvider.getInstance().post(action);
                                                finish();
                                            }
                                        }

                                    } else {
                                        Toast.makeText(SelectAreaActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }));
        }else{
            // The spinner covers the city request and is dismissed first thing in the callback.
            creatProgressBar();
            OkHttpUtils.post()
                    .url(url)
                    .addParams(param, zoneid)
                    .build()
                    .execute(new MyStringCallback(SelectAreaActivity.this, new MyStringCallback.CallBack() {
                        @Override
                        public void backString(String backdata) {
                            dismissProgressbar();
                            if (backdata != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(backdata);
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONArray result_arr = jsonObject.getJSONArray("result");
                                        if (result_arr.length() > 0) {
                                            // An empty result skips the adapter swap, but the
                                            // drawer below still opens, showing the list's earlier
                                            // contents, if any.
                                            setProvinceData(lv_right_drawer_area, result_arr, flag);
                                        }
                                        main_dl.openDrawer(lin_right);//打开右边滑动城市选取的界面
                                    } else {
                                        Toast.makeText(SelectAreaActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }));
        }
    }

    //定价点 查询的界面(城市选择界面)  这个应该是访问了省份的接口之后 跳出来的
    public void setProvinceData(ListView lv, final JSONArray jsonArray, final int flag) {
        // Both branches build the same adapter with the flag passed in; any other flag leaves the
        // list's old adapter but still installs the click listener below.
        if (flag == 1) {
            ZoneListAdapter zoneAdapter = new ZoneListAdapter(SelectAreaActivity.this, jsonArray, flag);
            lv.setAdapter(zoneAdapter);
        } else if (flag == 2) {
            ZoneListAdapter zoneAdapter = new ZoneListAdapter(SelectAreaActivity.this, jsonArray, flag);
            lv.setAdapter(zoneAdapter);
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The row index i is used directly in the same jsonArray the adapter was built
                    // from.
                    JSONObject json_item = jsonArray.getJSONObject(i);
                    JSONObject parm = new JSONObject();
                    // Same key choice as in getAreaList: "name"/"id" for flag 1,
                    // "cityName"/"cityId" for flag 2, each needing a non-empty name before
                    // anything is posted.
                    if (flag == 1 && json_item.getString("name").length() > 0) {
                        parm.put("city_name", json_item.getString("name"));
                        parm.put("city_id", json_item.getString("id"));
                        parm.put("provinceid", provinceid);
                        parm.put("province_name", province_name);
                        IntentAction action = new IntentAction();
                        action.setCallfrom("ValuationQueryActivity_select_city");
                        action.setCallParameter(parm.toString());
                        BusProvider.getInstance().post(action);
                        // The drawer is closed before finish so the screen does not leave with it
                        // open.
                        main_dl.closeDrawer(lin_right);
                        finish();
                    } else if (json_item.getString("cityName").length() > 0 && flag == 2) {
                        parm.put("city_name", json_item.getString("cityName"));
                        parm.put("city_id", json_item.getString("cityId"));
                        parm.put("provinceid", provinceid);
                        parm.put("province_name", province_name);
                        IntentAction action = new IntentAction();
                        action.setCallfrom("ValuationQueryActivity_select_city");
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

    }


    // 定位初始化
    private void initLocation() {
        // Client setup runs on a new thread; it reads mLocationListener when it runs, and start()
        // is only called after the listener is assigned below, so the client gets it.
        Thread locationThread = new Thread() {
            @Override
            public void run() {
                super.run();
                //初始化定位
                mLocationClient = new AMapLocationClient(getApplicationContext());
                //设置定位回调监听
                mLocationClient.setLocationListener(mLocationListener);
                mLocationOption = new AMapLocationClientOption();
                mLocationOption.setNeedAddress(true);
                //持续定位，不只获取一次定位结果
                mLocationOption.setOnceLocation(false);
                //设置是否强制刷新WIFI
                mLocationOption.setWifiActiveScan(true);
                //设置是否开启模拟定位
                mLocationOption.setMockEnable(false);
                //设置定位间隔,单位毫秒
                mLocationOption.setInterval(2000);
                mLocationClient.setLocationOption(mLocationOption);
                mLocationClient.startLocation();
            };
        };
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if(amapLocation != null){
                    // An error code of 0 is a good fix; any other code is only logged, and
                    // locating goes on.
                    if(amapLocation.getErrorCode()==0){
                        amapLocation.getLocationType();
                        latitude=UnitConversion.trandu2m(amapLocation.getLatitude());
                        longitude=UnitConversion.trandu2m(amapLocation.getLongitude());
                        double acc=amapLocation.getAccuracy();
                        //定位时间
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(amapLocation.getTime());
                        df.format(date);
                        address = amapLocation.getAddress();
                        Log.e("TAG","地址;"+address+"经度:"+longitude+"纬度:"+latitude);
                        String country = amapLocation.getCountry();// 国家信息
                        selectedProvince = amapLocation.getProvince();// 省信息
                        selectedCity = amapLocation.getCity();// 城市信息
                        selectedCounty = amapLocation.getDistrict();// 城区信息
                        String street = amapLocation.getStreet();// 街道信息
                        String streetNumber = amapLocation.getStreetNum();// 街道门牌号信息
                        String cityCode = amapLocation.getCityCode();// 城市编码
                        String adCode = amapLocation.getAdCode();// 地区编码
                        String aoiName = amapLocation.getAoiName();// 区域名称
                        Log.e("TAG",streetNumber+"/"+cityCode+"/"+adCode+"/"+street);
                        // The client is stopped and destroyed after the first good fix, so only
                        // one update reaches the header.
                        mLocationClient.stopLocation();//停止定位
                        mLocationClient.onDestroy();//销毁定位客户端。
                        // The header change goes through the handler so it runs on the thread that
                        // built the handler, the main thread where the activity was created.
                        handler.sendEmptyMessage(UPDATE);
                    }else {
                        //定位失败
                        Log.e("AmapError","location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        };
        locationThread.start();

    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Needs at least one entry in mHeaderDatas; the first header's city list is replaced
            // by the located province and only adapter position 0 is redrawn.
            ProvinceHeaderBean headerBean = mHeaderDatas.get(0);
            headerBean.getCityList().clear();
            headerBean.getCityList().add(selectedProvince );
            mHeaderAdapter.notifyItemChanged(0);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_close:
                // The close bar in the drawer only closes it; the screen stays open.
                main_dl.closeDrawer(lin_right);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a successful fix the client would go on locating after the screen is gone.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }
}
