package com.zalvebex.youyou.ui.widgets;

import android.view.View;

/**
 * The click listener a dialog hands to its buttons; onClick(View) tells them apart by the view's id.
 */
public interface DialogListener extends View.OnClickListener {
}
