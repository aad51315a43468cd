// Part of the SmartRefreshLayout stand-in: a header or footer, told what to show for each state.
package com.scwang.smart.refresh.layout.api;

public interface RefreshComponent {
    /** state is one of the SmartRefreshLayout.STATE_* values. */
    void onStateChanged(int state);
}
