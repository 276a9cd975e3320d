/*
 * Collects a vehicle type and two inspection dates, posts them to the yearly-inspection endpoint
 * and shows the returned deadline in a dialog. The type comes either from SelectCarTypeActivity
 * through onActivityResult or from an ActionSheet callback, and both paths store it 1-based in
 * type. The two dates share one TimePickerView, and time_select_flag tells its callback which
 * TextView to fill. The confirm button validates the input, shows the base-class progress bar and
 * posts; parseReturnData then hides the bar and either opens the dialog or toasts the server
 * message. initView and initTime run in onCreate before any click, because onClick relies on
 * pvTime.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.widget.ActionSheet;
import com.renrivia.guguche.widget.MyRadioGroup;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *年检
 */
    public class AnnualCalculatorActivity  extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener{

        private LinearLayout family_car_ll;
        private TextView family_car_tv;
        private LinearLayout register_time_ll;
        private TextView register_time_tv;
        private Button confirm_btn;
        private LinearLayout check_time_last_ll;
        private TextView check_time_last_tv;
        private OptionsPickerView optionsPickerView;
        private TimePickerView pvTime;
        /**
         * Tells the shared picker which field to write: 1 for registration, 2 for last inspection;
         * onClick sets it right before pvTime.show().
         */
        private int time_select_flag;
        private MyRadioGroup myRadioGroup;
        /**
         * Labels indexed by ActionSheet position, loaded in onCreate before any sheet callback can
         * read them.
         */
        private String[] car_tpye_array;
        /**
         * -1 means not chosen yet and blocks the request; otherwise it is the chosen position plus
         * one, so position 0 sends type=1.
         */
        private int type=-1;//客车类型
        /**
         * Set to 1 or 2 by the radio cases in onClick; it is not sent with the request.
         */
        private int accidentFlag=-1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_annual_calculator);
            car_tpye_array= getResources().getStringArray(R.array.car_tpye_array);
            initView();
            // Builds pvTime after the views exist, since the picker callback writes into the
            // TextViews found in initView.
            initTime();
        }
        private void initView() {
            initToolBar("年检计算器",true);
            family_car_ll = (LinearLayout) findViewById(R.id.family_car_ll);
            family_car_tv = (TextView) findViewById(R.id.family_car_tv);
            register_time_ll = (LinearLayout) findViewById(R.id.register_time_ll);
            register_time_tv = (TextView) findViewById(R.id.register_time_tv);
            confirm_btn = (Button) findViewById(R.id.confirm_btn);
            check_time_last_ll = (LinearLayout) findViewById(R.id.check_time_last_ll);
            check_time_last_tv = (TextView) findViewById(R.id.check_time_last_tv);
            myRadioGroup= (MyRadioGroup) findViewById(R.id.myRadioGroup);
            family_car_ll.setOnClickListener(this);
            register_time_ll.setOnClickListener(this);
            check_time_last_ll.setOnClickListener(this);
            confirm_btn.setOnClickListener(this);
            myRadioGroup.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.family_car_ll:
                    // Request code 100 is matched in onActivityResult, which reads the chosen type
                    // and name back.
                    startActivityForResult(new Intent(this, SelectCarTypeActivity.class), 100);
                    break;
                case R.id.register_time_ll:
                    // The flag must be set before show() so the single shared picker callback
                    // fills the registration field.
                    time_select_flag=1;
                    pvTime.show();
                    break;
                case R.id.check_time_last_ll:
                    time_select_flag=2;
                    pvTime.show();
                    break;
                case R.id.radiobutton1:

                    accidentFlag=1;
                    break;
                case R.id.radiobutton2:

                    accidentFlag=2;
                    break;
                case R.id.confirm_btn:
                    excuteHttpPost();
                    break;
            }
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            // Converts the 0-based sheet index to the 1-based type sent to the server; index 2
            // becomes type 3 and shows car_tpye_array[2].
            type=index+1;
            family_car_tv.setText(car_tpye_array[index]);
        }

        private void excuteHttpPost() {
            String url= AppConfig.APP_HTTP_YEARLYINSPECTION;
            // Both dates are read back from the TextViews, so they hold whatever getTime wrote in
            // yyyy-MM-dd form, or are empty if never picked.
            String regDate=register_time_tv.getText().toString().trim();
            String lastDate=check_time_last_tv.getText().toString().trim();
            // Checks run in the order type, registration date, last date; only the first missing
            // one is toasted and nothing is posted.
            if (type!=-1){
                if (regDate.length()>0){
                    if (lastDate.length()>0){
                        // The bar is hidden in parseReturnData; if the callback gets null, or the
                        // JSON lacks code or message, it stays until the base-class 30-second
                        // timeout hides it.
                        creatProgressBar();
                        // All three values go as form parameters; type is sent as its decimal
                        // string, so 3 becomes "3".
                        OkHttpUtils.post()
                                .url(url)
                                .addParams("regDate",regDate)
                                .addParams("lastDate",lastDate)
                                .addParams("type",""+type)
                                .build()
                                .execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                                    @Override
                                    public void backString(String backdata) {
                                        if (backdata!=null){
                                            parseReturnData(backdata);
                                        }
                                    }
                                }));
                    }else {
                        Toast.makeText(this,"请选上次检测时间",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,"请选注册登记时间",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,"请选择客车类型",Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 解析返回的json数据
         * @param backdata
         */
        private void parseReturnData(String backdata) {
            try {
                JSONObject jsonObject=new JSONObject(backdata);
                // code and message are read before the bar is hidden, so a reply missing either
                // throws into the catch and leaves the bar showing.
                int code=jsonObject.getInt("code");
                String message=jsonObject.getString("message");
                dismissProgressbar();//隐藏进度条
                // 200 is treated as success; any other code shows the server's message text
                // instead of the dialog.
                if (code==200){
                    // singleResult is inserted into the dialog sentence unchanged, as a ready-made
                    // deadline string.
                    String singleResult=jsonObject.getString("singleResult");
                    showDialog(singleResult);
                }else {
                    Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 显示对话框
         * @param singleResult
         */
        private void showDialog(String  singleResult) {
            LinearLayout view= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_norrmal_positivebtn_view,null);
            TextView title_tv= (TextView) view.findViewById(R.id.title_tv);
            TextView message_tv= (TextView) view.findViewById(R.id.message_tv);
            TextView positive_btn= (TextView) view.findViewById(R.id.positive_btn);
            // The layout's title row is hidden so only the message and the single button show.
            title_tv.setVisibility(View.GONE);
            message_tv.setText("您的爱车不属于6年内免检车辆。本轮检验周期内,请于"+singleResult+"前至检验机构参加安全技术检验。");
            positive_btn.setText("我知道了");
            positive_btn.setTextColor(getResources().getColor(R.color.textcolor_green));
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setView(view);
            // Cancelable, so the back key closes the dialog as well as the button.
            dialog.setCancelable(true);
            dialog.show();
            // The listener is attached after show(); dialog is final so the inner class can
            // dismiss it.
            positive_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        private void initTime() {
            //时间选择器
            pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
            //控制时间范围
            Calendar calendar = Calendar.getInstance();
            // Years run from 150 before the current year up to the current year, so later years
            // cannot be picked.
            pvTime.setRange(calendar.get(Calendar.YEAR)-150,calendar.get(Calendar.YEAR));
            // The picker starts on today's date.
            pvTime.setTime(new Date());
            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
            //时间选择后回调
            pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // Any flag other than 1 or 2 leaves both fields unchanged.
                    if (time_select_flag==1){
                        register_time_tv.setText(getTime(date));
                    }else if (time_select_flag==2){
                        check_time_last_tv.setText(getTime(date));
                    }
                }
            });
        }
        /**
         * Creates a fresh formatter on each call and zero-pads month and day, so month 3, day 7
         * ends in -03-07.
         */
        public static String getTime(Date date) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // data is null when the picker screen returns without a result Intent, so it is
            // checked before the extras are read.
            if (data!=null){
                if (requestCode==100&&resultCode==RESULT_OK){
                    // Adds one to the returned index, as onOtherButtonClick does, so both paths
                    // give the same 1-based type.
                    type=data.getExtras().getInt("type")+1;
                    family_car_tv.setText(data.getExtras().getString("name"));
                }
            }
        }
    }
