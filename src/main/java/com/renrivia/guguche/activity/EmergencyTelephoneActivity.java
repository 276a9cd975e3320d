/*
 * Shows emergency phone numbers in two parts: a fixed row of common numbers built from the phone1
 * array, and a list of service hotlines built from phone2. Entries are "name,number" strings split
 * on the comma. The hotline rows are copied on a worker thread and passed to the UI thread as
 * message 100, which appends them to listData, the list the adapter was given. A tap in either
 * part goes through call, which asks for confirmation in a dialog before dialing. onCreate must
 * load the arrays before initView, and initView must create the adapter before initData posts its
 * message.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.EmergencyTelephoneAdapter;
import com.renrivia.guguche.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmergencyTelephoneActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout linear_layout;
    private LinearLayout phone_ll;
    private TextView phone_title;
    private EmergencyTelephoneAdapter adapter;
    /**
     * The adapter holds this same instance. Only the handler adds to it, and onItemClick reads it
     * by the clicked position.
     */
    private List<String> listData = new ArrayList<String>();
    /**
     * phoneArray1 feeds the top row, phoneArray2 the hotline list, and phoneTag goes to the
     * adapter as a list.
     */
    private String [] phoneArray1,phoneArray2,phoneTag;

    /**
     * Overwritten on every pass of the loop in initView, so afterwards they point at the last
     * inflated row; each click handler uses its own captured local instead.
     */
    private TextView phoneName1,phone1;

    //服务热线的图片
    private int[] insuranceImageIds = {
            R.drawable.icon_insurance_pingan,
            R.drawable.icon_insurance_zhongguorenbao,
            R.drawable.icon_insurance_taipingqiche,
            R.drawable.icon_insuanrance_zhonghualianhe,
            R.drawable.icon_insuanrance_dadi,
            R.drawable.icon_insurance_tianan,
            R.drawable.icon_insurance_yongan,
            R.drawable.icon_insurance_yangguang,
            R.drawable.icon_insurance_anbang,
            R.drawable.icon_insurance_taipingqiche,
            R.drawable.icon_insurance_dubang,
            R.drawable.icon_insurance_yongcheng,
            R.drawable.icon_insurance_huatai,
            R.drawable.icon_insurance_bohai,
            R.drawable.icon_insurance_dazhongqiche,
            R.drawable.icon_insurance_tianping,
            R.drawable.icon_insurance_minan,
            R.drawable.icon_insurance_huaan,
            R.drawable.icon_insurance_ancheng,
            R.drawable.icon_insurance_zhongguorenshou,
            R.drawable.icon_insurance_zhongyin,
            R.drawable.icon_insurance_zhongyi,
            R.drawable.icon_insurance_zhijin,
            R.drawable.icon_insurance_zhongmei,
            R.drawable.icon_insurance_zheshang,
            R.drawable.icon_insurance_meiya

    };

    /**
     * Created while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main Looper and handleMessage can update the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // msg.obj is the rows list built in initData.
                    listData.addAll((List<String>) msg.obj);
                    adapter.notifyDataSetChanged();
                    dismissProgressbar();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_telephone);
        // Read before initView, which loops over phoneArray1 and passes phoneTag to the adapter.
        phoneArray1= getResources().getStringArray(R.array.phone1);
        phoneArray2 = getResources().getStringArray(R.array.phone2);
        phoneTag = getResources().getStringArray(R.array.phone_tag);
        initView();
        initData();
    }

    /**
     * Builds the rows off the UI thread; message 100 adds them to the list instance the adapter
     * already holds, so notifyDataSetChanged shows the rows. initView must run first so the
     * adapter exists when message 100 arrives.
     */
    private void initData() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // A fresh list is filled here, not listData, so the worker thread never changes
                // the list the adapter reads; only the UI thread adds to listData.
                List<String> rows = new ArrayList<String>();
                for (String str : phoneArray2) {
                    rows.add(str);
                }
                // obtainMessage sets what to 100 and obj to rows, matching the single case in
                // handleMessage.
                handler.sendMessage(handler.obtainMessage(100, rows));
            }
        }.start();


    }

    private void initView() {

        creatProgressBar();
        initToolBar("应急电话", true);
        linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
        phone_title = (TextView) findViewById(R.id.phone_title);
        phone_title.setText("常用电话");
        for (int i=0;i<phoneArray1.length;i++){
            // Zero width with weight 1 splits linear_layout evenly: with three entries, each takes
            // a third of the row.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            View view = getLayoutInflater().inflate(R.layout.emergency_telephone_item2, null);
            view.setLayoutParams(layoutParams);
            linear_layout.addView(view);
            phoneName1 = (TextView) view.findViewById(R.id.phoneName1);
            phone1 = (TextView) view.findViewById(R.id.phone1);
            phone_ll = (LinearLayout) view.findViewById(R.id.phone_ll);
            // An entry such as "Name,12345" gives data[0] "Name" and data[1] "12345"; an entry
            // with no comma makes data[1] throw.
            String[] data = phoneArray1[i].split(",");
            phoneName1.setText(data[0]);
            phone1.setText(data[1]);
            // The listener captures this per row, so each row dials its own number even though
            // phone1 is reused.
            final String phoneNumber = data[1];
            phone_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(phoneNumber);
                }
            });
        }

        NoScrollListView listView = (NoScrollListView) findViewById(R.id.listView);
        adapter = new EmergencyTelephoneAdapter(this, listData,Arrays.asList(phoneTag),insuranceImageIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the text after the first comma of the "name,number" entry from phone2.
        call(listData.get(position).split(",")[1]);
    }

    /**
     * Drops everything from "转" onward, so "12345转6" dials "12345"; numbers without it pass
     * unchanged. The confirmed number goes to ACTION_CALL, which places the call without the
     * dialer screen, so this dialog is the only prompt before dialing.
     */
    public void call(String phoneNumber){
        final String phone;
        if (phoneNumber.contains("转")){
            phone = phoneNumber.substring(0, phoneNumber.indexOf("转"));
        }else {
            phone = phoneNumber;
        }
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_normal_view, null);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView phone_number_tv = (TextView) view.findViewById(R.id.message_tv);
        final TextView negetive_btn = (TextView) view.findViewById(R.id.negetive_btn);
        final TextView positive_btn = (TextView) view.findViewById(R.id.positive_btn);
        title_tv.setText("拨打电话");
        phone_number_tv.setText("确定拨打："+phone+"吗？");
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.show();
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phone));
                startActivity(phoneIntent);
                dialog.dismiss();
            }
        });
        negetive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
