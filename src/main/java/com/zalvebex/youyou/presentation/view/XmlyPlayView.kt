package com.zalvebex.youyou.presentation.view

/**
 * The album player with episode unlock (XmlyPlayActivity).
 */
interface XmlyPlayView : BaseView {

    fun onUnlockedIdsLoaded(list: List<String>)

    fun onLoadingFailed()
}
