/*
 * Fills a grid with one RadioButton per string and keeps a single selection across the cells by
 * remembering the selected position and button. The cells cannot share one RadioGroup. A click
 * unchecks the previously selected button, records the new one and reports it with the position
 * and the item list. getView re-derives each recycled button's checked state from the stored
 * position. Click handlers are attached only if a listener was already set when a cell is drawn.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrivia.guguche.R;

import java.util.ArrayList;

public class OutputGridAdapter extends BaseAdapter {

    public interface OnItemClickListener {

        void onItemClick(View view, int postion, ArrayList<String> mItems);

    }

    ArrayList<String> mItems;
    Context mCtx;
    LayoutInflater layoutInflater;
    RadioGroup rgp;
    /**
     * -1 means no selection; any click sets it to that cell's position.
     */
    private int mSelectedPosition = -1;//选中的位置
    private RadioButton mSelectedRB;//选中的RadioButton
    private OnItemClickListener mOnItemClickListener;

    public OutputGridAdapter(Context cxt, ArrayList<String> items) {
        this.mItems = items;
        this.mCtx = cxt;
        rgp = new RadioGroup(cxt);
        layoutInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied to the cell.
            convertView = layoutInflater.inflate(R.layout.item_pailiang, null);
            holder = new Holder();

            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rod_feizijia);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.radioButton.setText(mItems.get(position));

        if (mOnItemClickListener != null) {
            final Holder holderRef = holder;
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: selecting 2 and then 5 unchecks the button at 2 before recording 5;
                    // a repeat click on 5 leaves it checked.
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }
                    mSelectedPosition = position;
                    mSelectedRB = (RadioButton) v;
                    mOnItemClickListener.onItemClick(holderRef.radioButton, position, mItems);
                }
            });
        }
        // Recycled buttons keep their old check state, so it is reset here. If the selected
        // position is now drawn in another button, mSelectedRB follows it so that the next click
        // unchecks the visible one.
        if (mSelectedPosition != position) {
            holder.radioButton.setChecked(false);
        } else {
            holder.radioButton.setChecked(true);
            if (mSelectedRB != null && holder.radioButton != mSelectedRB) {
                mSelectedRB = holder.radioButton;
            }
        }
        return convertView;
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    private class Holder {
        RadioButton radioButton;

    }

}
