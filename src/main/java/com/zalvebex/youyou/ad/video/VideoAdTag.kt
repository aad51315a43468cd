/*
 * Log tag shared by the video ad code, taken from WnVideoAdManager's simple class name.
 */
package com.zalvebex.youyou.ad.video

val TAG: String = WnVideoAdManager::class.java.simpleName
