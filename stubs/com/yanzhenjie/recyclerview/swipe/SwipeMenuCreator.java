// Stand-in for com.yanzhenjie.recyclerview.swipe (SwipeRecyclerView 1.0.x): fills a row's menus per view type.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
