/*
 * Callbacks for the personal center. User info, sign card and banners may arrive as null, so an
 * implementer must handle a missing payload; onUserTaskMsg always takes a non-null one.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.BannerBean
import com.zalvebex.youyou.mvp.model.MyInfo
import com.zalvebex.youyou.mvp.model.SignCardBean
import com.zalvebex.youyou.mvp.model.UserTaskMsgBean

/**
 * 个人中心：用户信息、签到卡片、活动入口与每日任务
 */
interface TaskView : BaseView {
    fun showUserInfo(data: MyInfo?)

    fun showUserInfoError()

    fun openSignAward()

    fun showSignCard(data: SignCardBean?)

    fun showBanners(data: BannerBean?)

    fun onUserTaskMsg(data: UserTaskMsgBean)
}
