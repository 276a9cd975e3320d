package com.renrivia.guguche.widget;

/**
 * The bottom sheet of choices AnnualCalculatorActivity implements the listener of. The car type now
 * comes from SelectCarTypeActivity, so nothing shows a sheet and only the listener type is used.
 */
public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
