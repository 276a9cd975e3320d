/*
 * Grid adapter whose cell layout the caller supplies; that layout must hold iv_brand_logo and
 * tv_brand_name. Each cell keeps a ViewHolder stored as its tag, so recycled cells skip
 * findViewById. getView sets the brand name and has Picasso load pic_url into the logo.
 * setGridData swaps the list behind the grid and refreshes it.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.bean.HotBrandItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 热门品牌 grid: each cell shows the brand logo (iv_brand_logo) and name (tv_brand_name) of the given layout.
 */
public class HotBrandGrdeViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's cell layout; findViewById returns null if it lacks either id, and getView then
     * throws NullPointerException.
     */
    private int layoutResourceId;
    private ArrayList<HotBrandItem> mGridData;

    public HotBrandGrdeViewAdapter(Context context, int resource, ArrayList<HotBrandItem> data) {
        this.mContext = context;
        this.layoutResourceId = resource;
        this.mGridData = data;
    }

    /**
     * Shows the given list from now on.
     */
    public void setGridData(ArrayList<HotBrandItem> mGridData) {
        // Keeps the given reference rather than a copy, so later changes to that list appear on
        // the next refresh.
        this.mGridData = mGridData;
        // Makes the grid read the count and cells again from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @Override
    public Object getItem(int position) {
        return mGridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new cell is inflated and given a holder; otherwise the holder
        // comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.iv_brand_logo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
            holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HotBrandItem item = mGridData.get(position);
        holder.tv_brand_name.setText(item.getName());
        // The logo request replaces any pending one for a recycled cell; image_error shows while
        // loading and when loading fails.
        Picasso.with(mContext).load(item.getPic_url()).placeholder(R.drawable.image_error).error(R.drawable.image_error).into(holder.iv_brand_logo);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_brand_logo;
        TextView tv_brand_name;
    }
}
