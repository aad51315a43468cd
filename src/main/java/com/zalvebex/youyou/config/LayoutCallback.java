/*
 * Callback through which a preloader hands over a loaded, non-null ad layout.
 */
package com.zalvebex.youyou.config;

import android.widget.FrameLayout;

public interface LayoutCallback {
    void onLayoutReady(FrameLayout layout);
}
