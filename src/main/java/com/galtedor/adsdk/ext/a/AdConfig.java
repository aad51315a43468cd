/*
 * Mutable settings object handed to each adapter's load(): app and code ids, app name, OAID,
 * Context, mute flag and orientation code. KsRewardAd keeps the reference and reads orientation
 * and mute again in show().
 */
package com.galtedor.adsdk.ext.a;

import android.content.Context;

/** 广告配置类。用于封装广告配置项。
 */
public class AdConfig {
    private String oaid;
    private String appName;
    private String appId;
    private String codeId;
	private Context context;
	private boolean mute;
	/**
	 * 1 is portrait and 2 is landscape; TtRewardAd and IqiyiRewardAd turn any other value into 1.
	 */
	private int orientation;

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public Context getContext() {
		return context;
	}

	public String getOaid() {
		return oaid;
	}

	public int getOrientation() {
		return orientation;
	}

	public String getCodeId() {
		return codeId;
	}

	public boolean isMute() {
		return mute;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setOaid(String oaid) {
		this.oaid = oaid;
	}

	public void setReserved(String reserved) {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}
}
