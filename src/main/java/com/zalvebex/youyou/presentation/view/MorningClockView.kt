package com.zalvebex.youyou.presentation.view

/**
 * The feedback form: MorningClockPresenter submits it.
 */
interface MorningClockView : BaseView {
    fun onSubmitSuccess()
}
