package com.zalvebex.youyou.ui.widgets.seekbar;

import android.content.res.Resources;

public class BubbleUtils {

    /** Density-independent pixels to pixels on this screen, rounded. */
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
