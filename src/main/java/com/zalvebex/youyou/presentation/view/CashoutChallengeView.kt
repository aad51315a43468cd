package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.CashoutChallengeBean
import com.zalvebex.youyou.mvp.model.FriendHallMsgBean

/**
 * The dividend hall (FriendsFragment): bonus card, invite-progress boxes and the three boards.
 */
interface CashoutChallengeView : BaseView {

    fun showEmpty()

    fun showTotalList(data: FriendHallMsgBean)

    fun showBonusInfo(data: FriendHallMsgBean)

    fun showBonusReceived()

    fun showTodayList(data: FriendHallMsgBean)

    fun showChallengeInfo(data: CashoutChallengeBean)

    fun showYesterdayList(data: FriendHallMsgBean)
}
