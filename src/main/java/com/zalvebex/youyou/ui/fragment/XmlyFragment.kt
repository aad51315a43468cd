package com.zalvebex.youyou.ui.fragment

import android.view.View
import android.widget.HorizontalScrollView
import androidx.fragment.app.Fragment
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ui.adapter.MessageFragAdapter
import com.zalvebex.youyou.ui.fragment.base.LazyLoadBaseFragment
import com.zalvebex.youyou.utils.LogUtils
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.category.CategoryList
import kotlinx.android.synthetic.main.fragment_main_xmly.*
import java.util.Timer
import java.util.TimerTask

/**
 * description: 喜马拉雅fragment
 */
class XmlyFragment : LazyLoadBaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_main_xmly

    /**
     * The loading indicator is hidden on error, a null answer or a gone view right away, and on
     * success from setupCategories after a 1 s delay.
     */
    private fun loadCategories() {
        showLoading("加载中...")
        CommonRequest.getCategories(HashMap<String, String>(),
            object : IDataCallBack<CategoryList> {
                override fun onSuccess(data: CategoryList?) {
                    setupCategories(data)
                }

                override fun onError(i: Int, s: String?) {
                    LogUtils.error(s)
                    hideLoading()
                }
            })

    }

    private fun setupCategories(data: CategoryList?) {
        data?.takeIf { view != null }?.let {
            var fragmentsTitle: MutableList<String> = ArrayList()
            var fragments: MutableList<Fragment> = ArrayList()
            // At most the first 18 categories get a tab and a page.
            for (index in 0 until if ((data.categories.size < 18)) data.categories.size else 18) {
                fragmentsTitle.add(data.categories[index].categoryName)
                fragments.add(XmlyPageFragment(data.categories[index].id))
            }
            // The loading indicator is hidden and the tab strip shown 1 s after the pager is set
            // up. This is skipped if the fragment has no activity by then, and the strip is left
            // alone once the view is gone.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread {
                        hideLoading()
                        xtFragmentXmly?.visibility = View.VISIBLE
                    }
                }
            }, 1000)

            xtFragmentXmly.overScrollMode = HorizontalScrollView.OVER_SCROLL_NEVER
            // The limit exceeds the page count, so every page stays alive once created.
            vpFragmentXmly.offscreenPageLimit = fragmentsTitle.size + 3
            val messageFragAdapter = MessageFragAdapter(childFragmentManager, fragments, fragmentsTitle)
            vpFragmentXmly.adapter = messageFragAdapter
            //设置要显示的数量
            xtFragmentXmly.setxTabDisplayNum(fragmentsTitle.size)
            xtFragmentXmly.setupWithViewPager(vpFragmentXmly)
        } ?: hideLoading()
    }

    override fun initViews() {
    }

    /**
     * Categories are requested only when the lazy-load hook fires, not in initViews.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        loadCategories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
