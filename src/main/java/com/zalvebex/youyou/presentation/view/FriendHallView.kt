package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.FriendHallMsgBean

/**
 * The friends-team details (FriendsActivity): direct and indirect friends.
 */
interface FriendHallView : BaseView {

    fun showDirectFriends(data: FriendHallMsgBean)

    fun showIndirectFriends(data: FriendHallMsgBean)
}
