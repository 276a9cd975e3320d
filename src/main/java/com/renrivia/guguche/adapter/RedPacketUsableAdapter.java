/*
 * Lists red packets like RedPacketAdapter, but for choosing one against an order price. The use
 * button is hidden on every row, and the icon marks whether the order meets the packet's quota.
 * getView reuses a tag-cached ViewHolder, binds content, expirationTime and money, then compares
 * price with the quota parsed from text. The use_now_ll click wiring mirrors RedPacketAdapter,
 * forwarding the tagged position to the MyClickListener set through setOnChildViewClickListener.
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

public class RedPacketUsableAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Map<String, Object>> listData;
    /**
     * Compared with every row's quota; it must not be null, since the comparison unboxes it.
     */
    private Double price;//订单价格

    public RedPacketUsableAdapter(Context context, ArrayList<Map<String, Object>> listData, Double price) {
        this.context = context;
        this.listData = listData;
        this.price = price;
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
            vh.red_packet_img = (ImageView) convertView.findViewById(R.id.red_packet_img);

            vh.use_now_ll.setOnClickListener(mOnClickListener);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Refreshed on each bind so that a recycled row carries its current position.
        vh.use_now_ll.setTag(position);

        Map<String, Object> map = listData.get(position);
        vh.red_packet_title_tv.setText((CharSequence) map.get("content"));
        vh.term_validity_tv.setText((CharSequence) map.get("expirationTime"));
        vh.packet_size_tv.setText((CharSequence) map.get("money"));

        // Hidden on every bind, so a recycled row never shows the button.
        vh.use_now_ll.setVisibility(View.GONE);

        // Here quota must be a String holding a number; null or non-numeric text makes the parse
        // below throw.
        String quota = (String) map.get("quota");
        vh.red_packet_remak_tv.setText("满" + quota + "元可用");

        // Meeting the quota exactly counts: with price 100.0, quota "100" shows the selected icon
        // and quota "150" the normal one. Both branches set the icon because a recycled row keeps
        // its old one.
        if (price >= Double.parseDouble(quota)){
            vh.red_packet_img.setBackgroundResource(R.drawable.icon_redpacket_select);
        }else{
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
        public ImageView red_packet_img;
    }

    private RedPacketUsableAdapter.MyClickListener myClickListener;

    public void setOnChildViewClickListener(RedPacketUsableAdapter.MyClickListener itemClickListener) {
        this.myClickListener = itemClickListener;
    }

    public interface MyClickListener {
        public void onClikUseNowBtn(RedPacketUsableAdapter parentAdapter, View convertView, int position);
    }

    /**
     * As in RedPacketAdapter, the position comes from the tag set on each bind, and nothing
     * happens when no listener is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                int position = (int) v.getTag();
                switch (v.getId()) {
                    case R.id.use_now_ll:
                        myClickListener.onClikUseNowBtn(RedPacketUsableAdapter.this, v, position);
                        break;
                }
            }
        }
    };
}
