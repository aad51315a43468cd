/*
 * A bare LinearLayout subclass that only forwards its context.
 */
package com.zalvebex.onekeyshare.themes.classic;

import android.content.Context;
import android.widget.LinearLayout;

public class PRTHeader extends LinearLayout {

	public PRTHeader(Context context) {
		super(context);
	}
}
