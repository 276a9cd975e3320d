/*
 * Lets the user pick an area from the list passed in the "areadata" extra, then a city within it,
 * and reports the choice over the event bus before the activity finishes. onCreate builds the
 * views and wires the letter bar. It then parses the extra into allCityList, sorts it by pinyin
 * initial and only after that creates the list adapter, so cityListAdapter exists only once
 * parsing succeeds. Tapping an area stores its name and id and calls getAreaList, which posts to a
 * server URL chosen by the "flag" extra. For the four municipalities the first returned city is
 * taken at once; for other areas the returned cities fill a right-hand drawer, where a tap
 * completes the choice. Every path posts the same IntentAction tag with a JSON string holding
 * city_name, city_id, provinceid and province_name.
 */
package com.renrivia.guguche.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.CityListAdapter;
import com.renrivia.guguche.adapter.ZoneListAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.City;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.PingYinUtil;
import com.renrivia.guguche.widget.MyLetterView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describtion : 选择城市的二级城市
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Areas parsed from the intent, sorted by the first letter of their pinyin; positions reported
     * by the list adapter are used directly as indexes into this list.
     */
    private List<City> allCityList = new ArrayList<>();
    private List<City> hotCityList = new ArrayList<>();
    private List<String> recentCityList = new ArrayList<>();

    private MyLetterView myLetterView;
    private TextView tvDialog;
    private ListView lv_right_drawer_area;
    /**
     * Name and id of the most recently tapped area. getAreaList branches on provincename and
     * copies both values into the posted result, so they must be set before it runs, as
     * onClikCityItem does.
     */
    private String provincename, provinceid;
    public CityListAdapter cityListAdapter;
    private ListView lvCity;

    private Handler handler = new Handler();
    private OverlayThread overlayThread = new OverlayThread();
    private DrawerLayout main_dl;
    private LinearLayout lin_right, lin_close;
    private TextView tv_provice_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initView();
        setListener();
        initAllCityData();
        mReady = true;
    }

    private void initView() {
        initToolBar("选择城市", true);
        myLetterView = (MyLetterView) findViewById(R.id.my_letterview);
        lvCity = (ListView) findViewById(R.id.lv_city);
        tvDialog = (TextView) findViewById(R.id.tv_dialog);
        myLetterView.setTextView(tvDialog);

        lin_right = (LinearLayout) findViewById(R.id.lin_main_right);
        lin_close = (LinearLayout) findViewById(R.id.lin_close);
        lv_right_drawer_area = (ListView) findViewById(R.id.lv_right_drawer_area);
        tv_provice_name = (TextView) findViewById(R.id.tv_provice_name);
        // With LOCKED_CLOSED the user cannot swipe the drawer open, but DrawerLayout still honours
        // openDrawer and closeDrawer calls, so the drawer opens only from getAreaList's callback.
        main_dl = (DrawerLayout) findViewById(R.id.main_dl);
        //设置drawerlayout只能关闭
        main_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        //侧边栏关闭
        lin_close.setOnClickListener(this);

    }

    private void setAdapter() {
        // onClikCityItem uses the position it receives as an index into allCityList, so the
        // adapter's row order has to match this sorted list.
        cityListAdapter = new CityListAdapter(this, allCityList, hotCityList, recentCityList);
        lvCity.setAdapter(cityListAdapter);
        cityListAdapter.setOnChildViewClickListener(new CityListAdapter.MyClickListener() {
            @Override
            public void onClikLocate(CityListAdapter cityListAdapter, View v, int position) {
            }

            @Override
            public void onClikCityItem(CityListAdapter cityListAdapter, View view, int position) {
                // The name and id are stored before getAreaList because that method reads
                // provincename straight away, and its callbacks later put both values into the
                // result.
                tv_provice_name.setText(allCityList.get(position).getName());
                provincename = allCityList.get(position).getName();
                provinceid = allCityList.get(position).getId();
                getAreaList(allCityList.get(position).getId());
            }

            @Override
            public void onClickRecentCityItem(View view, int parentPosition, int childPosition) {
                // Recent and hot city taps only show a toast; they neither select a city nor
                // finish the activity.
                Toast.makeText(SelectCityActivity.this, "" + recentCityList.get(childPosition), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onClickHotCityItem(AdapterView<?> adapterView, int parentPosition, int childPosition) {
                Toast.makeText(SelectCityActivity.this, hotCityList.get(childPosition).getName(), Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void setListener() {
        myLetterView.setOnSlidingListener(new MyLetterView.OnSlidingListener() {
            @Override
            public void sliding(String letter) {
                isScroll = false;
                // alphaIndexer is looked up by the slid letter to get a list position. A letter
                // with no entry returns null and leaves the list where it is, which also avoids
                // unboxing null into int. This relies on cityListAdapter having been created by
                // initAllCityData.
                if (cityListAdapter.alphaIndexer.get(letter) != null) {
                    int position = cityListAdapter.alphaIndexer.get(letter);
                    lvCity.setSelection(position);
                }
            }
        });
        lvCity.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //手指拖动或惯性滑动时标记为滑动状态
                if ((scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)) {
                    // Drag and fling set isScroll true, while sliding the letter bar sets it
                    // false, so the flag records which of the two last moved the list.
                    isScroll = true;
                }
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private boolean mReady = false;
    private boolean isScroll = false;

    //城市排序.使用拼音的第一个字母进行排序
    Comparator comparator = new Comparator<City>() {
        // Only the first pinyin character is compared, so areas sharing an initial keep their
        // input order, because Collections.sort is stable. For example, "chongqingshi" against
        // "anhuisheng" compares 'c' with 'a', a positive result, so Anhui comes first. An empty
        // pinyin makes substring(0, 1) throw.
        public int compare(City lhs, City rhs) {
            String a = lhs.getPinyin().substring(0, 1);
            String b = rhs.getPinyin().substring(0, 1);
            int result = a.compareTo(b);
            if (result == 0) {
                result = a.compareTo(b);
            }
            return result;
        }
    };

    private void initAllCityData() {
        try {
            // The extra must be a JSON array of objects, each with string "name" and "id". Bad
            // JSON or a missing key throws JSONException, which is caught below and skips both the
            // sort and setAdapter, so the list gets no adapter.
            String area_data = getIntent().getStringExtra("areadata");
            JSONArray jsonArray = new JSONArray(area_data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String id = jsonObject.getString("id");
                String pinyin = "";
                // Chongqing gets a fixed spelling instead of PingYinUtil's output, which keeps it
                // under 'c' in the sort and the letter index.
                if (name.equals("重庆市")) {
                    pinyin = "chongqingshi";
                } else {
                    pinyin = PingYinUtil.getPingYin(name);
                }
                allCityList.add(new City(name, pinyin, id));
            }
            Collections.sort(allCityList, comparator);
            setAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getAreaList(final String zoneid) {
        // flag 1 selects the area-list endpoint, sent with the "zoneId" parameter. flag 2 selects
        // the limited-region endpoint, sent with "id". The same flag later decides which response
        // keys are read.
        final int flag = getIntent().getExtras().getInt("flag");
        String url = null;
        String param = null;
        if (flag == 1) {
            url = AppConfig.APP_HTTP_AREA_LIST;
            param = "zoneId";
        } else if (flag == 2) {//有限区域
            url = AppConfig.APP_HTTP_GETLIMITEDREGION;
            param = "id";
        }

        // For these four municipalities no drawer is shown. The first entry of "result" is taken
        // as the city, posted, and the activity finishes without a second pick.
        if (provincename.equals("北京市") || provincename.equals("上海市") || provincename.equals("重庆市") || provincename.equals("天津市")) {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams(param, zoneid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressbar();
                            //解析数据
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only code 200 counts as success. Any other code shows the
                                    // server's "message" as a toast and leaves the activity open.
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONArray result_arr = jsonObject.getJSONArray("result");
                                        if (result_arr.length() > 0) {
                                            JSONObject jsonObject1 = result_arr.getJSONObject(0);
                                            JSONObject parm = new JSONObject();
                                            // Flag 1 responses carry "name" and "id", flag 2
                                            // responses carry "cityName" and "cityId". If the
                                            // chosen name is empty, nothing is posted and the
                                            // activity stays open.
                                            if (flag == 1 && jsonObject1.getString("name").length() > 0) {
                                                parm.put("city_name", jsonObject1.getString("name"));
                                                parm.put("city_id", jsonObject1.getString("id"));
                                                parm.put("provinceid", provinceid);
                                                parm.put("province_name", provincename);

                                                IntentAction action = new IntentAction();
                                                action.setCallfrom("ValuationQueryActivity_select_city");
                                                action.setCallParameter(parm.toString());
                                                // Every path in this class posts the same callfrom
                                                // tag, so a receiver cannot tell a direct
                                                // municipality pick from a drawer pick; the post is
                                                // made before finish().
                                                BusProvider.getInstance().post(action);
                                                finish();
                                            } else if (jsonObject1.getString("cityName").length() > 0 && flag == 2) {
                                                parm.put("city_name", jsonObject1.getString("cityName"));
                                                parm.put("city_id", jsonObject1.getString("cityId"));
                                                parm.put("provinceid", provinceid);
                                                parm.put("province_name", provincename);

                                                IntentAction action = new IntentAction();
                                                action.setCallfrom("ValuationQueryActivity_select_city");
                                                action.setCallParameter(parm.toString());
                                                BusProvider.getInstance().post(action);
                                                finish();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(SelectCityActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                    });
        } else {
            // Only this branch shows a progress bar, and both callbacks dismiss it, so it also
            // goes away when the request fails.
            creatProgressBar();
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams(param, zoneid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressbar();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressbar();
                            //解析数据
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONArray result_arr = jsonObject.getJSONArray("result");
                                        if (result_arr.length() > 0) {
                                            // setProvinceData replaces the drawer list's adapter
                                            // and click handler with ones bound to this result
                                            // array.
                                            setProvinceData(lv_right_drawer_area, result_arr, flag);
                                        }
                                        // The drawer opens on any code 200 reply. If "result" is
                                        // empty, setProvinceData is skipped and the list keeps
                                        // whatever adapter an earlier tap set, or none.
                                        main_dl.openDrawer(lin_right);
                                    } else {
                                        Toast.makeText(SelectCityActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        }

    }

    //显示区域列表
    public void setProvinceData(ListView lv, final JSONArray jsonArray, final int flag) {
        // Row i is read back as jsonArray.getJSONObject(i), so the adapter has to show the array
        // in its own order. The flag picks which keys are read, matching getAreaList.
        ZoneListAdapter zoneAdapter = new ZoneListAdapter(this, jsonArray, flag);
        lv.setAdapter(zoneAdapter);
        //点击item事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    final JSONObject json_item = jsonArray.getJSONObject(i);
                    final JSONObject parm = new JSONObject();
                    if (flag == 1 && json_item.getString("name").length() > 0) {
                        parm.put("city_name", json_item.getString("name"));
                        parm.put("city_id", json_item.getString("id"));
                        parm.put("provinceid", provinceid);
                        parm.put("province_name", provincename);
                        IntentAction action = new IntentAction();
                        action.setCallfrom("ValuationQueryActivity_select_city");
                        action.setCallParameter(parm.toString());
                        BusProvider.getInstance().post(action);
                        // The drawer is closed before finish() so it is not left open while the
                        // activity is torn down.
                        main_dl.closeDrawer(lin_right);
                        finish();
                    } else if (json_item.getString("cityName").length() > 0 && flag == 2) {
                        parm.put("city_name", json_item.getString("cityName"));
                        parm.put("city_id", json_item.getString("cityId"));
                        parm.put("provinceid", provinceid);
                        parm.put("province_name", provincename);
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

    private void parseReturnData(String response) {
    }

    @Override
    public void onClick(View v) {
        // Only the close strip is handled; any other view id falls through to the default case and
        // does nothing.
        switch (v.getId()) {
            case R.id.lin_close:
                //点击关闭右侧侧边栏
                main_dl.closeDrawer(lin_right);
                break;
            default:
                break;
        }
    }


    private class OverlayThread implements Runnable {

        public void run() {
            tvDialog.setVisibility(View.GONE);
        }

    }

}
