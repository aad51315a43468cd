package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.KylBean

/**
 * One caller-show video grid page (KuYinYuePageFragment).
 */
interface KylView : BaseView {

    fun onDataLoaded(data: KylBean)

    fun onLoadMoreFailed()
}
