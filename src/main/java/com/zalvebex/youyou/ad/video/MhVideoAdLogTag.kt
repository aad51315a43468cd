/*
 * Supplies MhVideoAdManager's simple class name as a log tag, computed once.
 */
package com.zalvebex.youyou.ad.video

object MhVideoAdLogTag {
    private val TAG = MhVideoAdManager::class.java.simpleName

    @JvmStatic
    fun getTag(): String {
        return TAG
    }
}
