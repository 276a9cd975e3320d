// Stand-in for com.mcxtzhang.indexlib (SuspensionIndexBar): draws a letter title above the first row of each
// group and keeps the current group's title stuck to the top of the list.
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * Reserves a 30 dp band above each row whose tag differs from the previous row's and paints the
 * tag there, then repaints the first visible row's tag pinned at the top, pushed up by the next
 * group's title. Title height, text size and padding are fixed here, with no setters for them as
 * the library's decoration has.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private List<? extends ISuspensionInterface> mDatas;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTitleHeight;
    private final int mTextPadding;
    private int mHeaderViewCount;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
        mTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        bgPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.BLACK);
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        return this;
    }

    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
        return this;
    }

    public SuspensionDecoration setColorTitleBg(int color) {
        bgPaint.setColor(color);
        return this;
    }

    public SuspensionDecoration setColorTitleFont(int color) {
        textPaint.setColor(color);
        return this;
    }

    private String tagAt(int pos) {
        if (mDatas == null || pos < 0 || pos >= mDatas.size() || !mDatas.get(pos).isShowSuspension()) return null;
        return mDatas.get(pos).getSuspensionTag();
    }

    /** True when the data row at pos starts a new group. */
    private boolean startsGroup(int pos) {
        String tag = tagAt(pos);
        return tag != null && (pos == 0 || !TextUtils.equals(tag, tagAt(pos - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view) - mHeaderViewCount;
        outRect.set(0, startsGroup(pos) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child) - mHeaderViewCount;
            if (startsGroup(pos)) {
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(c, parent, bottom - mTitleHeight, tagAt(pos));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) return;
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        String tag = tagAt(first - mHeaderViewCount);
        if (tag == null) return;
        int top = parent.getPaddingTop();
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(first);
        // The next group's title pushes this one up.
        if (holder != null && startsGroup(first - mHeaderViewCount + 1)
                && holder.itemView.getBottom() < top + mTitleHeight) {
            top = holder.itemView.getBottom() - mTitleHeight;
        }
        drawTitle(c, parent, top, tag);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        int left = parent.getPaddingLeft();
        c.drawRect(left, top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        c.drawText(tag, left + mTextPadding, top + mTitleHeight / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
