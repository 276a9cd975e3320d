/*
 * Shows journey history as one RecyclerView row per day, with the day's date, risk score and
 * duration above an embedded NoScrollListView of that day's trips. onBindViewHolder fills the row
 * and builds a JourneyDailyDetailAdapter over the day's trip list. That adapter inflates one
 * detail row per trip and caches its views in a JourneyDailyDetailHolder kept in the row's tag.
 * Only the first day starts expanded, and the adapter stores no expanded state, so every bind
 * resets the toggle icon and list visibility from the position. Toggle taps go, with the row's
 * current position, to the listener set through setOnItemClickLitener. That listener must be set
 * before any toggle is tapped, because it is called without a null check.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.widget.NoScrollListView;
import com.evvirix.journey.http.bean.JourneyDailyModel;
import com.evvirix.journey.http.bean.JourneyDetailsModel;

import java.util.List;

/**
 * @Description: 日志履历Adapter
 */

public class JourneyHistoryAdapter extends RecyclerView.Adapter<JourneyHistoryAdapter.ViewHolder> {
    private Context context;
    private List<JourneyDailyModel> listData;

    /**
     * Keeps the caller's list by reference, so after changing it the caller must use the
     * RecyclerView notify methods for the rows to match.
     */
    public JourneyHistoryAdapter(Context context, List<JourneyDailyModel> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.journey_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        JourneyDailyModel journeyDailyModel = listData.get(position);
        holder.date_tv.setText(journeyDailyModel.dailyDate);
        holder.score_day_tv.setText(journeyDailyModel.dailyRiskScore);
        holder.time_day_tv.setText(journeyDailyModel.dailyDuration);

        List<JourneyDetailsModel> list = journeyDailyModel.journeyDetailsModelArrayList;

        // A new detail adapter is made on every bind, so a recycled holder never shows the trips
        // of the day it was last bound to.
        JourneyDailyDetailAdapter journeyDailyDetailAdapter = new JourneyDailyDetailAdapter(context, list);

        holder.listView.setAdapter(journeyDailyDetailAdapter);

        // Both branches set the icon and the visibility because a recycled holder keeps whatever
        // state its previous row left. Any expand or collapse done by the click listener is
        // therefore undone when the row is rebound.
        if (position == 0) {
            holder.switch_show_detail_img.setBackgroundResource(R.drawable.icon_up);
            holder.listView.setVisibility(View.VISIBLE);
        } else {
            holder.switch_show_detail_img.setBackgroundResource(R.drawable.icon_down_white);
            holder.listView.setVisibility(View.GONE);
        }

        //点击切换按钮时回调外部监听
        holder.switch_show_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at tap time instead of capturing position, which goes stale
                // if rows are inserted or removed after this bind.
                int pos = holder.getLayoutPosition();//获取当前item的position
                mOnItemClickListener.onItemClick(holder.switch_show_detail, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView date_tv;
        public LinearLayout switch_show_detail;//切换显示明细
        public ImageView switch_show_detail_img;//切换图标
        public TextView score_day_tv;
        public TextView time_day_tv;
        public NoScrollListView listView;

        public ViewHolder(View view) {
            super(view);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            switch_show_detail = (LinearLayout) view.findViewById(R.id.switch_show_detail);
            switch_show_detail_img = (ImageView) view.findViewById(R.id.switch_show_detail_img);
            score_day_tv = (TextView) view.findViewById(R.id.score_day_tv);
            time_day_tv = (TextView) view.findViewById(R.id.time_day_tv);
            listView = (NoScrollListView) view.findViewById(R.id.listView);

        }
    }

    //创建一个回调接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //创建一个回调接口
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    //需要外部访问，所以需要设置set方法，方便调用
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * The click handler reads this field when tapped, so a listener set after binding still
     * receives taps from rows already on screen.
     */
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    /**
     * Feeds one day's trips to the embedded list; reusing convertView with a holder in its tag
     * avoids inflating and looking up views again for each row.
     */
    public class JourneyDailyDetailAdapter extends BaseAdapter {
        public Context context;
        public List<JourneyDetailsModel> list;

        public JourneyDailyDetailAdapter(Context context, List<JourneyDetailsModel> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            //设置ViewHolder
            JourneyDailyDetailHolder vh;
            if (convertView == null) {
                vh = new JourneyDailyDetailHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.journey_history_daily_detail_item, viewGroup, false);

                vh.gray_layout_view = convertView.findViewById(R.id.gray_layout_view);

                vh.single_score_tv = (TextView) convertView.findViewById(R.id.single_score_tv);
                vh.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                vh.address_start_tv = (TextView) convertView.findViewById(R.id.address_start_tv);
                vh.address_end_tv = (TextView) convertView.findViewById(R.id.address_end_tv);
                convertView.setTag(vh);
            } else {
                vh = (JourneyDailyDetailHolder) convertView.getTag();
            }

            // gray_layout_view is hidden for the first trip and shown for every later one; both
            // branches set it because a recycled row keeps its old visibility.
            if (position == 0) {
                vh.gray_layout_view.setVisibility(View.GONE);
            } else {
                vh.gray_layout_view.setVisibility(View.VISIBLE);
            }

            JourneyDetailsModel journeyDetailsModel = list.get(position);
            // Appending "" turns the score into text, so setText receives a CharSequence.
            vh.single_score_tv.setText(journeyDetailsModel.riskScore + "");
            // substring(11) drops the first 11 characters of each time, so a value shaped like
            // yyyy-MM-dd HH:mm becomes HH:mm and the row reads, for example, 08:15-09:00. A time
            // shorter than 11 characters throws StringIndexOutOfBoundsException.
            vh.time_tv.setText(journeyDetailsModel.startTime.substring(11) + "-" + journeyDetailsModel.endTime.substring(11));
            vh.address_start_tv.setText(journeyDetailsModel.startAddress);
            vh.address_end_tv.setText(journeyDetailsModel.endAddress);

            return convertView;
        }
    }

    /**
     * Caches one detail row's views; it is stored as the row's tag when the row is inflated and
     * read back on reuse.
     */
    public class JourneyDailyDetailHolder {
        public View gray_layout_view;
        public TextView single_score_tv;
        public TextView time_tv;
        public TextView address_start_tv;
        public TextView address_end_tv;
    }
}
