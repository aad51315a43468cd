/*
 * Turns an EditText into a mobile-number field. After each edit the text is cut down to its
 * digits, trimmed to 11, regrouped with spaces, and written back only when it differs.
 */
package com.zalvebex.youyou.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A phone-number input shown as "138 1234 5678": digits only, 11 of them, spaces after the
 * third and the seventh.
 */
public class EditTextUtils {

    public static void setupMobileInput(final EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // 13 is the 11 digits plus the two spaces.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        editText.addTextChangedListener(new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace below fires afterTextChanged again, and this flag makes that nested
                // call return at once instead of reformatting in a loop.
                if (formatting) {
                    return;
                }
                String digits = s.toString().replaceAll("\\D", "");
                if (digits.length() > 11) {
                    digits = digits.substring(0, 11);
                }
                StringBuilder sb = new StringBuilder(digits);
                // The insert at 7 runs before the one at 3 so the first insert does not shift the
                // second position: "13812345678" becomes "1381234 5678", then "138 1234 5678".
                if (sb.length() > 7) {
                    sb.insert(7, ' ');
                }
                if (sb.length() > 3) {
                    sb.insert(3, ' ');
                }
                // Text that is already formatted is left untouched, which also ends the nested
                // call.
                if (!sb.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), sb);
                    formatting = false;
                }
            }
        });
    }
}
