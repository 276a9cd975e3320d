/*
 * List adapter over the caller's maps using the platform's simple_list_item_2 layout. It keeps no
 * ViewHolder and looks up both TextViews on every getView call.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 积分明细: each row shows what the points were for and the points, then the time. The map values
 * are Strings.
 */
public class IntegralInfoAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> listData;

    public IntegralInfoAdapter(Context context, List<Map<String, Object>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; recycled rows are refilled in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The first line joins comment and credits with two spaces, and a missing value prints as
        // "null". The second line casts createtime to CharSequence and throws ClassCastException
        // if it is some other type.
        Map<String, Object> map = listData.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(map.get("comment") + "  " + map.get("credits"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText((CharSequence) map.get("createtime"));
        return convertView;
    }
}
