/*
 * Shows the points balance held in the static MyInfoFragment2.blance and offers two ways onward: a
 * menu item that opens IntegralInfoActivity, and recharge(View), which opens RechargeActivity. The
 * text is set in onResume, not onCreate, so each return from another screen shows whatever value
 * the static field holds at that moment.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.fragment.MyInfoFragment2;

/**
 * 积分余额
 */
public class IntegeralBalanceActivity extends BaseActivity {

    private TextView integral_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integeral_balance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView runs on every resume, so the toolbar set-up, the view lookup and the balance
        // text are all redone each time the screen comes back.
        initView();
    }

    private void initView() {
        initToolBar("积分余额", true);
        integral_tv = (TextView) findViewById(R.id.integral_tv);

        integral_tv.setText(MyInfoFragment2.blance);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_integral_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.integral_info:
                Intent intent = new Intent(IntegeralBalanceActivity.this, IntegralInfoActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
        // The detail screen is started before the call to super, and the super result is returned
        // for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 充值
     *
     * @param v
     */
    public void recharge(View v) {
        Intent intent = new Intent(IntegeralBalanceActivity.this, RechargeActivity.class);
        // The "from" extra, with this class name as its value, identifies this screen as the
        // caller.
        intent.putExtra("from", "IntegeralBalanceActivity");
        startActivity(intent);
    }

}
