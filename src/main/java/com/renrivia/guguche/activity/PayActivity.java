/*
 * Shows the vehicle details passed in the launch extras, loads the purchasable packages from the
 * server, and lets the user buy either one VIN report or a package paid through the Alipay SDK. A
 * report purchase goes straight to buyReport. A package purchase is a chain: getCustomKey, then
 * `handler` (RECHARGE_FLAG) stores the key, then getOrderId, then parseReturnData(flag 1), then
 * pay on a worker thread, then mHandler. The package list arrives through initData, then
 * parseReturnData(flag 2), which fills listData, then `handler` (UPDATE_COMBO_LIST).
 * setBuyBackgroundALpha disables the buy button while a request runs and enables it again on
 * completion.
 */
package com.renrivia.guguche.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.ComboListAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.SharedPrefsUtils;
import com.renrivia.guguche.utils.alipay.PayResult;
import com.renrivia.guguche.utils.alipay.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the adapter in initView, so a tap on a package row calls back onItemClick with
 * that row's position.
 */
public class PayActivity extends BaseActivity implements ComboListAdapter.OnItemClickListener{

	/**
	 * What-codes for `handler`; getCustomKey is called with RECHARGE_FLAG and forwards it
	 * unchanged as the message code.
	 */
	private final int UPDATE_COMBO_LIST = 1;
	private final int RECHARGE_FLAG = 0;
	private String cellphone;
	private String pwd;
	private RecyclerView combo_list_recyclerview;
	private ComboListAdapter adapter;
	/**
	 * One map per package row, keyed as parseReturnData fills it; the adapter is given this same
	 * list, so rows are added here and then announced with notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<>();
	private String factoryname;
	private String brandname;
	private String gearnumber;
	private String geartype;
	private String output;
	private String modelid;
	private String vin;
	/**
	 * Chooses the extra input in initView and buy: 0 means none, 1 means engine number, 2 means
	 * licence plate.
	 */
	private int extradata;
	private EditText brand_car_et, gearbox_et, output_volume_et, idcard_car_et;
	private TextView vin_tv;
	private LinearLayout idcard_car_rl, integral_mark_rl;
	private TextView idcard_car_tv;
	private String relationshipId = "";
	/**
	 * Stays 0 until a row is tapped; buy treats 0 as "no package chosen" on the package path.
	 */
	private int productId;
	private String product_code="QUICK_MSECURITY_PAY";
	private String body,subject;
	String callBackUrl = "";
	/**
	 * Sent as total_fee by getOrderInfo; onItemClick replaces it with the chosen row's cash value.
	 */
	private double price = 28;
	private Button buy;
	/**
	 * 201 hides the package list and mark row; 202 sends buy down the package-payment path; any
	 * other value takes the report path.
	 */
	private int integral_flag;
	/**
	 * buy overwrites this with the trimmed input before every buyReport call, and buyReport picks
	 * its request shape by whether it is empty.
	 */
	private String idcard_card = " ";
	/**
	 * Filled from string resources in onCreate and read by getOrderInfo and sign, so they must be
	 * set before pay runs.
	 */
	public static String PARTNER = "";
	public static String SELLER = "";
	public static String RSA_PRIVATE = "";
	public final static String RSA_PUBLIC = "";
	/**
	 * Message code for mHandler only; it has the same value as UPDATE_COMBO_LIST but goes to a
	 * different handler, so the two never meet.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Credit of the selected row; on a successful payment it is added to the shown balance as an
	 * integer.
	 */
	private String credit="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Bundle.getInt returns 0 for a missing key, so a missing extradata hides the extra input
		// and a missing integral_flag counts as neither 201 nor 202.
		Bundle bundle = this.getIntent().getExtras();
		vin = (String) bundle.getString("vin");
		factoryname = (String) bundle.getString("factoryname");
		brandname = (String) bundle.getString("brandname");
		gearnumber = (String) bundle.getString("gearnumber");
		geartype = (String) bundle.getString("geartype");
		output = (String) bundle.getString("output");
		extradata = (int) bundle.getInt("extradata");
		integral_flag = (int) bundle.getInt("integral_flag");
		modelid = (String) bundle.getString("modelid");
		relationshipId = (String) bundle.getString("relationshipId");
		// Assigned on every create, overwriting the static values before any payment can start.
		SELLER = getResources().getString(R.string.seller);
		PARTNER = getResources().getString(R.string.pid);
		RSA_PRIVATE = getResources().getString(R.string.rsa_private);
		callBackUrl = AppConfig.APP_HTTP_URL_CALLBACKURL_ALIPAY_PAYACTIVITY;
		// initView reads extradata, integral_flag and the vehicle strings, so it must follow the
		// extras reads; initData needs the adapter it creates.
		initView();
		initData();
	}

	private void initData() {
		// With no connection no request is made here and the package list stays empty.
		if(isNetConnected()){
			String url = AppConfig.APP_HTTP_URL_PAYLIST;
			OkHttpUtils.post()
					.url(url)
					.addParams("dealerid","1")
					.build()
					.execute(new MyStringCallback(this, new MyStringCallback.CallBack(){

						@Override
						public void backString(String backdata) {
							// Flag 2 selects the package-list branch of parseReturnData.
							parseReturnData(backdata, 2);
						}
					}));
		}

	}

	private void initView() {
		initToolBar("支付", true);
		vin_tv = (TextView) findViewById(R.id.vin_tv);
		brand_car_et = (EditText) findViewById(R.id.brand_car_et);
		gearbox_et = (EditText) findViewById(R.id.gearbox_et);
		output_volume_et = (EditText) findViewById(R.id.output_volume_et);
		idcard_car_rl = (LinearLayout) findViewById(R.id.idcard_car_rl);
		combo_list_recyclerview = (RecyclerView) findViewById(R.id.combo_list_recyclerview);
		// Vertical scrolling is switched off for the list's own layout manager.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this){

			@Override
			public boolean canScrollVertically() {
				return false;
			}

		};
		combo_list_recyclerview.setLayoutManager(linearLayoutManager);
		combo_list_recyclerview.setItemAnimator(new DefaultItemAnimator());
		combo_list_recyclerview.setHasFixedSize(true);
		// adapter is still null on a fresh create; the same guard appears in `handler`.
		if(adapter == null){
			adapter = new ComboListAdapter(this, listData, "PayActivity");
		}
		combo_list_recyclerview.setAdapter(adapter);
		adapter.setOnItemClickLitener(this);
		idcard_car_et = (EditText) findViewById(R.id.idcard_car_et);
		idcard_car_tv = (TextView) findViewById(R.id.idcard_car_tv);
		integral_mark_rl = (LinearLayout) findViewById(R.id.integral_mark_rl);
		buy = (Button) findViewById(R.id.buy);
		// Any extradata value other than 0, 1 or 2 leaves the extra-input row as the layout
		// declares it.
		if(extradata == 0){
			idcard_car_rl.setVisibility(View.GONE);
		}else if(extradata == 1){
			idcard_car_rl.setVisibility(View.VISIBLE);
			idcard_car_tv.setText("您所购买的"+brandname+"的报告，需另外输入一下数据");
			idcard_car_et.setHint("请输入发动机号");
		}else if(extradata == 2){
			idcard_car_rl.setVisibility(View.VISIBLE);
			idcard_car_tv.setText("您所购买的"+brandname+"的报告，需另外输入一下数据");
			idcard_car_et.setHint("请输入牌照");
		}
		if(integral_flag == 201){
			combo_list_recyclerview.setVisibility(View.GONE);
			integral_mark_rl.setVisibility(View.GONE);
		}else{
			combo_list_recyclerview.setVisibility(View.VISIBLE);
			integral_mark_rl.setVisibility(View.VISIBLE);
		}
		vin_tv.setText(vin);
		// Builds the display strings by concatenation, e.g. gearnumber "6" and geartype "AT" give
		// "6档AT", and output "2.0" gives "2.0升".
		brand_car_et.setText(factoryname+brandname);
		gearbox_et.setText(gearnumber+"档"+geartype);
		output_volume_et.setText(output+"升");
	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity; network callbacks post here to reach the UI.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The key is written to preferences and to the static MyInfoFragment2.customkey
				// before getOrderId, because getOrderId signs the password with that static field.
				case RECHARGE_FLAG:
					String customKey = (String) msg.obj;
					if(customKey == null){
						Toast.makeText(PayActivity.this, "网络获取错误", Toast.LENGTH_SHORT).show();
					}else{
						SharedPrefsUtils.setStringPreference(PayActivity.this, "customkey", customKey);
						MyInfoFragment2.customkey = customKey;
						getOrderId();
					}
					break;
				// The list was already appended to in parseReturnData; this only refreshes the
				// view.
				case UPDATE_COMBO_LIST:
					if(adapter == null){
						adapter = new ComboListAdapter(PayActivity.this, listData, "PayActivity");
						combo_list_recyclerview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					break;
			}
		};
	};
	@Override
	public void onItemClick(View view, int position) {
		// Copies the tapped row into the fields that getOrderInfo and mHandler read. For example,
		// cash "28.00" parses to 28.0 for total_fee.
		Map<String, Object> map = listData.get(position);
		productId = (int) map.get("productid");
		body = (String) map.get("body");
		price = Double.parseDouble((String)map.get("cash"));
		subject = (String) map.get("subject");
		credit = (String) map.get("credit");
		// Checks the tapped row's box and clears every other one, so at most one package looks
		// selected.
		for(int i = 0;i<listData.size();i++){
			if(i == position){
				CheckBox cb = (CheckBox) combo_list_recyclerview.getChildAt(position).findViewById(R.id.checkbox);
				cb.setChecked(true);
			}else{
				CheckBox cb = (CheckBox) combo_list_recyclerview.getChildAt(i).findViewById(R.id.checkbox);
				cb.setChecked(false);
			}
		}
	}
	public void buy(View v){
		// Credentials come from shared preferences; buyReport and getOrderId send them with the
		// password signed by the custom key.
		cellphone = SharedPrefsUtils.getStringPreference(this, "cellphone");
		pwd = SharedPrefsUtils.getStringPreference(this, "pwd");
		SharedPrefsUtils.getIntegerPreference(this, "id", -1);
		// The package path needs a selected product before it fetches a custom key; the report
		// path demands the extra input only when extradata is 1 or 2.
		if(integral_flag == 202){
			if (productId != 0) {
				if(isNetConnected()){
					getCustomKey(cellphone, RECHARGE_FLAG);
				}
			}else{
				Toast.makeText(PayActivity.this, "请选择要购买的套餐", Toast.LENGTH_SHORT).show();
			}
		}else{
			// Trimming makes whitespace-only input count as empty, so it hits the prompt toast.
			idcard_card = idcard_car_et.getText().toString().trim();
			if(extradata == 1){
				if(idcard_card.length() == 0){
					Toast.makeText(PayActivity.this, "请输入发动机号", Toast.LENGTH_SHORT).show();
				}else{
					buyReport(cellphone, pwd);
				}
			}else if(extradata == 2){
				if(idcard_card.length() == 0){
					Toast.makeText(PayActivity.this, "请输入牌照", Toast.LENGTH_SHORT).show();
				}else{
					buyReport(cellphone, pwd);
				}
			}else{
				buyReport(cellphone, pwd);
			}
		}
		
		

	}
	/**
	 * Creates the server order; runs after `handler` has stored the custom key, and its response
	 * goes to parseReturnData flag 1, whose singleResult becomes the order id passed to pay.
	 */
	public void getOrderId(){
		String url = AppConfig.APP_HTTP_ALIPAYVOSAVE;
		OkHttpUtils.post()
		.url(url)
		.addParams("cellphone", cellphone)
		.addParams("pwd", Encrypt.signParams(pwd, MyInfoFragment2.customkey))
		.addParams("productid", ""+productId)
		.addParams("source", "3")
		.addParams("payway", "1")
		.addParams("vehiclekey", modelid)
		.addParams("vin", vin)
		.addParams("relationshipId", relationshipId)
		.addParams("customcode",MyInfoFragment2.customkey)
		.build()
		.execute(new MyStringCallback(this, new MyStringCallback.CallBack(){

			@Override
			public void backString(String backdata) {
				parseReturnData(backdata, 1);
			}
		}));
	}
	/**
	 * Disables the button, then posts the report purchase. The two branches differ only in the
	 * licensenumber parameter, which is sent for either extra input when it is non-empty. Nothing
	 * happens while offline.
	 */
	public void buyReport(String cellphone, String pwd){
		if(isNetConnected()){
			setBuyBackgroundALpha(1);
			String url = AppConfig.APP_HTTP_BUYVINREPORT;
			if(idcard_card.isEmpty()){
				OkHttpUtils.post()
				   .url(url)
				   .addParams("cellphone", cellphone)
				   .addParams("pwd", Encrypt.signParams(pwd, MyInfoFragment2.customkey))
				   .addParams("vin", vin) 
				   .addParams("vehiclekey", modelid)
				   .addParams("relationshipId", relationshipId)
				   .addParams("customcode",MyInfoFragment2.customkey)
				   .addParams("source1", "3")
				   .build()
				   .execute(new MyStringCallback(this,new MyStringCallback.CallBack() {
					
					@Override
					public void backString(String backdata) {
						try {
							JSONObject jsonObject = new JSONObject(backdata);
							int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							// The button is re-enabled before the code check, so it is usable
							// again after both success and server failure.
							setBuyBackgroundALpha(2);
							if(code == 200){
								showAlerDialog();
							}else{
								Toast.makeText(PayActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
			}else{
				OkHttpUtils.post()
				   .url(url)
				   .addParams("cellphone", cellphone)
				   .addParams("pwd", Encrypt.signParams(pwd, MyInfoFragment2.customkey))
				   .addParams("vin", vin) 
				   .addParams("vehiclekey", modelid)
				   .addParams("licensenumber", idcard_card)
				   .addParams("relationshipId", relationshipId)
				   .addParams("customcode",MyInfoFragment2.customkey)
				   .addParams("source1", "3")
				   .build()
				   .execute(new MyStringCallback(this,new MyStringCallback.CallBack() {
					
					@Override
					public void backString(String backdata) {
						try {
							JSONObject jsonObject = new JSONObject(backdata);
							int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							setBuyBackgroundALpha(2);
							if(code == 200){
								showAlerDialog();
							}else{
								Toast.makeText(PayActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
			}
		}
	}
	/**
	 * Only a code-200 reply posts a message; for any other code the callback does nothing further.
	 * The flag is passed through as msg.what so `handler` decides the next step.
	 */
	private void getCustomKey(String cellphone, int flag){
		setBuyBackgroundALpha(1);
		String url = AppConfig.APP_HTTP_URL_GETCUSTOMCODE;
		OkHttpUtils.post()
		.url(url)
		.addParams("cellphone", cellphone)
		.build()
		.execute(new MyStringCallback(this, new MyStringCallback.CallBack(){
			@Override
			public void backString(String backdata) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(backdata);
					int code = jsonObject.getInt("code");
					jsonObject.getString("message");
					if(code == 200){
						/**校验成功后会返回custom_code，
						 * 用于对用户的密码进行签名。
						 */
						String customKey = jsonObject.getString("singleResult");
						// Message.obtain takes a message from the shared pool instead of
						// allocating a new one.
						Message msg = Message.obtain();
						msg.obj =customKey;
						msg.what = flag;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}));
	}

	/**
	 * Flag 1 handles order creation and flag 2 the package list. Rows are appended without
	 * clearing listData, so each call adds to what is already there.
	 */
	private void parseReturnData(String response, int flag){

		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.getInt("code");
			JSONArray jsonArray;
			if(flag == 1){
				if(code == 200){
					String orderId = jsonObject.getString("singleResult");
					pay(orderId);
				}else{
					setBuyBackgroundALpha(2);
					Toast.makeText(PayActivity.this, "订单生成失败",Toast.LENGTH_SHORT).show();
				}
			}else if(flag == 2){
				if(code == 200){
					jsonArray = jsonObject.getJSONArray("data");
					HashMap<String, Object> map;
					// getString and getInt throw JSONException when a key is absent; that ends the
					// loop, keeps the rows already added, and skips the refresh message.
					for(int i=0;i<jsonArray.length();i++){
						map = new HashMap<String, Object>();
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						map.put("body", jsonObject1.getString("body"));
						map.put("cash", jsonObject1.getString("cash"));
						map.put("credit", jsonObject1.getString("credit"));
						map.put("dealerid", jsonObject1.getInt("dealerid"));
						map.put("id", jsonObject1.getInt("id"));
						map.put("productid", jsonObject1.getInt("productid"));
						map.put("subject", jsonObject1.getString("subject"));
						map.put("totalFee", jsonObject1.getString("totalFee"));
						map.put("usableNum", jsonObject1.getInt("usableNum"));
						map.put("beginTime", jsonObject1.getString("beginTime"));
						map.put("failureTime", jsonObject1.getString("failureTime"));
						map.put("remainDays", jsonObject1.getString("remainDays"));
						map.put("remainDaysDesc", jsonObject1.getString("remainDaysDesc"));
						listData.add(map);
					}
					// The refresh goes through `handler` so the adapter is touched on its looper
					// thread.
					handler.sendEmptyMessage(UPDATE_COMBO_LIST);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * The dialog cannot be cancelled, so the user must pick a button. Both buttons finish this
	 * activity; the negative one first opens MyReportActivityNew.
	 */
	private void showAlerDialog(){
		new AlertDialog.Builder(PayActivity.this)
		.setTitle("提示")
		.setMessage("购买成功，正在生成，前往报告列表可查看")
		.setCancelable(false)
		.setPositiveButton("继续购买", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击 按钮后的动作
				PayActivity.this.finish();
			}
		}).setNegativeButton("报告列表", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(PayActivity.this, MyReportActivityNew.class);
				startActivity(intent);
				PayActivity.this.finish();
			}
		}).show();
	}
	/**
	 * Signs the exact orderInfo string, URL-encodes only the signature, then appends sign and
	 * sign_type, giving orderInfo + &sign="…"&sign_type="RSA". UTF-8 is a charset every Java
	 * platform must support, so the encoding call succeeds.
	 */
	private void pay(String orderId) {
	
		String orderInfo = getOrderInfo(orderId);
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		// PayTask.pay blocks until the payment ends, so it runs on its own thread and the result
		// string is handed back to mHandler on the main looper.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * 1 greys out and disables the buy button, 2 restores it; any other value does nothing.
	 */
	public void setBuyBackgroundALpha(int flag){
		if(flag == 1){
			buy.setBackgroundResource(R.drawable.round_button_gray);
			buy.setEnabled(false);
		}else if(flag == 2){
			buy.setBackgroundResource(R.drawable.round_button);
			buy.setEnabled(true);
		}
	}
	/**
	 * Parses the SDK result string and branches on its status. Success adds credit to the static
	 * MyInfoFragment2.blance; both must be integer strings, e.g. "100" and "20" give "120".
	 * Pending status "8000" shows a toast and leaves the button disabled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					MyInfoFragment2.blance = Integer.toString(Integer.parseInt(MyInfoFragment2.blance)+Integer.parseInt(credit));
					setBuyBackgroundALpha(2);
					showAlerDialog();
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中",Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						setBuyBackgroundALpha(2);
						Toast.makeText(PayActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};
	/**
	 * Builds key="value" pairs in a fixed order; the signature covers this exact text, so any
	 * change to it must happen before sign is called. price prints through Double.toString, e.g.
	 * 28 gives "28.0" and 0.01 gives "0.01".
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

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + callBackUrl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Signs with the private key read from resources in onCreate.
		return SignUtils.sign(content, RSA_PRIVATE);
	}
	/**
	 * Appended after the signature, outside the signed content.
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
