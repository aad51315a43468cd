/*
 * Single-method callback that receives a View once it is ready.
 */
package com.zalvebex.youyou.config;

import android.view.View;

public interface ViewCallback {
    void onViewReady(View view);
}
