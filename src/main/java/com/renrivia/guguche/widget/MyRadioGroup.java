package com.renrivia.guguche.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts. Every RadioButton in the
 * subtree of a child added to the group joins it; at most one of them is checked at a time.
 */
public class MyRadioGroup extends LinearLayout {
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked || buttonView.getId() == mCheckedId) {
                return;
            }
            int previousId = mCheckedId;
            mCheckedId = buttonView.getId();
            if (previousId != View.NO_ID) {
                View previous = findViewById(previousId);
                if (previous instanceof RadioButton) {
                    ((RadioButton) previous).setChecked(false);
                }
            }
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, mCheckedId);
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        joinRadioButtons(child);
    }

    private void joinRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.isChecked()) {
                mCheckedId = button.getId();
            }
            button.setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                joinRadioButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the RadioButton with this id, unchecking the one checked before. The listener is told
     * only when the checked button changes.
     */
    public void check(int id) {
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
