// Stand-in for com.yanzhenjie.recyclerview.swipe (SwipeRecyclerView 1.0.x): closes an open swipe menu.
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}
