package com.galtedor.adsdk.d;

import android.content.Context;

/**
 * 激励视频类，代表一个媒体的一个激励视频广告位。
 */
public class AdLoader {
	private RewardVideoController impl;

	/**
	 * 创建视频工厂对象
	 * @param context 上下文
	 * @param appid 媒体appid
	 * @param codeid 媒体广告位id
	 * @param orientation 1表示竖屏，2表示横屏
	 * @param listener 广告事件监听器
	 */
	public AdLoader(Context context, String appid, String codeid, int orientation, AdEventListener listener) {
		// Both ids must be non-empty; otherwise no controller is created and impl stays null.
		if (null == appid || 0 == appid.length() || null == codeid || 0 == codeid.length()) {
			return;
		}

		impl = new RewardVideoController(context, appid, codeid, orientation, listener);
	}

	/**
	 * 加载视频。
	 */
	public void load() {
		// Uses the controller built in the constructor.
		impl.load();
	}

	/**
	 * 显示视频浮层。
	 */
	public void show(Context context) {
		impl.show(context);
	}

	/** 视频事件监听器
	 */
	public interface AdEventListener {
		public void onADShow();      //广告展现
		public void onVideoCached(); //视频缓存成功
		public void onError(int code); //错误事件
		public void onADClick();     //广告点击
		public void onADClose();     //广告关闭
		public void onReward();      //给予激励
		public void onVideoComplete(); //视频播放完毕
	}

}
