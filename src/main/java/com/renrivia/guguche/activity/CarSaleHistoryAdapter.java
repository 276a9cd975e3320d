/*
 * Binds a list of maps to two-line rows in the platform's simple_list_item_2 layout. The first
 * line is vehicledesc; the second joins city and creatTime with two spaces. A tap on a row goes to
 * a listener of JourneyHistoryAdapter's click type, set through setOnItemClickLitener; with no
 * listener set, taps do nothing.
 */
package com.renrivia.guguche.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivia.guguche.adapter.JourneyHistoryAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 卖车记录: each row shows the car, then the city and the time of the sale lead. The map values
 * are Strings.
 */
public class CarSaleHistoryAdapter extends RecyclerView.Adapter<CarSaleHistoryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Map<String, Object>> listData;
    /**
     * Reuses JourneyHistoryAdapter's listener type and stays null until set.
     */
    private JourneyHistoryAdapter.OnItemClickListener mOnItemClickListener;

    public CarSaleHistoryAdapter(Context context, ArrayList<Map<String, Object>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Map<String, Object> map = listData.get(position);
        // The cast throws ClassCastException if the value is not a CharSequence; a missing key
        // gives null, which leaves the line empty.
        holder.text1.setText((CharSequence) map.get("vehicledesc"));
        // String concatenation prints a missing value as "null", so a row without a city shows
        // "null  " followed by the time.
        holder.text2.setText(map.get("city") + "  " + map.get("creatTime"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getLayoutPosition is read at tap time, so the listener gets the row's
                    // current place even if the list has shifted since it was bound.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text1;
        public TextView text2;

        public ViewHolder(View view) {
            super(view);
            text1 = (TextView) view.findViewById(android.R.id.text1);
            text2 = (TextView) view.findViewById(android.R.id.text2);
        }
    }

    public void setOnItemClickLitener(JourneyHistoryAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
