/*
 * Lists red packets from maps holding content, expirationTime, quota, money and status, and styles
 * each row by its status. getView reuses a tag-cached ViewHolder, binds the text, then picks the
 * label, colors, button background and icon from status. One shared click listener on every
 * use_now_ll reads the row position from that view's tag. It forwards the position, this adapter
 * and the tapped view to the MyClickListener set through setOnChildViewClickListener; with none
 * set, taps do nothing.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;

import java.util.ArrayList;
import java.util.Map;

public class RedPacketAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Map<String, Object>> listData;

    public RedPacketAdapter(Context context, ArrayList<Map<String, Object>> listData) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //设置ViewHolder
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.red_packet_item, parent, false);
            vh.red_packet_title_tv = (TextView) convertView.findViewById(R.id.red_packet_title_tv);
            vh.term_validity_tv = (TextView) convertView.findViewById(R.id.term_validity_tv);
            vh.red_packet_remak_tv = (TextView) convertView.findViewById(R.id.red_packet_remak_tv);
            vh.packet_size_tv = (TextView) convertView.findViewById(R.id.packet_size_tv);
            vh.use_now_ll = (LinearLayout) convertView.findViewById(R.id.use_now_ll);
            vh.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
            vh.red_packet_img = (ImageView) convertView.findViewById(R.id.red_packet_img);

            // The same listener object serves every row, so it is attached once per inflated view
            // and the position travels in the tag instead.
            vh.use_now_ll.setOnClickListener(mOnClickListener);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, not only on inflation, because a recycled view may now show a
        // different position.
        vh.use_now_ll.setTag(position);

        Map<String, Object> map = listData.get(position);
        // content, expirationTime and money must be CharSequence values.
        vh.red_packet_title_tv.setText((CharSequence) map.get("content"));
        vh.term_validity_tv.setText((CharSequence) map.get("expirationTime"));
        // quota is concatenated, so it may be a String or a number; for example, 100 gives
        // 满100元可用, and null gives the text null.
        vh.red_packet_remak_tv.setText("满" + map.get("quota") + "元可用");
        vh.packet_size_tv.setText((CharSequence) map.get("money"));


        // status must be an Integer. A value other than 1, 2 or 3 matches no branch, so the row
        // keeps the label, colors and backgrounds its recycled view last had.
        int status = (int) map.get("status");//使用状态（1：未使用，2：已使用，3：已过期）

        // Unused packets get green action text, a red amount, the white button background and the
        // selected icon.
        if (status == 1) {
            vh.use_now_ll.setVisibility(View.VISIBLE);
            vh.status_tv.setText("立即使用");
            vh.status_tv.setTextColor(context.getResources().getColor(R.color.textcolor_green));
            vh.packet_size_tv.setTextColor(context.getResources().getColor(R.color.textcolorred));

            vh.use_now_ll.setBackgroundResource(R.drawable.round_button_white2);

            vh.red_packet_img.setBackgroundResource(R.drawable.icon_redpacket_select);
        } else if (status == 2) {
            vh.use_now_ll.setVisibility(View.VISIBLE);
            vh.status_tv.setText("已使用");
            vh.status_tv.setTextColor(context.getResources().getColor(R.color.textcologray));
            vh.packet_size_tv.setTextColor(context.getResources().getColor(R.color.textcologray));

            vh.use_now_ll.setBackgroundResource(R.drawable.round_button_gray2);

            vh.red_packet_img.setBackgroundResource(R.drawable.icon_redpacket_normal);
        } else if (status == 3) {
            vh.use_now_ll.setVisibility(View.VISIBLE);
            vh.status_tv.setText("已过期");
            vh.status_tv.setTextColor(context.getResources().getColor(R.color.textcologray));
            vh.packet_size_tv.setTextColor(context.getResources().getColor(R.color.textcologray));

            vh.use_now_ll.setBackgroundResource(R.drawable.round_button_gray2);

            vh.red_packet_img.setBackgroundResource(R.drawable.icon_redpacket_normal);
        }


        return convertView;
    }

    public class ViewHolder {
        public TextView red_packet_title_tv;
        public TextView term_validity_tv;
        public TextView red_packet_remak_tv;
        public TextView packet_size_tv;
        public LinearLayout use_now_ll;
        public TextView status_tv;
        public ImageView red_packet_img;
    }

    private RedPacketAdapter.MyClickListener myClickListener;

    public void setOnChildViewClickListener(RedPacketAdapter.MyClickListener itemClickListener) {
        this.myClickListener = itemClickListener;
    }

    public interface MyClickListener {
        public void onClikUseNowBtn(RedPacketAdapter parentAdapter, View convertView, int position);
    }

    /**
     * Dispatches only for use_now_ll taps, and only when a MyClickListener is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                // The tag was set from an int at bind time, so this unboxes back to the row
                // position.
                int position = (int) v.getTag();
                switch (v.getId()) {
                    case R.id.use_now_ll:
                        myClickListener.onClikUseNowBtn(RedPacketAdapter.this, v, position);
                        break;
                }
            }
        }
    };
}
