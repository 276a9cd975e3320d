/*
 * Shows package options in a RecyclerView, each option a map of string keys. One of two row
 * layouts is chosen by the comefrom tag given at construction. Binding reads subject, cash, body
 * and remainDaysDesc from each map. Click and long-click callbacks are attached in
 * onBindViewHolder only if a listener was set before that row bound, and they report the holder's
 * layout position.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrivia.guguche.R;

import java.util.HashMap;
import java.util.List;

/**
 * 套餐列表适配器
 */

public class ComboListAdapter extends RecyclerView.Adapter<ComboListAdapter.ViewHolder> {

    private Context context;
    private List<HashMap<String,Object>> listData;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Picks the layout. Only "PayActivity" and "RechargeActivity" choose one; any other value
     * leaves the view null. It must not be null, since equals is called on it.
     */
    private String comefrom;

    public ComboListAdapter(Context context, List<HashMap<String, Object>> listData,String comefrom) {
        this.context = context;
        this.listData = listData;
        this.comefrom=comefrom;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if(comefrom.equals("PayActivity")){
            view = LayoutInflater.from(context).inflate(R.layout.combo_list_item, parent, false);
        }else if(comefrom.equals("RechargeActivity")){
            view = LayoutInflater.from(context).inflate(R.layout.combo_list_item2, parent, false);
        }


        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up by id in whichever layout was inflated. An id absent from that layout leaves
         * its field null.
         */
        public TextView combo_name_tv, price_tv, combo_desc_tv,remain_days_tv;
        public CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);

            combo_name_tv = (TextView) itemView.findViewById(R.id.combo_name_tv);
            price_tv = (TextView) itemView.findViewById(R.id.price_tv);
            combo_desc_tv = (TextView) itemView.findViewById(R.id.combo_desc_tv);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            remain_days_tv=(TextView) itemView.findViewById(R.id.remain_days_tv);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        HashMap<String, Object> map = listData.get(position);

        // Only the first character of subject is shown; for example, "月卡套餐" shows "月". The subject
        // needs at least one character, or substring throws.
        holder.combo_name_tv.setText(((String)map.get("subject")).substring(0,1));
        // cash is concatenated as it is, so a cash of 30 shows "￥30".
        holder.price_tv.setText("￥"+map.get("cash"));
        holder.combo_desc_tv.setText((CharSequence) map.get("body"));
        String remainDays=(String) map.get("remainDaysDesc");
        // remainDaysDesc must be a String. Empty hides the view and any text shows it, so a
        // recycled row has its visibility reset on every bind.
        if(remainDays.isEmpty()){
            holder.remain_days_tv.setText(remainDays);
            holder.remain_days_tv.setVisibility(View.GONE);
        }else{
            holder.remain_days_tv.setText(remainDays);
            holder.remain_days_tv.setVisibility(View.VISIBLE);
        }

            //如果设置了回调，则设置点击事件
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not captured at bind, so it follows
                        // later moves of the row.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
            //如果设置了回调，则设置长按事件
            if (mOnItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    // 长按事件
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemLongClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed, so the normal click
                        // can still fire when the finger lifts.
                        return false;
                    }
                });
            }

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    //定义点击事件接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //定义长按事件接口
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Must be set before rows bind. A row already bound keeps whatever listener was set at its
     * last bind.
     */
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
}
