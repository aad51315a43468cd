/*
 * Round-robins code IDs from the list set by setCodeIds, falling back to AdIdManager.feedAdId
 * while no list or an empty one is set. Its cursor and list are shared state in this object, so
 * every caller advances the same position.
 */
package com.zalvebex.youyou.ads.code

import com.zalvebex.youyou.manager.AdIdManager
import com.zalvebex.youyou.utils.LogUtils

object YlhCode {
    private val TAG: String = YlhCode::class.java.simpleName

    private var position: Int = 0
    private var total: Int = 0
    private var codeIds: List<String>? = null

    fun nextCodeId(): String {
        val codeId = if (total <= 0 || codeIds == null) {
            AdIdManager.feedAdId
        } else {
            // Wraps to index 0 once the end is passed, e.g. with 2 IDs calls return 0, 1, 0, 1;
            // this also covers a cursor past a shorter new list.
            if (position >= total) position = 0
            codeIds!![position].also {
                LogUtils.debug(TAG, "优量汇激励视频-->总大小:$total   当前位置:$position   当前位置codeId:$it")
                position++
            }
        }
        return codeId
    }

    fun setCodeIds(codeIds: List<String>?) {
        // Null input keeps the old list; the cursor carries over to a new list.
        codeIds?.let {
            this.codeIds = codeIds
            total = codeIds.size
        }
    }
}
