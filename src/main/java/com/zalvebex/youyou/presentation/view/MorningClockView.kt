package com.zalvebex.youyou.presentation.view

/**
 * The feedback form: FeedbackPresenter submits it.
 */
interface MorningClockView : BaseView {
    fun onSubmitSuccess()
}
