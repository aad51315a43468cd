/*
 * HomePresenter calls onUserTaskLoaded on a good task reply and showRedboxEmpty on any failed task
 * or visitor-login reply. onMainVideoLoaded comes only on success.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.MainVideoMsgBean
import com.zalvebex.youyou.mvp.model.UserTaskMsgBean

/**
 * The home watch-to-earn page (MainFragment).
 */
interface HomeView : BaseView {

    fun onUserTaskLoaded(taskMsg: UserTaskMsgBean)

    fun onMainVideoLoaded(mainVideoBean: MainVideoMsgBean)

    fun showRedboxEmpty()
}
