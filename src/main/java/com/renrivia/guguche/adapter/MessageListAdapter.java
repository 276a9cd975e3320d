/*
 * Lists messages, each held as a Map, in a swipe-menu RecyclerView. SwipeMenuAdapter asks
 * onCreateContentView for the item content and wraps it before onCompatCreateViewHolder builds the
 * holder. On each bind the holder copies createtime, content and msgReadstatus into its views and
 * takes the adapter's current click and long-click listeners. The holder is the item view's own
 * click and long-click listener, and it reports the adapter position to whichever listener it last
 * received.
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
 * @Description: 消息列表Adapter
 */
public class MessageListAdapter extends SwipeMenuAdapter<MessageListAdapter.ViewHolder> {

    private Context context;
    private List<Map<String, Object>> listData;

    public MessageListAdapter(Context context, List<Map<String, Object>> listData) {
        this.context = context;
        this.listData = listData;
    }

    /**
     * Shared by all rows; a changed listener reaches each holder only when that holder is next
     * bound.
     */
    private ClickListener mOnItemClickListener, onItemLongClickListener;

    public void setOnItemClickListener(ClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(ClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // msgType must be an Integer in every map; null or another type throws when cast.
        // onCreateContentView ignores the type, so all types share one layout but are pooled
        // separately for reuse.
        return (int) listData.get(position).get("msgType");
    }

    @Override
    public View onCreateContentView(ViewGroup viewGroup, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.message_item, viewGroup, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(listData.get(position));
        // Handed over on every bind so that recycled holders pick up the adapter's latest
        // listeners.
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickListener mOnItemClickListener, mOnItemLongClickListener;

        public TextView msg_creat_time_tv;
        public ImageView msg_readstatus_mark_img;
        public TextView msg_content_tv;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            msg_creat_time_tv = (TextView) view.findViewById(R.id.msg_creat_time_tv);
            msg_readstatus_mark_img = (ImageView) view.findViewById(R.id.msg_readstatus_mark_img);
            msg_content_tv = (TextView) view.findViewById(R.id.msg_content_tv);
        }

        public void setData(Map<String, Object> map) {
            // createtime and content must be CharSequence values or null, or the cast throws
            // ClassCastException.
            msg_creat_time_tv.setText((CharSequence) map.get("createtime"));
            msg_content_tv.setText((CharSequence) map.get("content"));

            // 0 hides the read-status mark and any other value shows it; a missing msgReadstatus
            // throws when unboxed.
            int msgReadstatus = (int) map.get("msgReadstatus");
            if (msgReadstatus == 0) {
                msg_readstatus_mark_img.setVisibility(View.GONE);
            } else {
                msg_readstatus_mark_img.setVisibility(View.VISIBLE);
            }

        }

        public void setOnItemClickListener(ClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public void setOnItemLongClickListener(ClickListener mOnItemLongClickListener) {
            this.mOnItemLongClickListener = mOnItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed, and that value is passed on unchanged.
                mOnItemClickListener.onItemClick(this.getAdapterPosition(), v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(this.getAdapterPosition(), v);
            }
            // A handled long press is consumed, so the view's own click handling does not follow it.
            return mOnItemLongClickListener != null;
        }
    }
}
