/*
 * Feeds an array of car type names to an AdapterView with one row per string. Each row's item is
 * its string and its id is its position.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrivia.guguche.R;

public class SelectCarTypeAdapter extends BaseAdapter {

    private Context context;
    private String[] car_tpye_array;

    public SelectCarTypeAdapter(Context context, String[] car_tpye_array) {
        this.context = context;
        this.car_tpye_array = car_tpye_array;
    }

    @Override
    public int getCount() {
        return car_tpye_array.length;
    }

    @Override
    public Object getItem(int position) {
        return car_tpye_array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new select_car_type_item row and sets its text to the array entry
        // at position.
        View view = LayoutInflater.from(context).inflate(R.layout.select_car_type_item, parent, false);
        TextView car_type_tv = (TextView) view.findViewById(R.id.car_type_tv);
        car_type_tv.setText(car_tpye_array[position]);
        return view;
    }

}
