/*
 * Callbacks of the prize wheel: the wheel data, the result of one draw, and the marquee lines as
 * an ArrayList of strings.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.ClickTurnBean
import com.zalvebex.youyou.mvp.model.TurnBean

/**
 * The prize wheel (TurnTableFragment).
 */
interface TurnTableView : BaseView {

    fun onTurnDataLoaded(data: TurnBean)

    fun onClickTurnResult(data: ClickTurnBean)

    fun onMarqueeLoaded(data: ArrayList<String>)
}
