package com.zalvebex.youyou.ui.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.androidkun.xtablayout.XTabLayout
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.R
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.KylTabBean
import com.zalvebex.youyou.ui.adapter.MessageFragAdapter
import com.zalvebex.youyou.ui.fragment.base.LazyLoadBaseFragment
import com.zalvebex.youyou.ui.widgets.MyViewPager
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * Loads the tab list on first lazy load and builds one KuYinYuePageFragment per tab.
 */
class KuYinYueFragment : LazyLoadBaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_main_kyl

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadTabData()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun loadTabData() {
        showLoading("加载中...")
        // Loading is hidden on both success and error. On error, or once the view is gone, no tabs
        // are built.
        ApiManager.getInstance(baseApplication).request(baseApplication.getApiService().getXfBrtRoot(), object : NetErrorCallback<BaseResponse<KylTabBean>>() {
            override fun onSuccess(t: BaseResponse<KylTabBean>) {
                hideLoading()
                if (view != null) handleTabBean(t.data)
            }
            override fun onError(e: Throwable) {
                hideLoading()
            }
        })
    }



    /**
     * Titles and pages are filled from rootArr in the same order, so tab i shows the page for
     * rootArr[i].targetid. An empty rootArr gives a pager with no pages.
     */
    private fun handleTabBean(bean:KylTabBean){
        val titleList = ArrayList<String>() //fragment 标题
        val list = ArrayList<Fragment>() //fragment 集合

        for (i in 0 until bean.rootArr.size) {
            titleList.add(bean.rootArr[i].name)
            list.add(KuYinYuePageFragment(bean.rootArr[i].targetid))
        }

        // 延迟500毫秒后显示标签栏
        Timer().schedule(object : TimerTask() {
            // Runs on the Timer's own thread, so the view work is posted to the UI thread. It is
            // skipped when the fragment has no activity or no view.
            override fun run() {
                activity?.runOnUiThread {
                    hideLoading()
                    view?.findViewById<XTabLayout>(R.id.xtFragmentKyl)?.visibility = View.VISIBLE
                }
            }
        }, 500)

        // The pager's offscreen limit is set above the page count (4 tabs gives 7), so every page
        // stays alive once created.
        requireView().findViewById<XTabLayout>(R.id.xtFragmentKyl).setOverScrollMode(View.OVER_SCROLL_NEVER)

        // 先设置offscreenPageLimit，再创建Adapter
        requireView().findViewById<MyViewPager>(R.id.vpFragmentKyl).offscreenPageLimit = titleList.size + 3

        //创建adapter
        val adapter = MessageFragAdapter(childFragmentManager, list, titleList)

        //给ViewPager设置适配器
        requireView().findViewById<MyViewPager>(R.id.vpFragmentKyl).adapter = adapter

        // Display count equals the tab count and is set before the pager is bound.
        requireView().findViewById<XTabLayout>(R.id.xtFragmentKyl).setxTabDisplayNum(titleList.size)
        //TabLayout 绑定 ViewPager
        requireView().findViewById<XTabLayout>(R.id.xtFragmentKyl).setupWithViewPager(requireView().findViewById<MyViewPager>(R.id.vpFragmentKyl))

    }
}
