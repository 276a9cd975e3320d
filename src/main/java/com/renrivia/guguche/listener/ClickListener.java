/*
 * Callback contract for clicks and long clicks on an item identified by position.
 */
package com.renrivia.guguche.listener;

import android.view.View;

public interface ClickListener {
    public void onItemClick(int position, View v);

    public void onItemLongClick(int position, View v);

}
