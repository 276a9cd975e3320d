/*
 * Payment-method screen that takes order details from the launching intent, lets the user pick
 * WeChat Pay or Alipay, and starts the chosen payment. Tapping pay disables the button and fetches
 * a fresh customKey from the server. mHandler stores that key, then uses PAY_FLAG to request
 * either WeChat prepay parameters or an Alipay order id; each reply is handled by parseReturnData.
 * The Alipay result returns through mHandler from a worker thread, and the WeChat result arrives
 * as a broadcast caught by MyBroadCastReceiver. On success, both paths add credit to
 * MyInfoFragment2.blance, re-enable the button and send the red-packet use and share requests; a
 * share id opens a dialog that closes screens according to from.
 */
package com.renrivia.guguche.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.PayTask;
import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.AppManager;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.NetUtil;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.utils.alipay.PayResult;
import com.renrivia.guguche.utils.alipay.SignUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUnitActivty extends BaseActivity implements View.OnClickListener{

    /**
     * The what value for customKey messages in mHandler, passed from pay() into getCustomKey; it
     * must differ from SDK_PAY_FLAG because both are cases of the same switch.
     */
    private static final int RECHARGE_FLAG = 0;
    private LinearLayout wechat_pay_ll;
    private CheckBox wetchat_pay_cb;
    private String body;//描述
    private String subject;//标题
    /**
     * Shown as "￥" plus Double.toString and sent as the WeChat price and Alipay total_fee, so 9.9
     * becomes "9.9" and 10 becomes "10.0".
     */
    private Double realPrice = 0.0;//金额
    /**
     * Parsed with Integer.parseInt on every successful payment and added to the balance, so it
     * must be integer text such as "50", not "50.0".
     */
    private String credit = "";//要充进的金额
    private Button pay_btn;
    private TextView price_tv;
    private String redPacketId;
    /**
     * Compared with equals in both share-dialog buttons, so it must be non-null by the time the
     * dialog is clicked; "IntegeralBalanceActivity" and "MyInfoFragment2" choose which extra
     * screens close.
     */
    private String from;//标识从哪个页面过来的
    private int productId;//商品id
    private LinearLayout alipay_ll;
    private CheckBox alipay_cb;

    // 商户PID
    public static  String PARTNER = "";
    // 商户收款账号
    public static  String SELLER = "";
    // 商户私钥，pkcs8格式
    public static  String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_PUBLIC = "";

    /**
     * The what value for the Alipay result message posted from the pay thread; it shares
     * mHandler's switch with RECHARGE_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private MyBroadCastReceiver myBroadCastReceiver;//微信那一边回调的广播接收者
    private String product_code = "QUICK_MSECURITY_PAY";
    String callBackUrl = "";
    /**
     * GET_ORDERID_FLAG, USE_RED_PACKET, GET_WECHAT_PAY_ORDERID and SHARE_REDPACKET only select a
     * branch in parseReturnData and never go through mHandler.
     */
    private int GET_ORDERID_FLAG = 1002;
    private int USE_RED_PACKET = 1005;//使用红包
    private int GET_WECHAT_PAY_ORDERID = 1007;//获取微信的订单号
    private int SHARE_REDPACKET = 1006;
    /**
     * Written by the two payment rows in onClick; the pay button and mHandler's RECHARGE_FLAG case
     * both read it to decide what to do.
     */
    private int PAY_FLAG = 0;//支付方式标识  0为未选择，1为微信支付，2为支付宝支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_unit);
        // The static keys are loaded before any order can be built, because getOrderInfo and sign
        // read them later.
        RSA_PRIVATE = getResources().getString(R.string.rsa_private);
        SELLER = getResources().getString(R.string.seller);
        PARTNER = getResources().getString(R.string.pid);
        callBackUrl = AppConfig.APP_HTTP_URL_CALLBACKURL_ALIPAY_RECHARGEACTIVITY;

        // The extras bundle is assumed non-null; a missing realPrice or productId reads as 0.0 or
        // 0, and a missing string reads as null.
        Bundle bundle = getIntent().getExtras();
        subject = bundle.getString("subject");
        body = bundle.getString("body");
        realPrice = bundle.getDouble("realPrice");
        credit = bundle.getString("credit");
        redPacketId = bundle.getString("redPacketId");
        productId = bundle.getInt("productId");
        from = bundle.getString("from");

        // This runs after the extras are read because initView prints realPrice.
        initView();
        // The receiver stays registered for the whole life of the activity, so a WeChat result is
        // caught even after the user leaves and returns.
        registerReceiver();
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        myBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        // These action strings must match, character for character, the ones the WeChat callback
        // side broadcasts, or neither outcome will reach this screen.
        filter.addAction("WECHATPAY_SUCCESScom.renrivia.testdemo");
        filter.addAction("WECHATPAY_FAILUREcom.renrivia.testdemo");
        registerReceiver(myBroadCastReceiver, filter);
    }

    private void initView() {
        initToolBar("支付方式", true);
        price_tv = (TextView) findViewById(R.id.price_tv);
        wechat_pay_ll = (LinearLayout) findViewById(R.id.wechat_pay_ll);
        wetchat_pay_cb = (CheckBox) findViewById(R.id.wetchat_pay_cb);
        alipay_ll = (LinearLayout) findViewById(R.id.alipay_ll);
        alipay_cb = (CheckBox) findViewById(R.id.alipay_cb);
        pay_btn = (Button) findViewById(R.id.pay_btn);

        // For example, realPrice 9.9 shows as "￥9.9".
        price_tv.setText("￥" + realPrice);
        wechat_pay_ll.setOnClickListener(this);
        alipay_ll.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the rows carry click listeners; each row sets PAY_FLAG and checks its own box while
        // clearing the other, which keeps the two boxes mutually exclusive.
        switch (v.getId()){
            case R.id.wechat_pay_ll:
                PAY_FLAG = 1;
                wetchat_pay_cb.setChecked(true);
                alipay_cb.setChecked(false);
                break;
            case R.id.alipay_ll:
                PAY_FLAG = 2;
                wetchat_pay_cb.setChecked(false);
                alipay_cb.setChecked(true);
                break;
            case R.id.pay_btn:
                // PAY_FLAG 0 means no row has been tapped yet, so the user gets a prompt instead
                // of a request.
                if(PAY_FLAG != 0){
                    pay();
                }else{
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void pay() {
        if (isNetConnected()) {
            // The button is disabled before any request so repeated taps cannot start parallel
            // orders; the failure paths re-enable it with flag 2.
            setBuyBackgroundALpha(1);
            getCustomKey(MyInfoFragment2.cellphone, RECHARGE_FLAG);
        } else {
            NetUtil.checkNetShowDialog(this);
        }
    }

    /**
     * 1 greys out and disables the button, 2 restores and enables it, and any other value leaves
     * it unchanged.
     */
    public void setBuyBackgroundALpha(int flag){
        if (flag == 1) {
            pay_btn.setBackgroundResource(R.drawable.round_button_gray);
            pay_btn.setEnabled(false);
        } else if (flag == 2) {
            pay_btn.setBackgroundResource(R.drawable.round_button);
            pay_btn.setEnabled(true);
        }
    }

    //获取customKey参数
    private void getCustomKey(String cellphone, final int flag){
        // On code 200, singleResult goes to mHandler with what set to flag; any other code
        // re-enables the button and shows the server message.
        String url = AppConfig.APP_HTTP_URL_GETCUSTOMCODE;
        OkHttpUtils.post().url(url).addParams("cellphone", cellphone).build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
            @Override
            public void backString(String backdata) {
                try {
                    JSONObject jsonObject = new JSONObject(backdata);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    if(code == 200){
                        String customKey = jsonObject.getString("singleResult");
                        Message msg = Message.obtain();
                        msg.obj = customKey;
                        // Routing the key through mHandler puts its handling in the same switch
                        // that processes the Alipay result.
                        msg.what = flag;
                        mHandler.sendMessage(msg);
                    }else{
                        setBuyBackgroundALpha(2);
                        Toast.makeText(PayUnitActivty.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * The pwd is signed with MyInfoFragment2.customkey, so this must run after mHandler has stored
     * the key fetched for this payment.
     */
    private void getWechatPayParams(){
        String url = AppConfig.APP_HTTP_GET_WECHATPAY_ORDERID;
        OkHttpUtils.post().url(url).addParams("cellphone", MyInfoFragment2.cellphone).addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey)).
                addParams("productid", productId + "").addParams("price", realPrice + "").addParams("source", "3").addParams("versoncode", "15").addParams("customcode", MyInfoFragment2.customkey).build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            parseReturnData(backdata, GET_WECHAT_PAY_ORDERID);
                        }
                    }
                }));
    }

    /**
     * 去支付宝我们的服务器获取订单号
     */
    private void getOrderId() {
        // Unlike the WeChat request, no price is sent here; the Alipay amount comes from realPrice
        // in getOrderInfo.
        String url = AppConfig.APP_HTTP_ALIPAYVOSAVE;
        OkHttpUtils.post().url(url).addParams("cellphone", MyInfoFragment2.cellphone).addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("productid", productId + "").addParams("source", "3").addParams("payway", "1").addParams("customcode", MyInfoFragment2.customkey).build()
                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
            @Override
            public void backString(String backdata) {
                parseReturnData(backdata, GET_ORDERID_FLAG);
            }
        }));
    }

    /**
     * 处理返回的字符串数据
     */
    private void parseReturnData(String backdata, int flag) {
        // code and message are read before branching, so a reply missing either one throws
        // JSONException and none of the branches runs.
        try {
            JSONObject jsonObject = new JSONObject(backdata);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (flag == GET_ORDERID_FLAG) {
                if (code == 200) {
                    String orderId = jsonObject.getString("singleResult");
                    alipay(orderId);
                } else {
                    setBuyBackgroundALpha(2);
                    Toast.makeText(PayUnitActivty.this, message, Toast.LENGTH_SHORT).show();
                }
            }else if(flag == GET_WECHAT_PAY_ORDERID){
                if (code == 200) {
                    // The request fields come from the singleResult object; when sendReq starts
                    // the payment, the button stays disabled until a broadcast reports the
                    // outcome.
                    IWXAPI api = WXAPIFactory.createWXAPI(PayUnitActivty.this, null);
                    api.registerApp("WECHAT_APP_ID");
                    JSONObject jsonObject1 = jsonObject.getJSONObject("singleResult");
                    PayReq request = new PayReq();
                    request.appId = jsonObject1.getString("appid");
                    request.partnerId = jsonObject1.getString("partnerid");
                    request.prepayId = jsonObject1.getString("prepayid");
                    request.packageValue = jsonObject1.getString("pack");
                    request.nonceStr = jsonObject1.getString("noncestr");
                    request.timeStamp = jsonObject1.getString("timestamp");
                    request.sign = jsonObject1.getString("sign");
                    if (!api.sendReq(request)) {//微信未能发起支付
                        setBuyBackgroundALpha(2);
                        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setBuyBackgroundALpha(2);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } else if(flag == USE_RED_PACKET) {
                if (code != 200) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }else if(flag == SHARE_REDPACKET){
                // showDialog returns early on a null or empty id, leaving this screen open.
                if (code == 200) {
                    showDialog(jsonObject.getString("singleResult"));
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created at field initialisation on the main thread, so messages posted from the Alipay
     * worker thread are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECHARGE_FLAG:
                    String customKey = (String) msg.obj;
                    if(customKey != null){
                        // The key is stored both in preferences and in MyInfoFragment2.customkey,
                        // and the request methods read it from the static field.
                        SharedPrefsUtils.setStringPreference(PayUnitActivty.this, "customkey", customKey);
                        MyInfoFragment2.customkey = customKey;
                        if(PAY_FLAG == 1){
                            getWechatPayParams();//微信支付
                        }else if(PAY_FLAG == 2){
                            getOrderId();//支付宝支付
                        }
                    }else{
                        // A null key re-enables the button so the user can try again.
                        setBuyBackgroundALpha(2);
                        Toast.makeText(PayUnitActivty.this, "网络获取错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // For example, blance "100" and credit "50" give "150"; if either is not
                        // integer text, parseInt throws NumberFormatException.
                        MyInfoFragment2.blance = Integer.toString(Integer.parseInt(MyInfoFragment2.blance) + Integer.parseInt(credit));
                        setBuyBackgroundALpha(2);
                        // The two requests are independent, and parseReturnData handles each reply
                        // separately.
                        excuteUsingRedpacket();//使用红包
                        getSharePacketId();//分享红包
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Status 8000 only shows a toast, so the button stays disabled while
                            // the result is pending.
                            Toast.makeText(PayUnitActivty.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            setBuyBackgroundALpha(2);
                            Toast.makeText(PayUnitActivty.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * 支付宝支付业务
     */
    private void alipay(String orderId) {
        // The order string is RSA-signed, only the signature is URL-encoded (a '+' becomes %2B and
        // a '/' becomes %2F), and then sign and sign_type are appended.
        String orderInfo = getOrderInfo(orderId);
        String sign = sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        // PayTask.pay blocks until the payment ends, so it runs on a new thread and returns its
        // result to mHandler as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayUnitActivty.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(String orderId) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额(元)
        orderInfo += "&total_fee=" + "\"" + realPrice + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + callBackUrl + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间，30分钟
        orderInfo += "&it_b_pay=\"30m\"";
        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // This string is exactly what sign() signs and what starts payInfo, so any change to field
        // order or quoting changes the signature.
        return orderInfo;
    }

    /**
     * get the sign type we use.
     */
    private String getSignType() {
        // This comes after sign in payInfo and is not part of the signed orderInfo.
        String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
        return getSignType;
    }

    /**
     * sign the order info. 对订单信息进行签名
     */
    private String sign(String content) {
        // RSA_PRIVATE must already be loaded by onCreate when this runs.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where registration never happened.
        super.onDestroy();
        if(myBroadCastReceiver != null){
            unregisterReceiver(myBroadCastReceiver);
        }

    }

    /**
     * As an inner class, it can update the balance from credit and re-enable the button; its
     * success branch mirrors Alipay status 9000.
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {//负责广播接收
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("WECHATPAY_SUCCESScom.renrivia.testdemo")){//充值成功
                MyInfoFragment2.blance = Integer.toString(Integer.parseInt(MyInfoFragment2.blance) + Integer.parseInt(credit));
                setBuyBackgroundALpha(2);
                excuteUsingRedpacket();//使用红包
                getSharePacketId();//分享红包
            }else if(action.equals("WECHATPAY_FAILUREcom.renrivia.testdemo")){//充值失败
                // A failure only re-enables the button, with no message.
                setBuyBackgroundALpha(2);
            }
        }
    }

    //红包请求
    private void excuteUsingRedpacket() {
        // Sends the redPacketId from the extras along with the signed password built from the
        // current customkey.
        String url = AppConfig.APP_HTTP_USEREDPACKET;
        OkHttpUtils.post().url(url).addParams("id", redPacketId).addParams("cellphone", MyInfoFragment2.cellphone).addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey)).addParams("customcode", MyInfoFragment2.customkey).
                build().
                execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            parseReturnData(backdata, USE_RED_PACKET);
                        }

                    }
                }));
    }

    //获取分享红包
    private void getSharePacketId() {
        // On code 200, the reply's singleResult becomes the share id passed to showDialog.
        String url = AppConfig.APP_HTTP_RPACKESHARE;
        OkHttpUtils.post().url(url).addParams("cellphone", MyInfoFragment2.cellphone).addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey)).addParams("customcode", MyInfoFragment2.customkey).
                build().
                execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                    @Override
                    public void backString(String backdata) {
                        if (backdata != null) {
                            parseReturnData(backdata, SHARE_REDPACKET);
                        }

                    }
                }));
    }

    /**
     * 弹出对话框
     */
    private void showDialog(String id) {
        if(id == null ||id.length() <= 0){
            return;
        }

        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share_redpacket, null);
        Button share_btn = (Button) view.findViewById(R.id.share_btn);
        TextView nort_share_tv = (TextView) view.findViewById(R.id.nort_share_tv);

        // The dialog can be cancelled with back, which dismisses it without running either
        // button's navigation.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.show();


        //分享红包按钮的点击事件
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, id "42" gives the share URL APP_HTTP_SHAREREDPACKET +
                // "?shareId=42".
                showShare(AppConfig.APP_HTTP_SHAREREDPACKET + "?shareId=" + id);
                dialog.dismiss();
                // Sharing closes RechargeActivity for both known origins and also
                // IntegeralBalanceActivity for the first; this screen finishes whatever from
                // holds.
                if(from.equals("IntegeralBalanceActivity")){
                    AppManager.getAppManager().finishActivity(RechargeActivity.class);
                    AppManager.getAppManager().finishActivity(IntegeralBalanceActivity.class);
                }else if(from.equals("MyInfoFragment2")){
                    AppManager.getAppManager().finishActivity(RechargeActivity.class);
                }
                finish();
            }
        });

        //暂不分享按钮的点击事件
        nort_share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining finishes this screen and RechargeActivity for both known origins, and
                // from MyInfoFragment2 it also opens IntegeralBalanceActivity; any other from
                // value only dismisses the dialog.
                if(from.equals("IntegeralBalanceActivity")){
                    finish();
                    AppManager.getAppManager().finishActivity(RechargeActivity.class);
                }else if(from.equals("MyInfoFragment2")){
                    finish();
                    AppManager.getAppManager().finishActivity(RechargeActivity.class);
                    Intent intent = new Intent(PayUnitActivty.this, IntegeralBalanceActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    private void showShare(String url) {
        // ShareSDK is initialised before OnekeyShare is built; the same url serves as the title
        // link, the shared link and the site link.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
        oks.setTitle("我有估估车红包，查维保狠划算！来，分你一个");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("送你一个红包，快领取，查维保就用它，首次免费哦！");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setImageUrl(AppConfig.APP_HTTP_URL_REDPACKET_ICON);
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("估估车");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(this);
    }

}
