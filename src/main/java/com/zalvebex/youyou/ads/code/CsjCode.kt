/*
 * Hands out code IDs round-robin from the list given to setCodeIds, falling back to
 * AdCodeIds.D_CSJ_VEDIO when no list is set or it is empty. Position and list live in this object
 * and are shared by all callers.
 */
package com.zalvebex.youyou.ads.code

import com.zalvebex.youyou.manager.AdCodeIds
import com.zalvebex.youyou.utils.LogUtils

object CsjCode {
    private val TAG: String = CsjCode::class.java.simpleName

    private var position: Int = 0
    private var total: Int = 0
    private var codeIds: List<String>? = null

    fun nextCodeId(): String {
        val codeId = if (total <= 0 || codeIds == null) {
            AdCodeIds.D_CSJ_VEDIO
        } else {
            // Wraps to the start, e.g. with 3 IDs calls return indexes 0, 1, 2, 0; this also
            // catches a position left too high after a shorter list is set.
            if (position >= total) position = 0
            codeIds!![position].also {
                LogUtils.debug(TAG, "穿山甲激励视频-->总大小:$total   当前位置:$position   当前位置codeId:$it")
                position++
            }
        }
        return codeId
    }

    fun setCodeIds(codeIds: List<String>?) {
        // A null list is ignored and the previous list kept; position is not reset.
        codeIds?.let {
            this.codeIds = codeIds
            total = codeIds.size
        }
    }
}
