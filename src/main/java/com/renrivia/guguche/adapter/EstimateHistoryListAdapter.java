/*
 * Binds Estimate records to a swipe-menu RecyclerView. The swipe library calls onCreateContentView
 * to inflate a row and onCompatCreateViewHolder to wrap it. onBindViewHolder fills the texts and
 * gives the holder the adapter's current listeners. Each holder registers itself once, at
 * creation, as its row's click and long-click listener, and forwards to whatever ClickListener it
 * holds with the adapter position. Each record's top value serves as both its view type and its
 * background selector.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.listener.ClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class EstimateHistoryListAdapter extends SwipeMenuAdapter<EstimateHistoryListAdapter.ViewHolder> {
    public Context context;

    private List<Estimate> listData;

    public EstimateHistoryListAdapter(Context context, List<Estimate> listData) {
        this.context = context;
        this.listData = listData;

    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setListData(List<Estimate> data) {
        this.listData = data;
        notifyDataSetChanged();
    }

    /**
     * Stored here and handed to each holder on bind, so a new listener reaches a row only when
     * that row binds again.
     */
    private ClickListener mOnItemClickListener;

    private ClickListener onItemLongClickListener;

    public void setOnItemClickListener(ClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(ClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.est_history_item, parent, false);
        // inflate函数的结果返回作为createViewHolder方法的参数（realContentView），
        // createViewHolder的返回结果（viewHolder）又进入onCompatCreateViewHolder函数，
        // 其返回结果再进入onBindViewHolder的holder参数，这就是具体View设置数据前的位置
        return view;
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public int getItemViewType(int position) {
        // The top value becomes the view type, so rows with different top values use separate
        // recycling pools even though they share one layout.
        return listData.get(position).getTop();

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(listData.get(position));
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public LinearLayout lin_container_root;
        public TextView tv_vehicle_name, tv_reg_date, tv_area, tv_miles, tv_buy_price, tv_sell_price, tv_date;

        ClickListener mOnItemClickListener;
        ClickListener mOnItemLongClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            lin_container_root = (LinearLayout) itemView.findViewById(R.id.lin_container_root);
            tv_vehicle_name = (TextView) itemView.findViewById(R.id.tv_vehicle_name);
            tv_reg_date = (TextView) itemView.findViewById(R.id.tv_reg_date);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area);
            tv_miles = (TextView) itemView.findViewById(R.id.tv_miles);
            tv_buy_price = (TextView) itemView.findViewById(R.id.tv_buy_price);
            tv_sell_price = (TextView) itemView.findViewById(R.id.tv_sell_price);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        }

        /**
         * 设置TextView的显示内容
         *
         * @param
         */
        public void setData(Estimate es) {
            tv_vehicle_name.setText(es.getSelectedName());
            tv_reg_date.setText(es.getReg_date());
            tv_area.setText(es.getProvinceName());
            // Values are appended with their units; for example, miles of 3.5 shows "3.5万公里" and a
            // buy price of 12 shows "12万".
            tv_miles.setText(es.getMiles() + "万公里");
            tv_buy_price.setText(es.getEvalu_result1() + "万");
            tv_sell_price.setText(es.getEvalu_result2() + "万");
            tv_date.setText(es.getCreate_time());

            // A top of 0 gives white and any other value gives gray. Both branches set a color, so
            // a recycled row never keeps its old one.
            if(es.getTop()==0){
                lin_container_root.setBackgroundColor(context.getResources().getColor(R.color.white));
            }else{
                lin_container_root.setBackgroundColor(context.getResources().getColor(R.color.gray_300));
            }
        }


        public void setOnItemClickListener(ClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        public void setOnItemLongClickListener(ClickListener onItemLongClickListener) {
            mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(final View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition is read at click time, so it reflects changes since bind. It
                // can be RecyclerView.NO_POSITION (-1) while an update is pending.
                mOnItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }

        @Override
        public boolean onLongClick(final View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(getAdapterPosition(), v);
            }
            // Returning false does not consume the long press.
            return false;
        }
    }
}
