/*
 * ErasePresenter calls onCardDrawn only with non-null draw data from a status-200 reply.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.ClickTurnBean

/**
 * 刮刮卡页
 */
interface EraseView : BaseView {
    fun onCardDrawn(data: ClickTurnBean)
}
