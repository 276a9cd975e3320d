/*
 * Item click callbacks carrying parent, clicked view, typed item and position; long-click returns
 * a boolean.
 */
package com.renrivia.guguche.utils;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T t, int position);
    boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
}
