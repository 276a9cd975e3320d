// Stand-in for com.bigkoo.pickerview (Android-PickerView 2.x): a date picker dialog with one number
// wheel per field of the type; the confirm button hands the picked date to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView {
    /**
     * Only two of the library's types are present; Android-PickerView also has types with hours
     * and minutes, which this stub cannot build.
     */
    public enum Type {YEAR_MONTH_DAY, YEAR_MONTH}

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final int[] fields;
    private final Calendar time = Calendar.getInstance();
    private int startYear = 1900, endYear = 2100;
    private boolean cyclic, cancelable;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        fields = type == Type.YEAR_MONTH_DAY ? new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH}
                : new int[]{Calendar.YEAR, Calendar.MONTH};
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        time.setTime(date == null ? new Date() : date);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** Whether a tap outside the picker closes it. */
    public TimePickerView setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Calendar cal = (Calendar) time.clone();
        cal.set(Calendar.YEAR, Math.max(startYear, Math.min(endYear, cal.get(Calendar.YEAR))));
        final List<NumberPicker> pickers = new ArrayList<>();
        LinearLayout row = new LinearLayout(context);
        for (int f : fields) {
            int offset = f == Calendar.MONTH ? 1 : 0;
            NumberPicker picker = new NumberPicker(context);
            picker.setTag(f);
            picker.setMinValue(f == Calendar.YEAR ? startYear : cal.getMinimum(f) + offset);
            picker.setMaxValue(f == Calendar.YEAR ? endYear
                    : (f == Calendar.DAY_OF_MONTH ? cal.getActualMaximum(f) : cal.getMaximum(f)) + offset);
            picker.setValue(cal.get(f) + offset);
            picker.setWrapSelectorWheel(cyclic);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    read(cal, pickers);
                }
            });
            pickers.add(picker);
            row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        read(cal, pickers);
                        time.setTime(cal.getTime());
                        if (listener != null) listener.onTimeSelect(cal.getTime());
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /** Copies the wheels into cal, keeping the day within the picked month, and fits the day wheel to it. */
    private static void read(Calendar cal, List<NumberPicker> pickers) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        NumberPicker dayPicker = null;
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (NumberPicker p : pickers) {
            int f = (Integer) p.getTag();
            if (f == Calendar.DAY_OF_MONTH) {
                dayPicker = p;
                day = p.getValue();
            } else {
                cal.set(f, p.getValue() - (f == Calendar.MONTH ? 1 : 0));
            }
        }
        int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, max));
        if (dayPicker != null) dayPicker.setMaxValue(max);
    }
}
