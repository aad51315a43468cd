package com.zalvebex.youyou.ui.fragment

import com.zalvebex.youyou.presenter.MyPresenter

// ==================== Presenter ====================
private val myPresenter by lazy { MyPresenter() }
