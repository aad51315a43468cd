package com.zalvebex.youyou.core.presenter

import com.zalvebex.youyou.presenter.BasePresenter
import com.zalvebex.youyou.presentation.view.BaseView

/**
 * The caller-show video screen's presenter (KylVideoActivity); the screen makes no request of its
 * own, so only the view binding is used.
 */
class KylVideoPresenter : BasePresenter<BaseView>()
