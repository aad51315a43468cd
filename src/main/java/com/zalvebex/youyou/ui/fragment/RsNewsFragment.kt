/*
 * Embeds a news list from XRNewsManager into the flMainRsNews container and reports finished reads
 * to the presenter. initData attaches the presenter and then adds the news fragment with the user
 * id, passing this fragment as the read callback; the presenter is detached in onDestroy.
 */
package com.zalvebex.youyou.ui.fragment

import com.zalvebex.youyou.R
import com.zalvebex.youyou.presentation.view.RsNewsView
import com.zalvebex.youyou.presenter.RsNewsPresenter
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.ui.fragment.base.LazyLoadBaseFragment
import com.xr.xrsdk.FinishReadNewsCallBack
import com.xr.xrsdk.XRNewsManager

class RsNewsFragment : LazyLoadBaseFragment(), RsNewsView, FinishReadNewsCallBack {

    private val rsNewsPresenter by lazy {
        RsNewsPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_rsnews
    }

    override fun initData() {
        rsNewsPresenter.attachView(this)
        // Added through childFragmentManager under a fixed tag, so the news list lives inside this
        // fragment.
        XRNewsManager.getInstance()
            .addNewsFragment(childFragmentManager, R.id.flMainRsNews, "FRAGMENT_TAG_RSNEWS", UserManager.getInstance().userID, this)
    }

    /**
     * Only the position is forwarded; the id goes unused.
     */
    override fun finishRead(id: String, position: Int) {
        rsNewsPresenter.markNewsRead(position)
    }

    override fun onNewsTabSelected(position: Int, id: Int, dsl: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        rsNewsPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
