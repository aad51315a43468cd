/*
 * A bare LinearLayout subclass that only passes its context to the superclass.
 */
package com.zalvebex.onekeyshare.themes.classic;

import android.content.Context;
import android.widget.LinearLayout;

public class FriendListItem extends LinearLayout {

	public FriendListItem(Context context) {
		super(context);
	}
}
