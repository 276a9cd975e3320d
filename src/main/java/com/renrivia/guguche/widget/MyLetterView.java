/*
 * Draws the 26 letters in equal rows and maps touches into the same rows. onDraw and onTouchEvent
 * both divide the view height by LETTERS.length, so a letter's drawn row and its touch area always
 * match. setTextView and setOnSlidingListener need to be called before the first touch, because
 * onTouchEvent uses both without a null check.
 */
package com.renrivia.guguche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index "A".."Z". Touching or sliding over it reports the letter under the finger
 * and shows it in the overlay TextView, which is hidden again when the finger lifts.
 */
public class MyLetterView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * −1 means no letter is chosen, so the first touch of each gesture always reports a letter.
     */
    private int choose = -1;//当前选中的字母
    private TextView mTextDialog;
    private OnSlidingListener onSlidingListener;

    public MyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp: scaledDensity includes the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnSlidingListener(OnSlidingListener onSlidingListener) {
        this.onSlidingListener = onSlidingListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the bottom of row i, raised by the descent so that descenders
            // stay inside the row; x is the centre because the paint aligns text to the centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 520, y 130 gives 130/520×26 = 6.5, which truncates to 6, "G"; a small
        // negative y also truncates to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting lets the same letter be reported again on the next touch.
                choose = -1;
                mTextDialog.setVisibility(View.GONE);
                break;
            default:
                // Reports only when the finger enters a new row, and ignores y values that fall
                // outside the letters.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    mTextDialog.setText(LETTERS[index]);
                    mTextDialog.setVisibility(View.VISIBLE);
                    onSlidingListener.sliding(LETTERS[index]);
                }
                break;
        }
        // Consumes every event so that the move and up events of the gesture keep coming to this
        // view.
        return true;
    }

    public interface OnSlidingListener {
        void sliding(String letter);
    }
}
