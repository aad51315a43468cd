/*
 * Remembers the last app id passed to init(). A repeat call with that same id skips TTAdSdk.init,
 * while a different id starts the SDK again. get() only returns the SDK's ad manager, so init()
 * has to run first.
 */
package com.galtedor.adsdk.ext.c;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.galtedor.adsdk.ext.b.SdkDetector;

/**
 * Starts the Toutiao SDK once per app id and hands out its ad manager.
 */
public class BytedanceSdkManager {
	private static String initedAppId;

	public static synchronized void init(Context context, String appId) {
		// A null appId throws here, before any SDK call is made.
		if (appId.equals(initedAppId)) {
			return;
		}
		TTAdSdk.init(context, new TTAdConfig.Builder()
				.appId(appId)
				.appName(SdkDetector.getAppName(context))
				.build());
		// Set only after TTAdSdk.init returns, so if init throws, the next call tries again.
		initedAppId = appId;
	}

	public static TTAdManager get() {
		return TTAdSdk.getAdManager();
	}
}
