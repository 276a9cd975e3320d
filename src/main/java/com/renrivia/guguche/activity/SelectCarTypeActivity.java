/*
 * Lists the car type names from the car_tpye_array string resource and returns the tapped one to
 * the caller as an activity result.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.SelectCarTypeAdapter;

public class SelectCarTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    private String[] car_tpye_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car_type);

        // Loaded before initView because the adapter is built from this array.
        car_tpye_array = getResources().getStringArray(R.array.car_tpye_array);
        initView();
    }

    private void initView() {
        initToolBar("选择车类", true);

        listView = (ListView) findViewById(R.id.listView);
        SelectCarTypeAdapter adapter = new SelectCarTypeAdapter(this, car_tpye_array);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The tapped position is used as an index into car_tpye_array, the same array the adapter
        // got; "type" carries that index and "name" the matching text.
        intent.putExtra("type", position);
        intent.putExtra("name", car_tpye_array[position]);

        // RESULT_OK plus finish hands the intent back to the activity that started this one for a
        // result.
        setResult(RESULT_OK, intent);
        finish();
    }
}
