package com.zalvebex.youyou.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last. With a bound
 * TextView (with(view)), create() also puts the text into it and makes its links tappable.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private TextView view;
    private int start;

    public static SpanUtils with(TextView view) {
        SpanUtils utils = new SpanUtils();
        utils.view = view;
        return utils;
    }

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text == null ? "null" : text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    /** Text size in pixels. */
    public SpanUtils setFontSize(int px) {
        return span(new AbsoluteSizeSpan(px, false));
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        return span(span);
    }

    private SpanUtils span(Object span) {
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        if (view != null) {
            view.setText(builder);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return builder;
    }
}
