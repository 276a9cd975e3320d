/*
 * Inflates article_more_item rows and caches their three child views in a ViewHolder stored as the
 * view's tag, so recycled rows skip findViewById. Each call fills the title and creatTime text and
 * has Picasso load pic into the picture. getCount and getItem read the list directly.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

/**
 * 热门文章列表: each row shows an article's picture, title and time. The list is the caller's own,
 * filled in place before notifyDataSetChanged; pic is already an absolute URL.
 */
public class ArticleMoreAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Map<String, String>> listData;

    public ArticleMoreAdapter(Context context, ArrayList<Map<String, String>> listData) {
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
        // The row index doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means a new row: it is inflated and given its holder as a tag. A
        // recycled row gives its holder back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.article_more_item, parent, false);
            vh.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            vh.acticle_title_tv = (TextView) convertView.findViewById(R.id.acticle_title_tv);
            vh.acticle_time_tv = (TextView) convertView.findViewById(R.id.acticle_time_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = listData.get(position);
        vh.acticle_title_tv.setText(map.get("title"));
        vh.acticle_time_tv.setText(map.get("creatTime"));
        // Loading into the same ImageView replaces any earlier Picasso request for it, so a
        // recycled row does not show another row's late picture; image_error shows both while
        // loading and on failure.
        Picasso.with(context).load(map.get("pic")).placeholder(R.drawable.image_error).error(R.drawable.image_error).into(vh.iv_pic);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_pic;
        TextView acticle_title_tv;
        TextView acticle_time_tv;
    }
}
