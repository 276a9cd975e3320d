package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Drawer list over a JSONArray: row i shows item i's value under one key, so the caller's click
 * handler can index the same array.
 */
public class ZoneListAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;
    private String key;

    /**
     * flag 1 lists areas by "name", flag 2 limited regions by "cityName".
     */
    public ZoneListAdapter(Context context, JSONArray jsonArray, int flag) {
        this(context, jsonArray, flag == 1 ? "name" : "cityName");
    }

    public ZoneListAdapter(Context context, JSONArray jsonArray, String key) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.key = key;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(jsonArray.optJSONObject(position).optString(key));
        return convertView;
    }
}
