// Stand-in for com.bigkoo.pickerview (Android-PickerView 2.x): the option picker, only named as a field type.
package com.bigkoo.pickerview;

public class OptionsPickerView {
}
