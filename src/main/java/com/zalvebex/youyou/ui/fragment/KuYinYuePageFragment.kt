/*
 * Shows a two-column grid of items for one targetid and fetches them page by page through
 * KylPresenter. Pull-to-refresh and load-more from SmartRefreshLayout both end in requestPage, and
 * the presenter answers through onDataLoaded or onLoadMoreFailed. The adapter reads dataList
 * directly, so each change to that list is followed by a notify call. page is the shared cursor:
 * refresh resets it to 1, load-more raises it before the request, and a failure steps it back.
 * Tapping an item opens KylVideoActivity with that item's url and id.
 */
package com.zalvebex.youyou.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zalvebex.youyou.R
import com.zalvebex.youyou.presentation.view.KylView
import com.zalvebex.youyou.mvp.model.KylBean
import com.zalvebex.youyou.presenter.KylPresenter
import com.zalvebex.youyou.ui.activitys.KylVideoActivity
import com.zalvebex.youyou.ui.adapter.KylPageAdapter
import com.zalvebex.youyou.ui.fragment.base.LazyLoadBaseFragment

/**
 * One grid page that loads items for targetid, pageSize (6) at a time. onRefresh is the refresh callback
 * and onLoadMore is the load-more callback.
 */
class KuYinYuePageFragment(targetid : String = "") : LazyLoadBaseFragment(), KylView,
    OnRefreshListener, OnLoadMoreListener, KylPageAdapter.OnItemClickListener {
    // Kept in the arguments, so a page the state pager re-creates (no-argument) keeps its tab.
    init { arguments = Bundle().apply { putString("targetid", targetid) } }
    /**
     * Read from the arguments on every access, so it matches whatever the init block stored; it
     * falls back to an empty string when the key is absent.
     */
    private val targetid: String get() = requireArguments().getString("targetid", "")

    override fun getLayoutId(): Int = R.layout.fragment_main_kyl_page
    private val presenter: KylPresenter by lazy { KylPresenter() }
    private var adapter: KylPageAdapter? = null
    private val dataList = ArrayList<KylBean.Data>()
    /**
     * Page numbers start at 1, and page 1 also marks a refresh in onDataLoaded.
     */
    private var page = 1
    private val pageSize = 6


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The adapter is created here before the first requestPage. onDataLoaded drops results that
     * arrive while adapter is null.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        presenter.attachView(this)
        TTAdSdk.getAdManager().createAdNative(context)
        initRecyclerView()
        bindRefreshListeners()
        requestPage()
    }

    /**
     * Items are appended to dataList, which the adapter reads directly. A refresh empties the list
     * in onRefresh before loading.
     */
    override fun onDataLoaded(data: KylBean) {

        if(adapter !=null){
            dataList.addAll(data.data)
            // The first lazy load also arrives with page 1, so it too calls finishRefresh and
            // rebinds the whole list.
            if(page == 1){ //刷新数据
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl).finishRefresh(true) // 可以再次上拉加载
                adapter?.notifyDataSetChanged()
            }else{ //加载更
                // A short page means the end has been reached: 4 items against pageSize 6 shows
                // no-more-data, while a full 6 leaves load-more enabled.
                if (data.data.size < pageSize) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl).finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl).finishLoadMore()
                }
                // The start index is the list size before the append: 6 old items plus 6 new gives
                // size 12, so positions 6 to 11 are inserted.
                adapter?.notifyItemRangeInserted(dataList.size - data.data.size, data.data.size)
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        dataList.clear()
        // The adapter shares dataList, so it is told about the clear before the new request
        // starts.
        adapter?.notifyDataSetChanged()
        // Undoes an earlier finishLoadMoreWithNoMoreData, so load-more works again after a
        // refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl).setNoMoreData(false)
        requestPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        requestPage()
    }

    private fun requestPage() {
        presenter.loadKylData(targetid, page, pageSize)
    }

    override fun onLoadMoreFailed() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl).finishRefresh(false) // 禁止再次上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl).finishLoadMore(false) // 关闭刷新
        // Undoes the increment made in onLoadMore, so a failed page 3 sets page back to 2 and the
        // next load-more asks for 3 again; page 1 is left as it is.
        page = if(page == 1){ 1 }else{ page - 1 }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in onLazyLoad.
        presenter.detachView()
    }



    private fun bindRefreshListeners() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl).setOnLoadMoreListener(this)
    }

    private fun initRecyclerView() {
        val layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rvPageKyl).layoutManager = layoutManager
        adapter = KylPageAdapter(dataList)
        requireView().findViewById<RecyclerView>(R.id.rvPageKyl).adapter = adapter
        adapter?.setOnItemClickListener(this)
    }

    override fun onItemClick(position: Int) {
        // position indexes dataList directly, and taps on an empty list do nothing.
        if(dataList.size>0){
            val bundle = Bundle()
            bundle.putString("video_url", dataList[position].url)
            bundle.putString("video_id", dataList[position].vedioId)
            openActivity(KylVideoActivity::class.java, bundle)
        }
    }


}
