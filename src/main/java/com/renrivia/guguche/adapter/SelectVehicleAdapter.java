/*
 * Feeds a RecyclerView with a list of SelectItemBean rows grouped by their index string, with an
 * optional header view in slot 0. getItemViewType, onCreateViewHolder, onBindViewHolder and
 * getItemCount share one rule: when a header is set, adapter position p maps to data item p-1, and
 * otherwise to item p. A row shows its index label only when it starts a new group, and it hides
 * its separator when the next row belongs to another group. A click reports the data position, not
 * the adapter position.
 */
package com.renrivia.guguche.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.bean.SelectItemBean;

import java.util.List;

public class SelectVehicleAdapter extends RecyclerView.Adapter<SelectVehicleAdapter.ContactsViewHolder> {
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 2;
    /**
     * Must be non-null, because getItemCount and binding read it without a check, and each item's
     * index must be non-null for the group comparisons.
     */
    private List<SelectItemBean> Datalist;
    /**
     * Layout inflated for each normal row; it must contain the rel_item_content, tv_index, tv_name
     * and item_line views that the holder looks up.
     */
    private int  layoutId;
    private View mHeaderView;
    public SelectVehicleAdapter(List<SelectItemBean> contacts,int layoutId) {
        this.Datalist = contacts;
        this.layoutId = layoutId;
    }

    /**
     * Swaps in the caller's list reference without copying it and redraws every row.
     */
    public void setDate(List<SelectItemBean> Datalist) {
        this.Datalist = Datalist;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Reports one inserted row at 0, which matches getItemCount growing by one once the header
        // is non-null.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactsViewHolder holder = null;
        if(mHeaderView != null && viewType == TYPE_HEADER) {
            holder =  new ContactsViewHolder(mHeaderView);
        }else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, null);
            holder =  new ContactsViewHolder(view);
        }
        return holder;
    }

    class ContactsViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvIndex;
        public RelativeLayout rel_item_content;
        public TextView item_line;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            // Header holders skip the lookups and leave their fields null; binding returns early
            // for the header, so those fields are never read.
            if (itemView == mHeaderView) {
                return ;
            }
            rel_item_content = (RelativeLayout) itemView.findViewById(R.id.rel_item_content);
            tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            item_line=(TextView)itemView.findViewById(R.id.item_line);
        }
    }

    @Override
    public void onBindViewHolder(final ContactsViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof ContactsViewHolder) {
                if (mHeaderView == null) position++; // rows are numbered as if a header came first
                // position is now 1-based into Datalist. With a header, adapter position 3 gives
                // item 2; without one, adapter position 2 becomes 3 and also gives item 2.
                final SelectItemBean contact = Datalist.get(position - 1);
                // Shows the index only on a group's first row. With indexes A, A, B it appears on
                // items 0 and 2 and is hidden on item 1.
                if (position == 1 || !Datalist.get(position - 2).getIndex().equals(contact.getIndex())) {
                    holder.tvIndex.setVisibility(View.VISIBLE);
                    holder.tvIndex.setText(contact.getIndex());
                } else {
                    holder.tvIndex.setVisibility(View.GONE);
                }
                // Datalist.get(position) is the next item. The separator stays on the last row and
                // between rows of the same group, so with A, A, B only item 1 loses it.
                if (position >= Datalist.size() || contact.getIndex().equals(Datalist.get(position).getIndex())) {
                    holder.item_line.setVisibility(View.VISIBLE);
                } else {
                    holder.item_line.setVisibility(View.GONE);
                }
                holder.tvName.setText(contact.getName());
                // 如果设置了回调，则设置点击事件
                if (mOnItemClickListener != null) {
                    holder.rel_item_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = holder.getLayoutPosition();
                            // Reads the position at click time rather than the bound one, then
                            // drops the header slot so the listener receives the data index.
                            mOnItemClickListener.onItemClick(holder.itemView, mHeaderView == null ? pos : pos-1,contact);
                        }
                    });
                }
            }
        }else if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row for the header must stay in step with the position shift in
        // onBindViewHolder.
        return mHeaderView == null ? Datalist.size() : Datalist.size() + 1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position,SelectItemBean contact);
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.mOnItemLongClickListener = longClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
