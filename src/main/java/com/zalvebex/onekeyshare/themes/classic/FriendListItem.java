package com.zalvebex.onekeyshare.themes.classic;

import android.widget.LinearLayout;

public class FriendListItem extends LinearLayout {

	/**
	 * Only constructor; hands the LinearLayout superclass a null Context.
	 */
	protected FriendListItem() {
		super(null);
	}
}
