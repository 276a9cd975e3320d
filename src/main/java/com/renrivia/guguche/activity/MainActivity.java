/*
 * Hosts the app's five bottom tabs: a RadioGroup selection sets index, and changeTab adds or shows
 * the matching fragment, hides the previous one and updates the toolbar title and right-side
 * controls. The sell-car tab (index 3) is gated on MyInfoFragment2.is_login, and without a login
 * it opens LoginActivity and re-checks the tab that was showing. On creation the activity
 * registers on the Otto bus so fragments can switch tabs by posting IntentAction events, and it
 * asks the server for the latest version code. A newer version leads through a dialog and a
 * storage permission check to starting UpdateService. Back must be pressed twice within one second
 * to exit.
 */
package com.renrivia.guguche.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.bean.IntentAction;
import com.renrivia.guguche.fragment.ExchangeCarFragment;
import com.renrivia.guguche.fragment.MHomeTabFragment;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.fragment.ValidateCarFragment;
import com.renrivia.guguche.fragment.ValuationQueryFragment;
import com.renrivia.guguche.service.UpdateService;
import com.renrivia.guguche.utils.BusProvider;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.utils.ToastUtils;
import com.squareup.otto.Subscribe;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "MainActivity";
    private RadioGroup radio_group;
    private RadioButton home_page_btn, my_info_btn, validate_car_btn;
    private TextView toolbar_title_tv;
    private TextView tv_home_right;
    private ImageView iv_home_right;
    /**
     * Uptime in milliseconds of the last back press that showed the exit hint; onKeyDown compares
     * each new press against it.
     */
    private long system_time_flag;
    private Fragment[] fragments;
    /**
     * Tab picked by the latest radio selection. It is also read by onClick to decide what the
     * right-hand toolbar text does, and it is saved across state loss.
     */
    private int index;
    /**
     * Tab whose fragment is currently shown. -1 means no fragment has been added yet, so changeTab
     * has nothing to hide on its first run.
     */
    private int currentTabIndex = -1;
    private Toolbar toolbar;
    private String toolbar_title;
    /**
     * Tab index to toolbar title; changeTab casts the value to String, so every entry must stay a
     * String.
     */
    private Map<Integer, Object> bottom_text_map;
    String phoneNumber = "000-00000000";

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    Fragment fragment0;
    Fragment fragment1;
    Fragment fragment2;
    Fragment fragment3;
    Fragment fragment4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration lets otherAction receive IntentAction posts; onDestroy unregisters the same
        // instance.
        BusProvider.getInstance().register(this);// Otto
        initView();
        // Runs asynchronously; the update dialog only appears later, from the response callback.
        findNewVersion();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the selected tab so onRestoreInstanceState can bring it back.
        outState.putInt("index", index);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // initView in onCreate has already shown tab 0 (currentTabIndex 0), so this changeTab
        // shows the saved tab and hides tab 0.
        index = savedInstanceState.getInt("index");
        changeTab();
        ((RadioButton) radio_group.getChildAt(index)).setChecked(true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initView() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        bottom_text_map = new HashMap<>();
        bottom_text_map.put(0, "首页");
        bottom_text_map.put(1, "估值");
        bottom_text_map.put(2, "验车");
        bottom_text_map.put(3, "卖车");
        bottom_text_map.put(4, "我的");

        home_page_btn = (RadioButton) findViewById(R.id.home_page_btn);
        my_info_btn = (RadioButton) findViewById(R.id.my_info_btn);

        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        toolbar_title_tv = (TextView) findViewById(R.id.toolbar_title_tv);
        tv_home_right = (TextView) findViewById(R.id.tv_home_right);
        iv_home_right = (ImageView) findViewById(R.id.iv_home_right);
        iv_home_right.setOnClickListener(this);
        tv_home_right.setOnClickListener(this);
        // Set before home_page_btn.setChecked(true) below, so that check runs onCheckedChanged and
        // changeTab adds the home fragment.
        radio_group.setOnCheckedChangeListener(this);

        initToolBar("首页", false);
        // Each tab fragment is created once and reused; hiding and showing them keeps their state
        // between tab switches.
        if (fragment0 == null) {
            fragment0 = new MHomeTabFragment();
        }
        if (fragment1 == null) {
            fragment1 = new ValuationQueryFragment();
        }
        if (fragment2 == null) {
            fragment2 = new ValidateCarFragment();
        }
        if (fragment3 == null) {
            fragment3 = new ExchangeCarFragment();
        }
        if (fragment4 == null) {
            fragment4 = new MyInfoFragment2();
        }
        // Array order must match the index values assigned in onCheckedChanged (0 home … 4 mine).
        fragments = new Fragment[]{fragment0, fragment1, fragment2, fragment3, fragment4};
        fragmentManager = getSupportFragmentManager();
        home_page_btn.setChecked(true);
        changeTitleBarView(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // An id not listed leaves index at its previous value.
        switch (checkedId) {
            case R.id.home_page_btn:
                index = 0;
                break;
            case R.id.guzhi_page_btn:
                index = 1;
                break;
            case R.id.validate_car_btn:
                index = 2;
                break;
            case R.id.exchange_car_btn:
                index = 3;
                break;
            case R.id.my_info_btn:
                index = 4;
                break;
        }
        //卖车界面需要登陆
        if (index == 3 && !MyInfoFragment2.is_login) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            // Re-checking the previous button fires onCheckedChanged again, which sets index back
            // and calls changeTab. Because currentTabIndex already equals that index, no fragment
            // transaction runs.
            if (currentTabIndex == 0) {
                radio_group.check(R.id.home_page_btn);
            } else if (currentTabIndex == 1) {
                radio_group.check(R.id.guzhi_page_btn);
            } else if (currentTabIndex == 2) {
                radio_group.check(R.id.validate_car_btn);
            } else if (currentTabIndex == 4) {
                radio_group.check(R.id.my_info_btn);
            }
        }  else {
            changeTab();
        }
    }



    /**
     * Routes title changes through the base class toolbar setup with its second argument false.
     */
    public void setTitle(String title) {
        initToolBar(title,false);
    }

    public void changeTab() {
        try {
            setTitle((String) bottom_text_map.get(index));
            changeTitleBarView(index);
            // Re-selecting the shown tab only refreshes the title bar; a transaction runs only
            // when the tab actually changes.
            if (currentTabIndex != index) {
                transaction = fragmentManager.beginTransaction();
                //如果fragment还没有被添加
                if (!fragments[index].isAdded()) {
                    transaction.add(R.id.layout_content, fragments[index]);
                } else {//如果已经被添加
                    transaction.show(fragments[index]);
                }
                if (currentTabIndex != -1) {
                    transaction.hide(fragments[currentTabIndex]);
                }
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved, for example when a bus event arrives late; the fragment state from this
                // commit can then be lost.
                transaction.commitAllowingStateLoss();
                // Updated only after the commit, so an exception earlier in the try leaves the
                // previous tab recorded.
                currentTabIndex = index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换标题栏代码
     */
    public void changeTitleBarView(int index) {
        // Tabs 0 and 4 hide the toolbar entirely. Tabs 1 and 3 show a text button whose label
        // matches the action onClick takes for that index, and tab 2 shows only the title.
        // iv_home_right is hidden in both branches that show the toolbar.
        if (index == 0 || index == 4) {
            toolbar.setVisibility(View.GONE);
        } else if (index == 1 || index == 3) {
            toolbar.setVisibility(View.VISIBLE);
            tv_home_right.setVisibility(View.VISIBLE);
            toolbar_title_tv.setVisibility(View.VISIBLE);
            iv_home_right.setVisibility(View.GONE);
            if (index == 1) {
                tv_home_right.setText("历史估值");
            } else if (index == 3) {
                tv_home_right.setText("卖车记录");
            }
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar_title_tv.setVisibility(View.VISIBLE);
            iv_home_right.setVisibility(View.GONE);
            tv_home_right.setVisibility(View.GONE);
        }
    }

    //----------------------------------------以下是通过Otto总线接收数据的方法-------------------------------------------//

    @Subscribe
    public void otherAction(IntentAction action) {
        Log.i(TAG, "testAction: ----" + action.getCallfrom());
        String callfrom = action.getCallfrom();
        String callParameter = action.getCallParameter();
        // Only the "valuation_car" parameter from the home fragment switches tabs, by checking the
        // valuation button so the usual onCheckedChanged path runs; "validateCar" does nothing.
        // Any event from ValidateCarFragment selects the "mine" tab.
        if (callfrom.equals("MHomeTabFragment")) {//底部首页Fragment跳转
            switch (callParameter) {
                case "valuation_car":
                    radio_group.check(R.id.guzhi_page_btn);
                    break;
                case "validateCar":
                    break;
            }
        } else if (callfrom.equals("ValidateCarFragment")) {//验车页面跳转
            radio_group.check(R.id.my_info_btn);
        }

    }
    //----------------------------------------------------结束---------------------------------------------------//

    //隐藏软键盘
    public void HideKeyboard() {
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_home_right:
                Intent intent = new Intent(this, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_home_right:
                // Uses the current index, because tv_home_right is shared by tabs 1 and 3 with
                // different labels.
                if (index == 1) {//跳转到历史估值页面
                    startActivity(new Intent(this, HistoryEstimateActivity.class));
                } else if (index == 3) {//跳转到卖车记录界面
                    if (SharedPrefsUtils.getBooleanPreference(this, "is_login", false)) {
                        startActivity(new Intent(this, CarSaleHistoryActivity.class));
                    } else {//进入登录界面
                        Intent intent1 = new Intent(this, LoginActivity.class);
                        startActivity(intent1);
                        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }
    /**
     * 检测应用版本号
     */
    public void findNewVersion(){
        // POST with no parameters. Network errors are ignored, and only a JSON body with code 200
        // reaches checkNewVersion.
        OkHttpUtils.post().url(AppConfig.APP_HTTP__GET_NEWVERSION).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null){
                    try {
                        JSONObject res = new JSONObject(response);
                        int code = res.getInt("code");
                        if (code == 200){
                            checkNewVersion(res);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * Download URL from the latest version response. starrtUpdteService refuses to start while it
     * is still empty.
     */
    private String urlString = "";
    /**
     * Compares the installed versionCode with singleResult.versioncode: local 5 and server 6 shows
     * the dialog, while an equal or lower server value does nothing. JSON or package lookup
     * failures are only logged.
     */
    public void checkNewVersion(JSONObject response){
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(),0);
            int localCode = packageInfo.versionCode;
            //得到服务器返回的数据
            JSONObject  resJson = response.getJSONObject("singleResult");
            int resCode = resJson.getInt("versioncode");
            urlString = resJson.getString("url");
            if (resCode > localCode){
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("提示");
                alertDialog.setMessage("发现新版本，是否更新?");
                alertDialog.setCanceledOnTouchOutside(false);
                // The confirm text sits on the neutral button and the cancel text on the positive
                // button, and only the neutral one goes on to the permission check and download.
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkReadAndWritePermission();
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取写存储卡的权限
     */
    private int MY_PERMISSIONS_REQUEST_READ_WRITE = 1;
    /**
     * Runtime permissions apply above API 22. The check looks only at READ_EXTERNAL_STORAGE, but
     * the request asks for both read and write. Below API 23 the update starts directly.
     */
    public void checkReadAndWritePermission(){
        //1.判断是否是6.0以后的版本，6.0之前不申请权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //2.判断有没有读取存储卡的权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //3.申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_WRITE);
            }else {//4.有权限直接下载
                starrtUpdteService();
            }
        }else {
            starrtUpdteService();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_WRITE) {
            // Both requested permissions must come back granted; a denial of either, or a short
            // result array, only shows a toast.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {//申请读写权限通过
                starrtUpdteService();
            } else {//申请读写权限失败
                ToastUtils.showToast(this,"必须打开存储权限才能更新应用");
            }
        }
    }

    /**
     * 开始下载apk
     */
    private UpdateService updateService;

    /**
     * Starts only when external storage is mounted and a URL was received. It builds an
     * UpdateService object with the icon, URL and activity, then starts the service by class.
     */
    public void starrtUpdteService(){
        //判断SD卡是否存在，并且是可用的
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && urlString.length() > 0) {
            updateService = new UpdateService(R.drawable.icon_luncher, urlString, this);
            Intent intent = new Intent(this, UpdateService.class);
            startService(intent);
        } else {
            Log.i("", "----------没有SD卡");
        }


    }
    //监听退出键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press, or any press more than 1000 ms after the last hint, shows the hint and
        // records the time. For example, a hint at 50,000 ms followed by a press at 50,700 ms
        // gives 700 and exits, while a press at 51,200 ms gives 1,200 and shows the hint again.
        // Returning true keeps the default back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SystemClock.uptimeMillis() - system_time_flag > 1000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                system_time_flag = SystemClock.uptimeMillis();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);// Otto Unregister
        super.onDestroy();
    }
}
