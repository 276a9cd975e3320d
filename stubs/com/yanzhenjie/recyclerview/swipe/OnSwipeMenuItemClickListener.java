// Stand-in for com.yanzhenjie.recyclerview.swipe (SwipeRecyclerView 1.0.x): a swipe menu button was clicked.
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {
    /** direction is SwipeMenuRecyclerView.LEFT_DIRECTION or RIGHT_DIRECTION. */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
