/*
 * Shows a two-column grid of albums for one category, fetched page by page through
 * CommonRequest.getAlbumList once the lazy-load base calls onLazyLoad. Pull-to-refresh sets page
 * back to 1 and empties the list, while load-more advances page before requesting. Each response
 * is posted to the UI thread: appendAlbums adds it to the albums list the adapter displays, and
 * finishLoadFailure closes the indicators and steps page back when nothing arrived. The page
 * counter and the albums list are shared state that every path reads and changes.
 */
package com.zalvebex.youyou.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ui.activitys.XmlyPlayActivity
import com.zalvebex.youyou.ui.adapter.XmlyPageAdapter
import com.zalvebex.youyou.ui.fragment.base.LazyLoadBaseFragment
import com.zalvebex.youyou.utils.LogUtils
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.album.Album
import com.ximalaya.ting.android.opensdk.model.album.AlbumList

class XmlyPageFragment(categoryId: Long = 0L
) : LazyLoadBaseFragment(), XmlyPageAdapter.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    // Kept in the arguments, so a page the state pager re-creates (no-argument) keeps its category.
    init { arguments = Bundle().apply { putLong("category_id", categoryId) } }
    private val categoryId: Long get() = requireArguments().getLong("category_id")
    /**
     * Null until initRecyclerView runs; appendAlbums drops any result that arrives while it is
     * still null.
     */
    private var pageAdapter: XmlyPageAdapter? = null

    /**
     * This same list instance is handed to XmlyPageAdapter, so adding to or clearing it changes
     * what the grid shows once the adapter is notified.
     */
    private val albums = ArrayList<Album>()
    //分页的标志位
    private var page = 1//分页加载
    private val pageSize = 10//每页的数量

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_xmly_page
    }

    /**
     * The adapter must exist before loadAlbums, or the first page would be dropped by
     * appendAlbums; the refresh and load-more listeners are attached only after the first request
     * has started.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        //1.初始化RecyclerView
        initRecyclerView()
        //请求专辑数据
        loadAlbums()
        //下拉刷新上啦加载的业务
        setRefreshListeners()
    }

    /**
     * 1.如果加载的数据不少于每页数据的个数 开启加载更多
     * 2.如果加载数据小于每页数据   关闭加载更多
     */
    private fun appendAlbums(albums: List<Album>) {
        if (pageAdapter != null) {
            // The parameter shadows the field, so the qualified name is needed to reach the shared
            // list.
            this@XmlyPageFragment.albums.addAll(albums)
            // Page 1 redraws everything. On later pages, a short page marks the end: with pageSize
            // 10, a page of 7 calls finishLoadMoreWithNoMoreData, while a page of 10 leaves
            // load-more open.
            if (page == 1) {//第一次或者下拉刷新
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly).finishRefresh(true)
                pageAdapter!!.notifyDataSetChanged()
            } else {
                if (albums.size < pageSize) {
                    //没有更多数据
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly).finishLoadMoreWithNoMoreData()
                } else {
                    //可能还有更多数据
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly).finishLoadMore()
                }
                // The new rows start at the old size: 20 held plus 10 new gives 30, so 10 rows are
                // inserted from position 20.
                pageAdapter!!.notifyItemRangeInserted(this@XmlyPageFragment.albums.size - albums.size, albums.size)
            }
        }
    }

    private fun setRefreshListeners() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly).setOnLoadMoreListener(this)
    }

    /**
     * Two columns; the adapter wraps the shared albums list, so later changes only need a notify
     * call.
     */
    private fun initRecyclerView() {
        val gridLayoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.xmlyPageVip).layoutManager = gridLayoutManager
        pageAdapter = XmlyPageAdapter(albums)
        requireView().findViewById<RecyclerView>(R.id.xmlyPageVip).adapter = pageAdapter
        //设置item的点击事件
        pageAdapter!!.setOnItemClickListener(this)
    }

    /**
     * page is 1-based and is already advanced by onLoadMore before this runs.
     */
    private fun loadAlbums() {
        //需要在此方法中请求专辑数据
        val map = HashMap<String, String>()
        //传递的参数文档里面有   可以点开CommonRequest  getAlbumList(map, callback)查看参数
        map["category_id"] = categoryId.toString() + ""
        map["calc_dimension"] = "1"
        //传递page
        map["page"] = "" + page
        // The count sent matches pageSize, so the short-page test in appendAlbums compares against
        // the requested size.
        map["count"] = "" + pageSize
        CommonRequest.getAlbumList(map, object : IDataCallBack<AlbumList> {
            override fun onSuccess(albumList: AlbumList?) {
                //注意检查null  list是否有数据更新页面
                if (albumList != null && albumList.albums != null && albumList.albums.size != 0) {
                    // appendAlbums and finishLoadFailure touch views, so they are posted to the UI
                    // thread; if the fragment has no activity the result is dropped.
                    activity?.runOnUiThread {

                        appendAlbums(albumList.albums)
                    }
                } else {
                    // A null or empty album list is handled like an error: the indicators close
                    // and the page counter steps back.
                    activity?.runOnUiThread { finishLoadFailure() }
                }
            }

            // Only the message is logged; the rollback is the same as for an empty result.
            override fun onError(errorCode: Int, errorMessage: String?) {
                //打印错误日志
                LogUtils.error(errorMessage)
                activity?.runOnUiThread { finishLoadFailure() }
            }
        })
    }

    /**
     * Both indicators are closed as failed because this method cannot tell whether a refresh or a
     * load-more started the request. Page stepping back means the next load-more retries the same
     * page: if page 3 fails, page becomes 2 and the next onLoadMore asks for 3 again. Page never
     * goes below 1.
     */
    private fun finishLoadFailure() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly).finishLoadMore(false)
        //恢复页码
        page = if (page != 1) page - 1 else 1
    }

    /**
     * The position indexes the shared albums list that the adapter shows, so it maps directly to
     * the tapped album.
     */
    override fun onItemClick(position: Int) {
        // 1,获取数据  2，根据数据内容跳转
        val bundle = Bundle()
        bundle.putLong("album_id", albums[position].id)
        bundle.putLong("category_id", categoryId)
        openActivity(XmlyPlayActivity::class.java, bundle)
    }

    /**
     * 下拉刷新触发的回调
     *
     * @param refreshLayout
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        //恢复页码
        page = 1
        // The grid is emptied before the new first page arrives. setNoMoreData(false) re-enables
        // load-more after an earlier short page had closed it.
        albums.clear()
        pageAdapter?.notifyDataSetChanged()
        //刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly).setNoMoreData(false)
        loadAlbums()
    }

    /**
     * 上拉加载触发的回调
     *
     * @param refreshLayout
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advanced before the request because loadAlbums reads the field; finishLoadFailure undoes
        // this if the page brings nothing.
        page++
        loadAlbums()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
