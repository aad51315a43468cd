/*
 * Frame layout whose setBannerBackground passes the mute flag on to its
 * BannerBackgroundController.
 */
package com.galtedor.adsdk.banner;

import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
	private BannerBackgroundController backgroundController;

	public void setBannerBackground(boolean mute) {
		backgroundController.applyBackground(mute);
	}

	protected BannerAdView() {
		super(null);
	}
}
