/*
 * Single-method callback told which View has just been shown.
 */
package com.zalvebex.youyou.config;

import android.view.View;

public interface ViewListener {
    void onViewShow(View view);
}
