package com.renrivia.guguche.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * VIN input. The text is shown upper-cased in groups of four separated by spaces, e.g.
 * "LSVA M4BG 8EN0 1234 5"; getRealText returns it without the spaces.
 */
public class RichEditText extends AppCompatEditText {

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String raw = s.toString().replaceAll("\\s", "").toUpperCase();
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < raw.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        shown.append(' ');
                    }
                    shown.append(raw.charAt(i));
                }
                // Replacing calls this again with the formatted text, which then stays as it is.
                if (!shown.toString().equals(s.toString())) {
                    s.replace(0, s.length(), shown);
                }
            }
        });
    }

    /**
     * 输入的vin码，不含显示用的空格
     */
    public String getRealText() {
        return getText().toString().replaceAll("\\s", "");
    }
}
