/*
 * Subclasses implement applyBackground, which BannerAdView calls with its mute flag.
 */
package com.galtedor.adsdk.banner;

/**
 * 设置横幅广告的背景。
 */
public abstract class BannerBackgroundController {

	public abstract void applyBackground(boolean mute);

}
