/*
 * Binds a list of report maps to rows of a swipe-menu RecyclerView, with one map per row. Each row
 * body is inflated from report_item and wrapped in a ViewHolder. On every bind, the holder is
 * filled from the map at that position and receives the adapter's current click and long-click
 * listeners. Taps and long presses on the whole row go to those listeners along with the holder's
 * adapter position.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.listener.ClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;
import java.util.Map;

/**
 * swipeRecyclerView 专用adapter
 */
public class ReportListAdapter extends SwipeMenuAdapter<ReportListAdapter.ViewHolder> {

    private Context context;
    private List<Map<String, Object>> listData;

    /**
     * Both listeners are copied into each holder at bind time, so a listener set after rows are
     * bound reaches those rows only when they are bound again.
     */
    private ClickListener mOnItemClickListener;
    private ClickListener onItemLongClickListener;

    public void setOnItemClickListener(ClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(ClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }


    public ReportListAdapter(Context context, List<Map<String, Object>> objects) {
        this.context = context;
        // The list is kept by reference, not copied, so later changes to it appear only after the
        // adapter is notified.
        this.listData = objects;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {

        // The view is inflated with attachToRoot false, so the parent supplies layout params while
        // the RecyclerView attaches the row itself.
        return LayoutInflater.from(context).inflate(R.layout.report_item, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }


    @Override
    public void onBindViewHolder(ReportListAdapter.ViewHolder holder, int position) {
        holder.setData(listData.get(position));
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setOnItemLongClickListener(onItemLongClickListener);
    }


    @Override
    public int getItemCount() {
        return listData.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        public TextView vin_number_tv;
        public TextView report_state_tv;
        public TextView creat_time_tv;

        public TextView model_year_tv;
        public TextView remark_content_tv;
        public ImageView report_readstatus_mark_img;

        ClickListener mOnItemClickListener;
        ClickListener mOnItemLongClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            vin_number_tv = (TextView) itemView.findViewById(R.id.vin_number_tv);
            report_state_tv = (TextView) itemView.findViewById(R.id.report_state_tv);
            creat_time_tv = (TextView) itemView.findViewById(R.id.creat_time_tv);
            model_year_tv = (TextView) itemView.findViewById(R.id.model_year_tv);
            remark_content_tv = (TextView) itemView.findViewById(R.id.remark_content_tv);
            report_readstatus_mark_img = (ImageView) itemView.findViewById(R.id.report_readstatus_mark_img);
        }

        /**
         * The map must hold String values for status and comment and an Integer for readstatus. If
         * any of these is missing, the equals, isEmpty or unboxing call below throws
         * NullPointerException.
         */
        public void setData(Map<String, Object> map){
            vin_number_tv.setText((CharSequence)map.get("vin"));
            String status = (String)map.get("status");
            int readstatus = (Integer)map.get("readstatus");
            // Status codes map to these labels: 0 generating, 2 generated, 4 generation failed, 5
            // no maintenance records, 6 brand not yet supported. Any other code, such as 1 or 3,
            // clears the label so a recycled row keeps no old text.
            if (status.equals("0")) {
                report_state_tv.setText("生成中");
            } else if (status.equals("2")) {
                report_state_tv.setText("已生成");
            } else if(status.equals("4")){
                report_state_tv.setText("生成失败");
            }else if(status.equals("5")){
                report_state_tv.setText("无维修保养记录");
            }else if(status.equals("6")){
                report_state_tv.setText("暂不支持品牌");
            }else{
                report_state_tv.setText("");
            }
            // Only readstatus 2 hides the unread mark, and any other value, such as 0 or 1, shows
            // it. Both branches set visibility because the holder may still carry the previous
            // row's state.
            if(readstatus==2){
                report_readstatus_mark_img.setVisibility(View.GONE);
            }else {
                report_readstatus_mark_img.setVisibility(View.VISIBLE);
            }
            creat_time_tv.setText((CharSequence)map.get("createtime"));
            model_year_tv.setText((CharSequence)map.get("vhicledesc"));
            String comment = (String)map.get("comment");
            // An empty comment is replaced by the hint to swipe left to edit the remark.
            if (comment.isEmpty()) {
                remark_content_tv.setText("向左滑动修改备注");
            } else {
                remark_content_tv.setText((CharSequence)map.get("comment"));
            }
        }

        public void setOnItemClickListener(ClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
        public void setOnItemLongClickListener(ClickListener onItemLongClickListener) {
            this.mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition is read at tap time, so it reflects inserts and removals made
                // since binding. It can be RecyclerView.NO_POSITION once the item has been
                // removed.
                mOnItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(getAdapterPosition(), v);
            }
            // Returning false leaves the long press unconsumed, so the row's click handling can
            // still fire when the finger lifts.
            return false;
        }
    }
}
