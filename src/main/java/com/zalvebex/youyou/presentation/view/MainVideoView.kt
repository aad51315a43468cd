package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.MainVideoMsgBean

/**
 * The video channel page with watch-time reward (HorizonChannelFragment).
 */
interface MainVideoView : BaseView {

    fun onMainVideoMsg(data: MainVideoMsgBean)

    fun resetRedbox()
}
