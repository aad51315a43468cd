package com.zalvebex.youyou.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalvebex.youyou.R;

/**
 * A confirm dialog: title, content and a left and a right button, both reported to the
 * listener (ids dialog_btn_left and dialog_btn_right).
 */
public class CustomDialogAsApple extends Dialog {

    private final TextView title;
    private final TextView content;
    private final TextView left;
    private final TextView right;
    private CountDownTimer rightDelay;

    public CustomDialogAsApple(Context context, DialogListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_custom_apple);
        title = findViewById(R.id.tv_dialog_title);
        content = findViewById(R.id.tv_dialog_content);
        left = findViewById(R.id.dialog_btn_left);
        right = findViewById(R.id.dialog_btn_right);
        left.setOnClickListener(listener);
        right.setOnClickListener(listener);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setContent(CharSequence text) {
        content.setText(text);
    }

    /** Gravity of the content text, e.g. Gravity.START for step lists. */
    public void setContentGravity(int gravity) {
        content.setGravity(gravity);
    }

    public void setLeft(String text) {
        left.setText(text);
    }

    public void setRight(String text) {
        right.setText(text);
    }

    /**
     * The right button shows the seconds left and can be pressed only once they have run out.
     */
    public void setRightDelay(final String text, int seconds) {
        right.setEnabled(false);
        right.setText(text + "(" + seconds + ")");
        if (rightDelay != null) {
            rightDelay.cancel();
        }
        rightDelay = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                right.setText(text + "(" + ((millisUntilFinished + 999) / 1000) + ")");
            }

            @Override
            public void onFinish() {
                right.setText(text);
                right.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void dismiss() {
        if (rightDelay != null) {
            rightDelay.cancel();
            rightDelay = null;
            right.setText(right.getText().toString().replaceAll("\\(\\d+\\)$", ""));
            right.setEnabled(true);
        }
        super.dismiss();
    }
}
