package com.zalvebex.youyou.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalvebex.youyou.R;

/**
 * A spinner with a line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView loadText;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_loading);
        loadText = findViewById(R.id.tv_loading_text);
    }

    public void setLoadText(String text) {
        loadText.setText(text);
    }
}
