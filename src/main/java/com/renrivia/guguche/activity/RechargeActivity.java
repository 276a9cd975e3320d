/*
 * Shows the recharge screen, where the user picks a package from a list and sees the full price,
 * the red-packet deduction and the amount to pay before going on to PayUnitActivty. On creation it
 * builds the views, asks for the package list, and gets red-packet data either from the launching
 * intent (when "from" is "RedPacketFragment") or from a request for usable packets. Network
 * callbacks feed parseReturnData, which fills fields and then posts a message to the handler to
 * refresh the views. The selected-package fields and the red-packet fields are shared by
 * onItemClick, onActivityResult and the handler. realPrice is reduced by the packet money only
 * when the price reaches the packet's quota. Tapping the red-packet row opens
 * RedPacketUsAbleActivity for a result so the user can swap packets.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.ComboListAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */

public class RechargeActivity extends BaseActivity implements View.OnClickListener ,ComboListAdapter.OnItemClickListener{

    private TextView all_money_tv, out_of_pocket_tv,red_packet_tv;
    private LinearLayout recharge_rl , red_packet_ll;
    private RecyclerView combo_list_recyclerview;
    private ComboListAdapter adapter;
    /**
     * Copied from the selected package's map and passed on as extras to the payment screen.
     */
    private String body,subject,credit;
    /**
     * Cash of the selected package. It stays 0.0 until a package is picked, so the handler and
     * RedPacketUsAbleActivity see 0.0 before any selection.
     */
    private Double price = 0.0;
    /**
     * Amount to pay after any deduction. For example, price 100.0 with money "10" and quota "50"
     * gives 90.0, while price 30.0 with the same packet gives 30.0.
     */
    private Double realPrice =0.0;
    /**
     * The value 0 is treated as "nothing selected" by onClick and by the handler's red-packet
     * branch.
     */
    private int productId;//当前选中的套餐id
    /**
     * The two flags tell parseReturnData which response it is parsing, and REQUEST_CODE_RED_PACKET
     * is matched in onActivityResult.
     */
    private int  GET_COMBO_LIST_FLAG = 1001;//获取套餐列表的请求ID
    private int  REQUEST_CODE_RED_PACKET = 1003;// 使用可用红包的请求码
    private  int  GET_REDPACKET_FLAG = 1004;// 获取可用红包的请求标志
    private final int  UPDATE_COMBO_LIST = 1;//刷新套餐列表
    private final  int  UPDATE_REDPACKET_VIEW = 2;//更改使用可用红包的布局
    /**
     * The same list object is handed to the adapter, so entries appended in parseReturnData appear
     * after the handler calls notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<>();//数据
    /**
     * Read from the launch extras and forwarded unchanged to the payment screen.
     */
    private String from;
    /**
     * An empty redPacketMoney means no packet is held, and every deduction check tests its length
     * first.
     */
    private String redPacketId = "";//红包的id
    private String redPacketMoney = "";//红包余额
    private String shareId = "";//红包的shareId
    private String quota = "";//红包的quota ，用于判断红包是否可以抵扣现金
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // initView runs first so that the adapter and text views exist before either request's
        // callback reaches the handler.
        initView();
        initData();
        initRedpacketData();
    }

    //初始化红包的信息
    private void initRedpacketData() {
        Bundle bundle =  getIntent().getExtras();
        // from must be present in the extras, because equals is called on it directly.
        from =  bundle.getString("from");
        if (from.equals("RedPacketFragment"))
        {
            redPacketId = bundle.getString("id");
            redPacketMoney = bundle.getString("money");
            shareId =  bundle.getString("shareId");
            quota =  bundle.getString("quota");
            // At this point productId is still 0, so the handler only shows the packet money and
            // does not compute realPrice.
            handler.sendEmptyMessage(UPDATE_REDPACKET_VIEW);

        }else {

            // Status "1" asks only for usable packets, and parseReturnData keeps just the first
            // one returned.
            String url = AppConfig.APP_HTTP_RPACKELIST;
            OkHttpUtils.post().url(url).addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .addParams("status", "1").//获取可用状态的红包
                            build().execute(new MyStringCallback(RechargeActivity.this, new MyStringCallback.CallBack() {
                @Override
                public void backString(String backdata) {
                    // A null response is dropped, leaving the red-packet fields empty.
                    if (backdata != null)
                        parseReturnData(backdata, GET_REDPACKET_FLAG);
                }
            }));


        }
    }

    //初始化数据
    private void initData() {
        // Without a network connection no request is sent and the list stays empty.
        if (isNetConnected()) {
            String url = AppConfig.APP_HTTP_URL_PAYLIST;
            OkHttpUtils.post().url(url).addParams("dealerid", "1").
                    build().execute(new MyStringCallback(RechargeActivity.this, new MyStringCallback.CallBack() {
                @Override
                public void backString(String result) {
                   parseReturnData(result,GET_COMBO_LIST_FLAG);
                }
            }));
        }
    }

    private void initView() {
        initToolBar("充值", true);
        combo_list_recyclerview = (RecyclerView) findViewById(R.id.combo_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        combo_list_recyclerview.setLayoutManager(linearLayoutManager);
        combo_list_recyclerview.setItemAnimator(new DefaultItemAnimator());
        combo_list_recyclerview.setHasFixedSize(true);
        if (adapter == null) {
            // After this the adapter is never null, so the handler's UPDATE_COMBO_LIST branch only
            // calls notifyDataSetChanged.
            adapter = new ComboListAdapter(RechargeActivity.this,listData,"RechargeActivity");
        }
        combo_list_recyclerview.setAdapter(adapter);
        adapter.setOnItemClickLitener(this);
        all_money_tv = (TextView) findViewById(R.id.all_money_tv);
        recharge_rl = (LinearLayout) findViewById(R.id.recharge_rl);
        out_of_pocket_tv = (TextView) findViewById(R.id.out_of_pocket_tv);
        red_packet_ll = (LinearLayout) findViewById(R.id.red_packet_ll);
        red_packet_tv = (TextView) findViewById(R.id.red_packet_tv);
        recharge_rl.setOnClickListener(this);
        red_packet_ll.setOnClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The map entries come from parseReturnData: productid is an Integer, while cash, body,
        // subject and credit are Strings, and cash is parsed to a double here.
        Map<String,Object> map = listData.get(position);
        productId = (int) map.get("productid");//获取当前选中的productid
        body = (String) map.get("body");
        price = Double.parseDouble( (String )map.get("cash"));
        subject = (String) map.get("subject");
        credit = (String) map.get("credit");
        //遍历所有的item，只给当前选中的item的进行选中，即点击哪个就选中哪个
        for ( int i = 0 ; i < listData.size() ; i ++)
        {
            if ( i == position)
            {
               CheckBox cb = (CheckBox) combo_list_recyclerview.getChildAt(position).findViewById(R.id.checkbox);
                cb.setChecked(true);
            }else {
                CheckBox cb = (CheckBox) combo_list_recyclerview.getChildAt(i).findViewById(R.id.checkbox);
                cb.setChecked(false);
            }
        }
        //修改支付金额的UI界面
        all_money_tv.setText("￥"+price);
        //判断红包是否可用抵扣现金，并修改UI界面
        if (redPacketMoney.length() > 0 && price - Double.parseDouble(quota) >= 0)
        {
            realPrice = price - Double.parseDouble(redPacketMoney) ;
            out_of_pocket_tv.setText("￥"+realPrice);
            red_packet_tv.setText("￥"+redPacketMoney);
        }else {
            realPrice = price;
            out_of_pocket_tv.setText("￥"+realPrice);
            red_packet_tv.setText("无可用");
        }
    }

    /**
     * Selects a package like onItemClick, but it does not uncheck the other rows or update
     * red_packet_tv. It uses a strict comparison, so price 100.0 with quota "100" is not deducted
     * here.
     */
    public void setOnitemDefaultClick(int position){
        Map<String,Object> map = listData.get(position);
        productId = (int) map.get("productid");//获取当前选中的productid
        body = (String) map.get("body");
        price = Double.parseDouble( (String )map.get("cash"));
        subject = (String) map.get("subject");
        credit = (String) map.get("credit");
        all_money_tv.setText("￥"+price);
        CheckBox cb = (CheckBox) combo_list_recyclerview.getChildAt(position).findViewById(R.id.checkbox);
        cb.setChecked(true);
        //判断红包是否可用抵扣现金，并修改UI界面
        if (redPacketMoney.length() > 0 && price - Double.parseDouble(quota) > 0)
        {
            realPrice = price - Double.parseDouble(redPacketMoney) ;
            out_of_pocket_tv.setText("￥"+realPrice);
        }else {
            realPrice = price;
            out_of_pocket_tv.setText("￥"+realPrice);
        }
    }

    @Override
    public void onClick(View v) {
          switch (v.getId())
          {
              case R.id.recharge_rl:
                  // Paying is allowed only after a package has been selected.
                  if (productId != 0)//表示当前已选中套餐
                  {
                      Intent intentPay = new Intent(RechargeActivity.this , PayUnitActivty.class);
                      intentPay.putExtra("subject" , subject);
                      intentPay.putExtra("body", body);
                      // Passed as a Double extra and already reduced by the packet money when a
                      // deduction applied.
                      intentPay.putExtra("realPrice", realPrice);
                      intentPay.putExtra("credit" , credit);
                      // A packet that was not deducted is not used up by the payment.
                      intentPay.putExtra("redPacketId",realPrice < price ? redPacketId : "");
                      intentPay.putExtra("productId", productId);
                      intentPay.putExtra("from", from);
                      startActivity(intentPay);
                  }else {
                      Toast.makeText(RechargeActivity.this,"请选择要购买的套餐",Toast.LENGTH_SHORT).show();
                  }

                  break;
              case R.id.red_packet_ll:
                  Intent intent = new Intent(RechargeActivity.this , RedPacketUsAbleActivity.class);
                  // The current price, which is 0.0 if no package is selected, becomes the limit
                  // that RedPacketUsAbleActivity compares each quota against.
                  intent.putExtra("price" , price);
                  startActivityForResult(intent ,REQUEST_CODE_RED_PACKET);
                  break;
              default:
                  break;
          }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, the code RedPacketUsAbleActivity sets when it returns a
        // packet.
        if (data != null && resultCode == -1 ) {
            if (requestCode == REQUEST_CODE_RED_PACKET) {
                Bundle bundle = data.getExtras();
                //点击item获取红包的信息，并刷新红包的数据信息
                redPacketId = bundle.getString("id");
                redPacketMoney = bundle.getString("money");
                shareId =  bundle.getString("shareId");
                quota =  bundle.getString("quota");
                // No quota check is needed here, because RedPacketUsAbleActivity returns a packet
                // only when the price it was given is at least that packet's quota.
                realPrice = price -  Double.parseDouble(redPacketMoney);
                red_packet_tv.setText("￥"+redPacketMoney);
                out_of_pocket_tv.setText("￥"+realPrice);
            }
        }
    }

    //解析返回的数据
    private void parseReturnData(String response, int flag) {
        // code and message are read before branching, so a response missing either is dropped
        // through the JSONException path. If an entry fails partway through, the entries already
        // appended stay in listData, but the handler is not notified.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (flag == GET_COMBO_LIST_FLAG)
            {
                // Any code other than 200 is ignored without feedback to the user.
                if (code == 200 ) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // listData is not cleared here, so each successful response appends its
                    // entries after the existing ones.
                    for (int i = 0 ; i < jsonArray.length() ; i ++)
                    {
                        HashMap<String,Object> map = new HashMap<>();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        map.put("body", jsonObject1.getString("body"));
                        map.put("cash",jsonObject1.getString("cash"));
                        map.put("credit", jsonObject1.getString("credit"));
                        map.put("dealerid", jsonObject1.getInt("dealerid"));
                        map.put("id", jsonObject1.getInt("id"));
                        map.put("productid", jsonObject1.getInt("productid"));
                        map.put("subject",jsonObject1.getString("subject"));
                        map.put("totalFee", jsonObject1.getString("totalFee"));
                        map.put("usableNum", jsonObject1.getInt("usableNum"));
                        //套餐到期
                        map.put("beginTime",jsonObject1.getString("beginTime"));
                        map.put("failureTime",jsonObject1.getString("failureTime"));
                        map.put("remainDays",jsonObject1.getString("remainDays"));
                        map.put("remainDaysDesc",jsonObject1.getString("remainDaysDesc"));
                        listData.add(map);
                    }
                    handler.sendEmptyMessage(UPDATE_COMBO_LIST);
                }
            }else if (flag == GET_REDPACKET_FLAG)
            {
                        if (code == 200 ) {
                            JSONArray singleResultJsonArray = jsonObject.getJSONArray("singleResult");
                            // Only the first usable packet is taken. With an empty array the
                            // fields stay empty, and the handler then shows "无可用".
                            if (singleResultJsonArray.length() > 0)
                            {
                                redPacketId = singleResultJsonArray.getJSONObject(0).getString("id");
                                redPacketMoney = singleResultJsonArray.getJSONObject(0).getString("money");
                                shareId = singleResultJsonArray.getJSONObject(0).getString("shareId");
                                quota = singleResultJsonArray.getJSONObject(0).getString("quota");
                            }
                            handler.sendEmptyMessage(UPDATE_REDPACKET_VIEW);
                        }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread, where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case UPDATE_COMBO_LIST:
                    if (adapter == null)
                    {
                        adapter = new ComboListAdapter(RechargeActivity.this,listData,"RechargeActivity");
                        combo_list_recyclerview.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case UPDATE_REDPACKET_VIEW:
                    // A packet is held, either from the launch extras or from the first usable
                    // packet.
                    if ( RechargeActivity.this.redPacketMoney.length() > 0) {
                            // Deducted only when the chosen price reaches the packet's quota, as
                            // in onItemClick.
                            if (productId != 0 && price - Double.parseDouble(quota) >= 0)//选中套餐后才计算实际要支付的金额
                            {
                                realPrice = price - Double.parseDouble(redPacketMoney) ;
                                out_of_pocket_tv.setText("￥"+ String.valueOf(realPrice));
                            }
                            red_packet_tv.setText("￥" + RechargeActivity.this.redPacketMoney);

                    }else {
                        // With no packet, the amount to pay is the full price, which is 0.0 if
                        // nothing is selected yet.
                        red_packet_tv.setText("无可用" );
                        realPrice = price;
                        out_of_pocket_tv.setText("￥"+ String.valueOf(realPrice));
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
