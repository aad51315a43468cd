/*
 * Callbacks for the account-merge screen. Only the two error callbacks have empty defaults, so an
 * implementer may leave them out.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.AccountMsgBean

interface AccountMergeView : BaseView {
    fun showAccountInfo(data: AccountMsgBean)
    fun onMergeSuccess()
    fun onInitFinished()
    fun onDetach()
    fun showLoadError() {}
    fun showSaveError() {}
}
