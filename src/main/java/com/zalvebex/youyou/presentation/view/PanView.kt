package com.zalvebex.youyou.presentation.view

/**
 * The web prize wheel (PanFragment).
 */
interface PanView : BaseView {

    fun showTurntable()
}
