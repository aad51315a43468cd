/*
 * Static probes that report whether an ad SDK is linked in by looking up one of its classes with
 * Class.forName, plus a version string and the host app's label. Each adapter calls one probe at
 * the start of load() to choose between initialising its SDK and reporting onError(-1).
 */
package com.galtedor.adsdk.ext.b;

import android.content.Context;

/**
 * 探测聚合SDK内部所含的各家SDK是否存在。
 */
public class SdkDetector {

	/** 聚合SDK版本。
	 */
	public static String getVersion() {
		return "1.0.0";
	}

	/** 检测百度SDK。
	 */
	public static boolean hasBaidu() {
		Class clazz;
		try {
			// Only ClassNotFoundException counts as absent; other lookup errors are not caught.
			clazz = Class.forName("com.baidu.mobads.AdView");
		}
		catch (ClassNotFoundException e) {
			clazz = null;
		}
		return null != clazz;
	}

	/** 检测广点通SDK。
	 */
	public static boolean hasGdt() {
		Class<?> clazz;
		try {
			clazz = Class.forName("com.qq.e.comm.managers.status.SDKStatus");
		}
		catch (ClassNotFoundException e) {
			clazz = null;
		}
 		return null != clazz;
	}

	/** 检测是否有快手SDK。
	 */
	public static boolean hasKs() {
		Class<?> ks;
		try {
			ks = Class.forName("com.kwad.sdk.api.KsAdSDK");
		}
		catch (ClassNotFoundException e) {
			ks = null;
		}
        return null != ks;
	}

    /** 检测是否有京东SDK。
     */
    public static boolean hasJd() {
        Class<?> jd;
        try {
            jd = Class.forName("com.jd.ad.sdk.JadYunSdk");
        }
        catch (ClassNotFoundException e) {
            jd = null;
        }
        return null != jd;
    }

	/** 检测是否有头条SDK。
	 */
	public static boolean hasTt() {
        Class<?> tt;
        try {
            tt = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
        }
        catch (ClassNotFoundException e) {
            tt = null;
        }
        return null != tt;
	}

	/**
	 * 获取媒体应用程序名称
	 */
	public static synchronized String getAppName(Context context) {
    	try {
    		// Loads the label resource named by labelRes. A label given as plain text (labelRes
    		// 0), or any other failure, ends in the " " fallback.
    		int res = context.getPackageManager().getPackageInfo(
    				  context.getPackageName(), 0).applicationInfo.labelRes;
			return context.getResources().getString(res);
		}
    	catch (Exception e) {
			e.printStackTrace();
		}
        return " ";
    }

}
