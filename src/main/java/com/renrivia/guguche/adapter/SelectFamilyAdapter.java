/*
 * Binds a list of FamilyItem entries to rows built from a layout the caller chooses. A row shows
 * an index header only where the index changes from the previous item. It shows a separator line
 * inside a group and after the last item. Headers come from comparing neighbours, so items that
 * share an index fall under one header only when they are adjacent. Taps on a row's content area
 * go to the registered click listener with the row's current position and its item.
 */
package com.renrivia.guguche.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.bean.FamilyItem;

import java.util.List;

public class SelectFamilyAdapter extends RecyclerView.Adapter<SelectFamilyAdapter.ContactsViewHolder> {
    private List<FamilyItem> Datalist;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * This layout resource is inflated for every row and must contain rel_item_content, tv_index,
     * tv_name and item_line, which the holder looks up.
     */
    private int layoutId;


    public SelectFamilyAdapter(List<FamilyItem> contacts, int layoutId) {
        this.Datalist = contacts;
        this.layoutId = layoutId;
    }

    @Override
    public SelectFamilyAdapter.ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, null);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactsViewHolder holder, int position) {
        final FamilyItem contact = this.Datalist.get(position);
        // A header shows at position 0 and wherever the index differs from the item before it, and
        // getIndex must be non-null. For indices A, A, B, position 0 shows A, position 2 shows B
        // and position 1 hides its header.
        if (position == 0 || !this.Datalist.get(position - 1).getIndex().equals(contact.getIndex())) {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(contact.getIndex());
        } else {
            holder.tvIndex.setVisibility(View.GONE);
        }
        //详细子条目的线条
        holder.item_line.setVisibility(View.GONE);
        // The line shows when the next item has the same index, and also on the last row. For A,
        // A, B it shows at 0, hides at 1 and shows at 2.
        if (position < Datalist.size() - 1) {
            if (Datalist.get(position).getIndex().equals(Datalist.get(position + 1).getIndex())) {
                holder.item_line.setVisibility(View.VISIBLE);
            } else {
                holder.item_line.setVisibility(View.GONE);
            }
        } else {
            holder.item_line.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(contact.getName());
        // The click handler is attached only if a listener was set before this bind. The position
        // comes from getLayoutPosition at tap time, while contact is the item captured when the
        // row was bound.
        if (this.mOnItemClickListener != null) {
            holder.rel_item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    SelectFamilyAdapter.this.mOnItemClickListener.onItemClick(holder.itemView, pos, contact);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return Datalist.size();
    }


    // 创建ViewHolder，类似 ListView里面的viewholder
    class ContactsViewHolder extends RecyclerView.ViewHolder {
        public TextView tvIndex;
        public TextView tvName;
        public TextView item_line;
        public RelativeLayout rel_item_content;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            rel_item_content = (RelativeLayout) itemView.findViewById(R.id.rel_item_content);
            tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            item_line = (TextView) itemView.findViewById(R.id.item_line);
        }
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, FamilyItem item);
    }

    /**
     * 设置Item长按监听
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
