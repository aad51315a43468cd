package com.zalvebex.youyou.ui.adapter.listener;

import android.view.View;

/**
 * A tap on a view inside a list row (a button of the row).
 */
public interface OnItemChildClickListener {

    void onItemChildClick(View view, int position);
}
