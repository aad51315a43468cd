package com.zalvebex.onekeyshare.themes.classic;

import android.widget.LinearLayout;

public class PRTHeader extends LinearLayout {

	/**
	 * Only constructor; it passes a null Context to LinearLayout.
	 */
	protected PRTHeader() {
		super(null);
	}
}
