// Stand-in for com.mcxtzhang.indexlib (SuspensionIndexBar): the A-Z side bar; touching a letter shows it
// in the hint view and scrolls the list to that letter's first row.
package com.mcxtzhang.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.IndexBar.helper.IndexBarDataHelperImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexBar extends View {
    private static final List<String> ALL_INDEX = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    private final IndexBarDataHelperImpl dataHelper = new IndexBarDataHelperImpl();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mIndexDatas = ALL_INDEX;
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private boolean isNeedRealIndex;
    private TextView mPressedShowTextView;
    private LinearLayoutManager mLayoutManager;
    private int mHeaderViewCount;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size and colour are fixed here; the library's IndexBar reads its text size and
        // pressed background from XML attributes, which this stub ignores.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public IndexBarDataHelperImpl getDataHelper() {
        return dataHelper;
    }

    public IndexBar setmPressedShowTextView(TextView view) {
        mPressedShowTextView = view;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        updateIndex();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    public IndexBar setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
        return this;
    }

    /** Sorts the rows in place (see the data helper) and, with a real index, shows only their letters. */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        mSourceDatas = sourceDatas;
        dataHelper.sortSourceDatas(sourceDatas);
        updateIndex();
        return this;
    }

    private void updateIndex() {
        if (!isNeedRealIndex) {
            mIndexDatas = ALL_INDEX;
        } else {
            mIndexDatas = new ArrayList<>();
            if (mSourceDatas != null) {
                for (BaseIndexPinyinBean bean : mSourceDatas) {
                    String tag = bean.getBaseIndexTag();
                    if (tag != null && !mIndexDatas.contains(tag)) mIndexDatas.add(tag);
                }
            }
        }
        requestLayout();
        invalidate();
    }

    private float rowHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, mIndexDatas.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float cell = paint.getTextSize() * 1.5f;
        setMeasuredDimension(
                resolveSize((int) cell + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (cell * mIndexDatas.size()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < mIndexDatas.size(); i++) {
            float centre = getPaddingTop() + row * i + row / 2;
            canvas.drawText(mIndexDatas.get(i), x, centre - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Unlike the library's IndexBar, which switches to its pressed background while
            // touched, this stub only updates the hint view and scrolls.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mIndexDatas.isEmpty()) return true;
                int i = (int) ((event.getY() - getPaddingTop()) / rowHeight());
                String letter = mIndexDatas.get(Math.max(0, Math.min(mIndexDatas.size() - 1, i)));
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setText(letter);
                    mPressedShowTextView.setVisibility(View.VISIBLE);
                }
                scrollTo(letter);
                return true;
            default:
                if (mPressedShowTextView != null) mPressedShowTextView.setVisibility(View.GONE);
                return true;
        }
    }

    private void scrollTo(String letter) {
        if (mLayoutManager == null || mSourceDatas == null) return;
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (letter.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                mLayoutManager.scrollToPositionWithOffset(i + mHeaderViewCount, 0);
                return;
            }
        }
    }
}
