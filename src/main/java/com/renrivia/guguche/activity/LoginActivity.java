/*
 * Signs a user in either with account and password (login_flag 1) or with phone number and SMS
 * code (login_flag 2), by chaining asynchronous OkHttp posts through one Handler. In mode 1,
 * login() first fetches a per-user key with getCustomKey, and the handler stores it and calls
 * execute_httplogin to send the password signed with that key. In mode 2, getMsgCode requests an
 * RSA-encrypted SMS code, login() posts the code directly, and the key is fetched only after
 * success. parseReturnJson saves the returned profile to shared preferences and queues a JPush
 * alias; each mode then refreshes user data, uploads stored estimates and finishes.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.base.BaseApplication;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.AndroidIdUtil;
import com.renrivia.guguche.utils.Base64Utils;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.NetUtil;
import com.renrivia.guguche.utils.RSAUtils;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.utils.StringUtil;
import com.evvirix.journey.http.bean.JourneyDailyModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.DailyJourneyListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.PublicKey;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * app登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    private TextView account_login_tv;// 密码登录
    private TextView phone_login_tv;// 快速登录
    private EditText user_account_et;// 输入账号
    private EditText user_pwd_et;// 输入密码
    private Button get_sms_btn;// 获取快速登录验证码
    private Button commit_btn;// 登录按钮
    private TextView pwd_forget_tv;// 忘记密码按钮
    LinearLayout agreement_introduce_tv;// 跳轉到 用戶條款
    private MyCount myCount;
    /**
     * Read by login, execute_httplogin, parseReturnJson and the handler to choose the branch;
     * onClick switches it, and it starts in account mode.
     */
    private int login_flag = 1;// 登录方式 1==帐号登录 2==手机快速登录
    /**
     * Only ever set to true, in parseReturnJson, and then written to preferences under "is_login".
     */
    private boolean is_login = false;
    /**
     * Trimmed first field captured by login(); it is sent as the cellphone in both modes, and in
     * mode 1 it is also the number used to fetch the key.
     */
    private String account = "";
    /**
     * Form field name that carries the secret, "pwd" in mode 1 and "reg" in mode 2; only login()
     * sets it, so execute_httplogin relies on login() having run in the current mode.
     */
    private String params = "";
    private String url = "";
    /**
     * Trimmed second field: in mode 1 the password, which is signed before sending and saved to
     * preferences after success; in mode 2 the SMS code, which is sent as typed.
     */
    private String password = "";
    /**
     * Handler message codes for the two JourneyManager listener outcomes; the success message
     * carries the daily list as obj.
     */
    private final int GET_DAILY_DATA_SUCCESS = 100;
    private final int GET_DAILY_DATA_FAILED = 101;

    /**
     * Message obj is the phone number to register as the push alias; also reused for delayed
     * retries from mAliasCallback.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Message obj is the fetched key string, or null when the key reply could not be parsed.
     */
    private static final int GET_CUSTOM_KEY = 1002;
    /**
     * Assigned only in the GET_CUSTOM_KEY handler case; execute_httplogin in mode 1 and
     * uploadEstimateLog sign with it, so they depend on that message having been handled first.
     */
    private String customKey = "";
    /**
     * Filled from the login reply, then used as the push alias, as the number for the mode 2 key
     * fetch and as the cellphone in the estimate upload.
     */
    String callphoneString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById lookups resolve against
        // it.
        setContentView(R.layout.fragment_login);
        initView();
    }

    private void initView()
    {
        initToolBar("登录", true);
        account_login_tv = (TextView) findViewById(R.id.account_login_tv);
        phone_login_tv = (TextView) findViewById(R.id.phone_login_tv);
        user_account_et = (EditText) findViewById(R.id.user_account_et);
        user_pwd_et = (EditText) findViewById(R.id.user_pwd_et);
        get_sms_btn = (Button) findViewById(R.id.get_sms_btn);
        commit_btn = (Button) findViewById(R.id.commit_btn);
        pwd_forget_tv = (TextView) findViewById(R.id.pwd_forget_tv);
        agreement_introduce_tv = (LinearLayout) findViewById(R.id.agreement_introduce_tv);
        account_login_tv.setOnClickListener(this);
        phone_login_tv.setOnClickListener(this);
        get_sms_btn.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        pwd_forget_tv.setOnClickListener(this);
        // One listener, this activity, serves every clickable view, and onClick tells them apart
        // by id.
        agreement_introduce_tv.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register_now, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Opens registration, then falls through to the superclass, whose result is returned.
            case R.id.register_now://注册
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.get_sms_btn://获取验证码
                getMsgCode();
                break;
            case R.id.commit_btn://登录
                login();// login_flag 1==帐号登录 2==手机快速登录
                break;
            case R.id.account_login_tv://密码登录
                // Switches to account mode: highlights this tab, hides the SMS button and restores
                // masked text input for the password.
                login_flag = 1;
                account_login_tv.setTextColor(getResources().getColor(R.color.textcolor_green));
                phone_login_tv.setTextColor(getResources().getColor(R.color.gray_800));
                get_sms_btn.setVisibility(View.GONE);
                user_account_et.setHint("请输入账号");
                user_pwd_et.setHint("请输入密码");
                // Both fields are cleared on each switch, so text typed in one mode is never
                // submitted as the other mode's credential.
                user_account_et.setText("");
                user_pwd_et.setText("");
                user_account_et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                user_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case R.id.phone_login_tv://快速登录
                // Switches to SMS mode: shows the code button and limits both fields to numeric
                // input for the phone number and the code.
                login_flag = 2;
                account_login_tv.setTextColor(getResources().getColor(R.color.gray_800));
                phone_login_tv.setTextColor(getResources().getColor(R.color.textcolor_green));
                get_sms_btn.setVisibility(View.VISIBLE);
                user_account_et.setHint("请输入手机号");
                user_pwd_et.setHint("请输入验证码");
                user_account_et.setText("");
                user_pwd_et.setText("");
                user_account_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                user_pwd_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case R.id.pwd_forget_tv://忘记密码
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.agreement_introduce_tv://跳轉到 用戶條款
                Intent intent1 = new Intent(this, AgreementIntroduceActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getMsgCode()
    {
        String phone_number = user_account_et.getText().toString().trim();
        // Only an 11-character string that StringUtil.isPhone also accepts goes on; anything else,
        // including empty input, only shows a toast.
        if (phone_number.length() == 11 && StringUtil.isPhone(phone_number))
        {
            if (NetUtil.checkNet(this))
            {
                // A 60 000 ms countdown ticking every 1 000 ms starts before the request is sent,
                // so the button stays locked for the full minute even if the request fails.
                myCount = new MyCount(60 * 1000, 1000);
                myCount.start();
                creatProgressBar();
                // This local url shadows the field, so the login url chosen by login() is left
                // untouched.
                String url = AppConfig.APP_HTTP_GET_SMS_CODE;
                String afterencrypt = "";
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cellphone", phone_number);
                    // The body is the JSON object {"cellphone": number}, encrypted with the RSA
                    // public key held in MyInfoFragment2.publicKey and then Base64-encoded into
                    // one string for the reqdata field.
                    PublicKey publicKey = RSAUtils.loadPublicKey(MyInfoFragment2.publicKey);
                    byte[] encryptByte = RSAUtils.encryptData(jsonObject.toString().getBytes(), publicKey);
                    afterencrypt = Base64Utils.encode(encryptByte);
                } catch (Exception e)
                {
                    // If loading the key or encrypting throws, afterencrypt keeps its initial
                    // value and the post below is still sent.
                    e.printStackTrace();
                }
                OkHttpUtils
                        .post()
                        .url(url)
                        .addParams("reqdata", afterencrypt)
                        .build()
                        .execute(
                                new MyStringCallback(LoginActivity.this, new MyStringCallback.CallBack()
                                {
                                    @Override
                                    public void backString(String backdata)
                                    {
                                        // http_flag 1 has no case in parseReturnJson's switch, so
                                        // the reply only dismisses the progress bar and shows the
                                        // server message.
                                        parseReturnJson(backdata, 1);
                                    }
                                }));
            } else
                NetUtil.checkNetShowDialog(this);
        } else
            Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
    }

    //处理登录请求返回的json 数据
    private void parseReturnJson(String response, int http_flag)
    {
        // Parses a server reply of the form {code, message, singleResult}; acting on it depends on
        // both code being 200 and http_flag being 2.
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            // Each parsed reply, successful or not, hides the progress bar and toasts the server's
            // message before the code is checked.
            dismissProgressbar();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            if (code == 200)
            {
                switch (http_flag)
                {
                    case 2:// 登录
                        // All profile fields are read before any preference is written, so a
                        // missing field throws JSONException and nothing is saved.
                        JSONObject singleResult = jsonObject.getJSONObject("singleResult");
                        String address = singleResult.getString("address");
                        String birthday = singleResult.getString("birthday");
                        String blance = singleResult.getString("blance");
                        callphoneString = singleResult.getString("cellphone");
                        int cityid = singleResult.getInt("cityid");
                        String cityname = singleResult.getString("cityname");
                        String createtime = singleResult.getString("createtime");
                        int id = singleResult.getInt("id");
                        String modifytime = singleResult.getString("modifytime");
                        int provinceid = singleResult.getInt("provinceid");
                        String provincename = singleResult.getString("provincename");
                        String pwd = singleResult.getString("pwd");
                        String realName = singleResult.getString("realName");
                        int source = singleResult.getInt("source");
                        int status = singleResult.getInt("status");
                        int title = singleResult.getInt("title");
                        int type = singleResult.getInt("type");
                        String unicode = singleResult.getString("unicode");
                        String growValue = singleResult.getString("growValue");

                        // Writes the session into shared preferences; cityid and provinceid are
                        // stored as strings, while id, source, title and type are stored as
                        // integers, so readers must use the matching getter.
                        is_login = true;
                        SharedPrefsUtils.setBooleanPreference(LoginActivity.this, "is_login", is_login);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "cellphone", callphoneString);
                        SharedPrefsUtils.setIntegerPreference(LoginActivity.this, "id", id);
                        SharedPrefsUtils.setIntegerPreference(LoginActivity.this, "login_flag", login_flag);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "address", address);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "birthday", birthday);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "cityname", cityname);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "createtime", createtime);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "provincename", provincename);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "realName", realName);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "cityid", cityid + "");
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "provinceid", provinceid + "");
                        SharedPrefsUtils.setIntegerPreference(LoginActivity.this, "source", source);
                        SharedPrefsUtils.setIntegerPreference(LoginActivity.this, "title", title);
                        SharedPrefsUtils.setIntegerPreference(LoginActivity.this, "type", type);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "modifytime", modifytime);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "unicode", unicode);
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "growValue", growValue);
                        // Mode 1 stores the password the user typed; mode 2 stores the pwd value
                        // returned by the server instead.
                        if (login_flag == 1)
                            SharedPrefsUtils.setStringPreference(LoginActivity.this, "pwd", password);
                        else if (login_flag == 2)
                            if (pwd == null)
                                SharedPrefsUtils.setStringPreference(LoginActivity.this, "pwd", "");
                            else
                                SharedPrefsUtils.setStringPreference(LoginActivity.this, "pwd", pwd);

                        // Alias registration is queued on the handler, which initialises JPush and
                        // sets the phone number as the alias.
                        handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, callphoneString));

                        // Mode 1 already holds customKey, so it finishes here and also uploads
                        // journey history; mode 2 still needs the key, and it finishes from the
                        // handler after getCustomKey replies.
                        if (login_flag == 1)
                        {
                            BaseApplication myAp = (BaseApplication) getApplication();
                            myAp.initUserData();
                            uploadEstimateLog();// 上传评估历史
                            uploadJourneyHistory();// 上传行程历史
                            finish();
                        } else if (login_flag == 2)
                        {
                            getCustomKey(callphoneString);
                        }
                        break;
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户当前密钥
     */
    private void getCustomKey(String cellphone)
    {
        // In mode 1 this receives the typed account, so account login is accepted only for
        // 11-character numbers that pass StringUtil.isPhone.
        if (cellphone.length() == 11 && StringUtil.isPhone(cellphone))
        {
            String url = AppConfig.APP_HTTP_URL_GETCUSTOMCODE;
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("cellphone", cellphone)
                    .build()
                    .execute(
                            new MyStringCallback(LoginActivity.this, new MyStringCallback.CallBack()
                            {
                                @Override
                                public void backString(String backdata)
                                {
                                    try
                                    {
                                        JSONObject jsonObject = new JSONObject(backdata);
                                        int code = jsonObject.getInt("code");
                                        String message = jsonObject.getString("message");
                                        // Only code 200 passes the key on; any other code just
                                        // shows the message, and no handler message is sent, so
                                        // the login chain stops there.
                                        if (code == 200)
                                        {
                                            String customKey = jsonObject.getString("singleResult");
                                            Message msg = Message.obtain();
                                            msg.what = GET_CUSTOM_KEY;
                                            msg.obj = customKey;
                                            LoginActivity.this.handler.sendMessage(msg);
                                        } else
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        // An unparsable reply sends GET_CUSTOM_KEY with a null
                                        // obj, which the handler reports as a network error.
                                        LoginActivity.this.handler.sendEmptyMessage(GET_CUSTOM_KEY);
                                    }
                                }
                            }));
        } else
            Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the result of JPushInterface.setAliasAndTags for the alias queued after login.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback()
    {

        @Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
            // Only result code 6002 is acted on; every other code, success included, is ignored.
            switch (code)
            {
                case 6002:
                    if (NetUtil.checkNet(getApplicationContext()))
                    {
                        // 设置别名失败，一分钟后重试
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else
                        Toast.makeText(LoginActivity.this, "当前网络不可用，请连接网络", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 处理登录先关事务
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case GET_DAILY_DATA_SUCCESS:
                    List<JourneyDailyModel> listData = (List<JourneyDailyModel>) msg.obj;
                    // A successful daily-journey query leads straight to its upload.
                    excuteUploadHisotoryJourney(listData);
                    break;
                case MSG_SET_ALIAS:
                    String alias = (String) msg.obj;
                    // JPush is initialised before each alias attempt, retries included; tags are
                    // passed as null.
                    JPushInterface.init(getApplicationContext());
                    JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, mAliasCallback);
                    break;
                case GET_CUSTOM_KEY:
                    customKey = (String) msg.obj;
                    // A null obj only comes from the parse-failure path in getCustomKey.
                    if (customKey == null)
                    {
                        Toast.makeText(LoginActivity.this, "网络获取错误", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // The key is saved to preferences under "customkey" before branching, in
                        // either mode.
                        SharedPrefsUtils.setStringPreference(LoginActivity.this, "customkey", customKey);
                        // In mode 1 the key comes before the login request, which runs now; in
                        // mode 2 login has already succeeded, so only the post-login steps remain.
                        if (login_flag == 1)
                        {
                            // 账号登录
                            execute_httplogin();
                        }
                        else if (login_flag == 2)
                        {
                            // 快速登录
                            BaseApplication myAp = (BaseApplication) getApplication();
                            myAp.initUserData();
                            uploadEstimateLog();// 上传评估历史
                            finish();
                        }
                    }
                    break;
                // Failures from the journey query are dropped, and the error string in obj is not
                // used.
                case GET_DAILY_DATA_FAILED:

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 登录
     */
    public void login()
    {
        account = user_account_et.getText().toString().trim();
        password = user_pwd_et.getText().toString().trim();
        // Chooses the secret's field name and the endpoint for the current mode, and
        // execute_httplogin reads both later.
        if (login_flag==1){
            params = "pwd";
            url = AppConfig.APP_HTTP_USER_LOGIN;
        }else if (login_flag==2){
            params = "reg";
            url = AppConfig.APP_HTTP_USER_QUICKLY_LOGIN;
        }
        // Empty fields are checked account first, so at most one toast appears, with wording that
        // matches the mode.
        if (account.length() == 0)
        {
            if (login_flag == 1)
                Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            else if (login_flag == 2)
                Toast.makeText(this, "请输手机号", Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0)
        {
            if (login_flag == 1)
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            else if (login_flag == 2)
                Toast.makeText(this, "请输验证码", Toast.LENGTH_SHORT).show();
        } else
        {
            if (NetUtil.checkNet(this))
            {
                // Mode 1 must fetch the key before posting, so the request is deferred to the
                // handler; mode 2 posts immediately.
                if (login_flag == 1)
                {
                    getCustomKey(account);
                } else if (login_flag == 2)
                {
                    execute_httplogin();
                }
            } else
                NetUtil.checkNetShowDialog(this);
        }
    }

    /**
     * 开始登录
     */
    public void execute_httplogin()
    {
        // Dismissed in parseReturnJson once the login reply is parsed.
        creatProgressBar();
        if (login_flag == 1)
        {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams(params, Encrypt.signParams(password, customKey))
                    .addParams("cellphone", account)
                    .addParams("customcode", customKey)
                    .addParams("source", "3")
                    .build()
                    .execute(
                            new MyStringCallback(LoginActivity.this, new MyStringCallback.CallBack()
                            {
                                @Override
                                public void backString(String backdata)
                                {
                                    parseReturnJson(backdata, 2);
                                }
                            }));
        } else if (login_flag == 2)
        {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams(params, password)
                    .addParams("cellphone", account)
                    .addParams("source", "3")
                    .build()
                    .execute(
                            new MyStringCallback(LoginActivity.this, new MyStringCallback.CallBack()
                            {
                                @Override
                                public void backString(String backdata)
                                {
                                    parseReturnJson(backdata, 2);
                                }
                            }));
        }

    }

    /**
     * 上传未提交估价记录 记录
     */
    public void uploadEstimateLog()
    {
        // Reads every Estimate row stored through LitePal; an empty table is still posted, as an
        // empty JSON array.
        List<Estimate> EstimateList = DataSupport.findAll(Estimate.class);

        OkHttpUtils.post().url(AppConfig.APP_HTTP_URL_EVALUAHISTORY)
                .addParams("cellphone", callphoneString)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, customKey))
                .addParams("customcode", customKey)
                .addParams("data", JSON.toJSONString(EstimateList)).build()
                .execute(new MyStringCallback(LoginActivity.this, new MyStringCallback.CallBack()
                {
                    @Override
                    public void backString(String backdata)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(backdata);
                            int code = jsonObject.getInt("code");
                            if (code == 200)
                            {
                                // Local rows are deleted only on code 200, so a failed or
                                // unparsable reply keeps them for a later upload.
                                DataSupport.deleteAll(Estimate.class);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * 上传历史行程
     */
    private void uploadJourneyHistory()
    {
        // The singleton's listener is replaced on each call, and results come back through the
        // handler messages.
        JourneyManager journeyManager = JourneyManager.getInstance();
        journeyManager.setDailyJourneyListener(new DailyJourneyListener()
        {
            @Override
            public void onGetDailyJourneySuccess(List<JourneyDailyModel> list)
            {
                Message message = Message.obtain();
                message.obj = list;
                message.what = GET_DAILY_DATA_SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onGetDailyJourneyFailed(String error)
            {
                Message message = Message.obtain();
                message.obj = error;
                message.what = GET_DAILY_DATA_FAILED;
                handler.sendMessage(message);
            }
        });
        journeyManager.getDailyJourney();
    }

    /**
     * 上传每一日的出行大数据日志
     *
     * @param listData
     */
    private void excuteUploadHisotoryJourney(List<JourneyDailyModel> listData)
    {
        // Posts the daily list as JSON with MyInfoFragment2.id as memberid and the device's
        // Android id, then hands the reply to parseJson.
        String url = AppConfig.APP_HTTP_URL_PINGJIA_UPLOAD_JOURNEY_HISTORY;
        OkHttpUtils
                .post()
                .url(url)
                .addParams("memberid", MyInfoFragment2.id + "")
                .addParams("unicphone", AndroidIdUtil.getAndroidId(this))
                .addParams("data", JSON.toJSONString(listData))
                .build()
                .execute(
                        new MyStringCallback(LoginActivity.this, new MyStringCallback.CallBack()
                        {
                            @Override
                            public void backString(String backdata)
                            {
                                parseJson(backdata);
                            }
                        }));
    }

    /**
     * Drives the SMS button's cooldown label; one instance is created for each code request.
     */
    class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Each tick locks the button and shows whole seconds left, rounded down by integer
            // division: 59 400 ms left gives 59 / "59s后可重新获取".
            get_sms_btn.setEnabled(false);
            get_sms_btn.setText(millisUntilFinished / 1000 + "s后可重新获取");
            get_sms_btn.setTextColor(getResources().getColor(R.color.gray_500));
        }

        @Override
        public void onFinish()
        {
            // At the end of the countdown the button is re-enabled and gets back its original
            // label and green colour.
            myCount.cancel();
            get_sms_btn.setEnabled(true);
            get_sms_btn.setText("获取验证码");
            get_sms_btn.setTextColor(getResources().getColor(R.color.textcolor_green));
        }
    }
}
