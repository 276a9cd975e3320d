/*
 * Used by CommonAdapter for each row: subclasses look up child views by id in convert, and each id
 * is searched once per row.
 */
package com.renrivia.guguche.utils;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerView holder that caches the child views looked up by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a view id to the child found for it inside this row.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A lookup that finds nothing is stored as null, so that id is searched again on the next
        // call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * Returns this so that several setText calls can be chained.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
