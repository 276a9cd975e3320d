/*
 * Sets up the app's shared services once per process start: image loading through Fresco and
 * Picasso, one OkHttp client that keeps cookies and that OkHttpUtils reuses, and the LitePal
 * database. It then copies the saved login and profile values from SharedPreferences into static
 * fields of MyInfoFragment2, so screens can read them without loading them again. Screen width and
 * height are only held here for callers to set and read, and they stay 0 until some caller sets
 * them.
 */
package com.renrivia.guguche.base;

import android.database.sqlite.SQLiteDatabase;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrivia.guguche.R;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

public class BaseApplication extends LitePalApplication {
    private int screenWidth;
    private int screenHeight;
    /**
     * Static and not final, so any class can read this absolute HTTP address and also replace it
     * while the app runs.
     */
    public static String EXCHANGE_URL="http://m.carportal.example/app/index";
    @Override
    public void onCreate() {
        // Runs LitePalApplication's own setup first, before anything below uses this context.
        super.onCreate();
        //fresco初始化
        Fresco.initialize(this);
        // Picasso 2.5.2 resizes its own thread pool on a network change, which newer Java refuses and which stops
        // its dispatcher; a pool of its own it leaves alone
        Picasso.setSingletonInstance(new Picasso.Builder(this).executor(Executors.newFixedThreadPool(3)).build());
        //网络请求初始化
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext ()));
        // Both timeouts are 30000 ms, which is 30 s. The cookie jar stores cookies on the device
        // through the application context, so server session cookies are sent again after the app
        // restarts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                //其他配置
                .cookieJar(cookieJar)
                .build();

        // From here on, this client serves every request made through OkHttpUtils, so this has to
        // run before any screen starts a request.
        OkHttpUtils.initClient(okHttpClient);
        //数据库初始化
        LitePalApplication.initialize(this);
        //初始化用户数据
        initUserData();

    }
    //获取数据库
    public static SQLiteDatabase getDb() {
        // Static, so callers need no instance, but it works only after LitePal has been given a
        // context in onCreate. On first use LitePal creates or upgrades its tables and returns a
        // writable database.
        return Connector.getDatabase();
    }
    /**
     * Returns 0 until setScreenWidth has been called, and the same holds for the height.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
    /**
     * 初始化用户数据
     */
    public void initUserData(){
        MyInfoFragment2.cellphone = SharedPrefsUtils.getStringPreference(BaseApplication.this,"cellphone");
        MyInfoFragment2.pwd = SharedPrefsUtils.getStringPreference(BaseApplication.this,"pwd");
        // The integer defaults mark a missing value: login_flag, id and source fall back to -1,
        // while type and title fall back to 1.
        MyInfoFragment2.login_flag = SharedPrefsUtils.getIntegerPreference(BaseApplication.this,"login_flag",-1);
        MyInfoFragment2.realName = SharedPrefsUtils.getStringPreference(BaseApplication.this,"realName");
        MyInfoFragment2.type = SharedPrefsUtils.getIntegerPreference(BaseApplication.this,"type",1);
        MyInfoFragment2.address = SharedPrefsUtils.getStringPreference(BaseApplication.this,"address");
        MyInfoFragment2.birthday = SharedPrefsUtils.getStringPreference(BaseApplication.this,"birthday");
        MyInfoFragment2.cityname = SharedPrefsUtils.getStringPreference(BaseApplication.this,"cityname");
        MyInfoFragment2.createtime = SharedPrefsUtils.getStringPreference(BaseApplication.this,"createtime");
        MyInfoFragment2.modifytime = SharedPrefsUtils.getStringPreference(BaseApplication.this,"modifytime");
        MyInfoFragment2.provincename = SharedPrefsUtils.getStringPreference(BaseApplication.this,"provincename");
        MyInfoFragment2.cityid = SharedPrefsUtils.getStringPreference(BaseApplication.this,"cityid");
        MyInfoFragment2.provinceid = SharedPrefsUtils.getStringPreference(BaseApplication.this,"provinceid");
        MyInfoFragment2.id = SharedPrefsUtils.getIntegerPreference(BaseApplication.this,"id",-1);
        MyInfoFragment2.source = SharedPrefsUtils.getIntegerPreference(BaseApplication.this,"source",-1);
        MyInfoFragment2.title = SharedPrefsUtils.getIntegerPreference(BaseApplication.this,"title",1);
        MyInfoFragment2.customkey = SharedPrefsUtils.getStringPreference(BaseApplication.this,"customkey");
        MyInfoFragment2.unicode = SharedPrefsUtils.getStringPreference(BaseApplication.this,"unicode");
        // Defaults to false, so a fresh install with no saved preference starts logged out.
        MyInfoFragment2.is_login = SharedPrefsUtils.getBooleanPreference(BaseApplication.this,"is_login",false);
        MyInfoFragment2.growValue = SharedPrefsUtils.getStringPreference(BaseApplication.this,"growValue");
        // Comes from a string resource rather than from preferences, so it is the same on every
        // launch whatever the user has stored.
        MyInfoFragment2.publicKey = getResources().getString(R.string.rsa_public);
    }
}
