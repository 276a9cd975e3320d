// Stand-in for com.yanzhenjie.recyclerview.swipe (SwipeRecyclerView 1.0.x): adapter whose rows are the
// content view followed by the right-menu buttons, in a row scrolled sideways to reveal them.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps each content view whose right menu has items in a HorizontalScrollView row, which snaps
 * open or shut at half the menu width when released. Buttons are plain text views, and the
 * library's icons and its own swipe layout have no counterpart here.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    /** Left menus are not shown (no caller fills one). */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = onCreateContentView(parent, viewType);
        if (parent instanceof SwipeMenuRecyclerView) {
            SwipeMenuRecyclerView recycler = (SwipeMenuRecyclerView) parent;
            SwipeMenu left = new SwipeMenu(), right = new SwipeMenu();
            if (recycler.getSwipeMenuCreator() != null) {
                recycler.getSwipeMenuCreator().onCreateMenu(left, right, viewType);
            }
            // Only the right menu is built. A left menu filled by the creator is dropped, where
            // the library shows it on a rightward swipe, so clicks always report RIGHT_DIRECTION.
            if (!right.items.isEmpty()) content = new SwipeMenuLayout(recycler, content, right);
        }
        return onCompatCreateViewHolder(content, viewType);
    }

    static class SwipeMenuLayout extends HorizontalScrollView implements Closeable {
        private final View content;
        private final GestureDetector taps;

        SwipeMenuLayout(final SwipeMenuRecyclerView recycler, View content, SwipeMenu menu) {
            super(recycler.getContext());
            this.content = content;
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout row = new LinearLayout(getContext());
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            row.addView(content, new LinearLayout.LayoutParams(0,
                    lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setGravity(Gravity.CENTER);
                if (item.backgroundRes != 0) button.setBackgroundResource(item.backgroundRes);
                final int menuPosition = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnSwipeMenuItemClickListener listener = recycler.getSwipeMenuItemClickListener();
                        if (listener != null) {
                            listener.onItemClick(SwipeMenuLayout.this, recycler.getChildAdapterPosition(SwipeMenuLayout.this),
                                    menuPosition, SwipeMenuRecyclerView.RIGHT_DIRECTION);
                        }
                    }
                });
                row.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
            }
            addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A scroll view takes no clicks from touches, so taps and long presses on the row are passed on here.
            taps = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (getScrollX() != 0) smoothCloseMenu();
                    else performClick();
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    performLongClick();
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            taps.onTouchEvent(ev);
            boolean handled = super.onTouchEvent(ev);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int menuWidth = getChildAt(0).getWidth() - getWidth();
                smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
            }
            return handled;
        }

        @Override
        public void smoothCloseMenu() {
            smoothScrollTo(0, 0);
        }
    }
}
