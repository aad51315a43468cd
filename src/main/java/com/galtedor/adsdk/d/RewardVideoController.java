/*
 * Builds one ad config from the caller's app id, code id and orientation, plus the app name and
 * OAID, and wraps the caller's event listener in a RewardAdListener that forwards each event.
 * load() picks one adapter by SDK presence, keeps it in that adapter's own field and passes it the
 * config and listener. show() then calls whichever field is set, so load() must run before show(),
 * and show() does nothing until it has.
 */
package com.galtedor.adsdk.d;

import android.content.Context;

import com.galtedor.adsdk.b.OaidHelper;
import com.galtedor.adsdk.ext.a.AdConfig;
import com.galtedor.adsdk.ext.b.SdkDetector;
import com.galtedor.adsdk.ext.d.BaiduRewardAd;
import com.galtedor.adsdk.ext.d.GdtRewardAd;
import com.galtedor.adsdk.ext.d.IqiyiRewardAd;
import com.galtedor.adsdk.ext.d.KsRewardAd;
import com.galtedor.adsdk.ext.d.RewardAdListener;
import com.galtedor.adsdk.ext.d.TtRewardAd;

/**
 * Drives one reward-video slot through the adapter of the first SDK found in the app: Toutiao,
 * GDT, Kuaishou, Baidu, else iQIYI (whose adapter reports the error itself when it is absent).
 */
class RewardVideoController {
	private final AdConfig config = new AdConfig();
	private final RewardAdListener listener;
	private TtRewardAd ttAd;
	private GdtRewardAd gdtAd;
	private KsRewardAd ksAd;
	private BaiduRewardAd baiduAd;
	private IqiyiRewardAd iqiyiAd;

	RewardVideoController(Context context, String appid, String codeid, int orientation, final AdLoader.AdEventListener eventListener) {
		config.setContext(context);
		config.setAppId(appid);
		config.setCodeId(codeid);
		config.setOrientation(orientation);
		config.setAppName(SdkDetector.getAppName(context));
		config.setOaid(OaidHelper.getInstance().getOaid(context));
		// Every callback checks eventListener for null first, so a controller built with a null
		// listener still loads and shows, and its events are dropped.
		listener = new RewardAdListener() {
			public void onVideoCached() {
				if (null != eventListener) eventListener.onVideoCached();
			}
			public void onError(int code) {
				if (null != eventListener) eventListener.onError(code);
			}
			public void onADShow() {
				if (null != eventListener) eventListener.onADShow();
			}
			public void onADClick() {
				if (null != eventListener) eventListener.onADClick();
			}
			public void onADClose() {
				if (null != eventListener) eventListener.onADClose();
			}
			public void onVideoComplete() {
				if (null != eventListener) eventListener.onVideoComplete();
			}
			public void onReward() {
				if (null != eventListener) eventListener.onReward();
			}
		};
	}

	/**
	 * Each call creates a new adapter and overwrites only the field of the chosen branch; the
	 * other fields keep whatever an earlier call stored.
	 */
	void load() {
		if (SdkDetector.hasTt()) {
			ttAd = new TtRewardAd();
			ttAd.load(config, listener);
		}
		else if (SdkDetector.hasGdt()) {
			gdtAd = new GdtRewardAd();
			gdtAd.load(config, listener);
		}
		else if (SdkDetector.hasKs()) {
			ksAd = new KsRewardAd();
			ksAd.load(config, listener);
		}
		else if (SdkDetector.hasBaidu()) {
			baiduAd = new BaiduRewardAd();
			baiduAd.load(config, listener);
		}
		else {
			iqiyiAd = new IqiyiRewardAd();
			iqiyiAd.load(config, listener);
		}
	}

	/**
	 * Checks the fields in the same order load() fills them. The GDT and Baidu adapters are shown
	 * without a context.
	 */
	void show(Context context) {
		if (null != ttAd) ttAd.show(context);
		else if (null != gdtAd) gdtAd.show();
		else if (null != ksAd) ksAd.show(context);
		else if (null != baiduAd) baiduAd.show();
		else if (null != iqiyiAd) iqiyiAd.show(context);
	}
}
