/*
 * Adapts OutputGridAdapter for callers that work with a List. The constructor copies the given
 * list into an ArrayList. setOnItemClickLitener wraps the caller's List listener inside the
 * parent's ArrayList listener.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plate-prefix grid: the single-choice grid of OutputGridAdapter, taking and reporting a List.
 */
public class CarHeadGridAdapter extends OutputGridAdapter {

    public interface OnItemClickListener {

        void onItemClick(View view, int postion, List<String> mItems);

    }

    public CarHeadGridAdapter(Context cxt, List<String> items) {
        // Copying means later changes to the caller's list are not seen by the grid; a null list
        // throws NullPointerException here.
        super(cxt, new ArrayList<>(items));
    }

    public void setOnItemClickLitener(final OnItemClickListener mOnItemClickListener) {
        super.setOnItemClickLitener(new OutputGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, ArrayList<String> mItems) {
                // The parent's ArrayList is passed on unchanged and simply typed as a List.
                mOnItemClickListener.onItemClick(view, postion, mItems);
            }
        });
    }
}
