package com.zalvebex.youyou.ui.adapter.listener;

import android.view.View;

/**
 * A tap on a whole list row.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
