/*
 * Fills a ListView with emergency phone entries built from strings. An entry that also appears in
 * phoneTag is a section title: it uses the title layout and is disabled for clicks. Any other
 * entry is a "name,number" pair, split on the comma into two texts. Each getView call inflates a
 * new view and does not reuse convertView.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivia.guguche.R;

import java.util.List;

/**
 * 应急电话适配器
 */

public class EmergencyTelephoneAdapter extends BaseAdapter {

    private Context context;
    private List<String> listData;
    private List<String> phoneTag; //标识列表条目类型：可点击和仅显示
    private int[] insuranceImageIds;

    public EmergencyTelephoneAdapter(Context context, List<String> listData, List<String> phoneTag,int[] insuranceImageIds){
        this.context = context;
        this.listData = listData;
        this.phoneTag=phoneTag;
        this.insuranceImageIds=insuranceImageIds;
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
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled exactly when the entry text is in phoneTag. A phone row whose text equals a
        // title would also be disabled.
        return phoneTag.contains( getItem(position) )?false :super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;

        if(phoneTag.contains(listData.get(position))){
            view = LayoutInflater.from(context).inflate(R.layout.emergency_telephone_item,parent,false);
            TextView phone_title=(TextView) view.findViewById(R.id.phone_title);
            phone_title.setText(listData.get(position));
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.emergency_telephone_itme3,parent,false);

            ImageView insurance_img=(ImageView) view.findViewById(R.id.insurance_img);
            TextView  phone_name=(TextView) view.findViewById(R.id.phone_name);
            TextView  phone_number=(TextView) view.findViewById(R.id.phone_number);

            // Needs at least one comma, or data[1] is out of range. Anything after a second comma
            // is ignored.
            String[] data=listData.get(position).split(",");
            // Only positions from 8 on get an image, taken from insuranceImageIds[position - 8];
            // for example, position 10 uses index 2. Earlier rows keep the layout's own
            // background.
            if(position>7){
                insurance_img.setBackgroundResource(insuranceImageIds[position-8]);
            }
            phone_name.setText(data[0]);
            phone_number.setText(data[1]);
        }



        return view;
    }


}
