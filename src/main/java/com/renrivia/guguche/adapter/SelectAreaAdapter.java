/*
 * RecyclerView adapter that puts each item's getName into an item_brand row. Its create, bind and
 * count calls are reached through the wrapping adapter. A tap reports the row's position to an
 * optional listener, and subclasses read mDatas to turn that position into an item.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.bean.SelectItemBean;

import java.util.List;

/**
 * Letter-indexed list of names (provinces, insurance companies, brands), wrapped by
 * HeaderRecyclerAndFooterWrapperAdapter. The letter titles are drawn by SuspensionDecoration, so
 * the row's own index header stays hidden. Click positions index the list given by setDatas.
 */
public class SelectAreaAdapter<T extends SelectItemBean> extends RecyclerView.Adapter<SelectAreaAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Protected so that subclasses such as SelectBrandAdapter can look up the tapped item by
     * position.
     */
    protected List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public SelectAreaAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Only replaces the list; the caller notifies the wrapping adapter.
     */
    public void setDatas(List<T> datas) {
        // Stores the reference as is; getItemCount reads the new list right away.
        this.mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_brand, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Hidden once when the holder is created; binding never shows it, so reused holders stay
        // hidden too.
        holder.tvIndex.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only the name is bound.
        holder.tvName.setText(mDatas.get(position).getName());
        holder.rel_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reports the position captured at bind time and the row's itemView, not the
                    // tapped child view.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvIndex;
        TextView tvName;
        RelativeLayout rel_item_content;

        ViewHolder(View itemView) {
            super(itemView);
            rel_item_content = (RelativeLayout) itemView.findViewById(R.id.rel_item_content);
            tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off tap reports.
     */
    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
