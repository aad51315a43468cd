/*
 * CpdPresenter calls onCpdSuccess after a good base reply. Each attached CPD request ends in
 * either onCpdModelSuccess, which needs non-empty materials, or onCpdModelFail.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.CpdBean
import com.zalvebex.youyou.mvp.model.CpdModelBean

/**
 * The download-and-try task wall (TaskCpdFragment).
 */
interface CpdView : BaseView {

    fun onCpdSuccess(data: CpdBean)

    fun onCpdModelSuccess(dataBean: CpdModelBean.DataBean)

    fun onCpdModelFail()
}
