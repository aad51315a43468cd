/*
 * Shows two pages of invited friends, direct and indirect, each a RecyclerView inside a ViewPager
 * with its own FriendsInvitedAdapter. FriendHallPresenter loads the data and calls back
 * showDirectFriends or showIndirectFriends. These replace the contents of the list that the
 * matching adapter holds and end the pull-to-refresh on srl_my. Direct friends load at start,
 * indirect friends load the first time their page is selected, and a pull reloads whichever page
 * is showing. The presenter is attached before any load call and detached in onDestroy.
 */
package com.zalvebex.youyou.ui.activitys

import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zalvebex.youyou.R
import com.zalvebex.youyou.presenter.FriendHallPresenter
import com.zalvebex.youyou.presentation.view.FriendHallView
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.FriendHallMsgBean
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.adapter.FriendsInvitedAdapter
import com.zalvebex.youyou.ui.adapter.FriendsPagerAdapter

import kotlinx.android.synthetic.main.activity_friends.*

/**
 * 朋友详情页面
 */
class FriendsActivity : BaseActivity(), View.OnClickListener, FriendHallView, OnRefreshListener {

    private val mFriendsPresenter by lazy { FriendHallPresenter() }

    private val mFriendsPager = ArrayList<RecyclerView>()
    private var mFriendsPagerAdapter: FriendsPagerAdapter? = null
    private var mDirectAdapter: FriendsInvitedAdapter? = null
    private var mIndirectAdapter: FriendsInvitedAdapter? = null

    // These list instances are handed to the adapters once and never replaced. Updates clear and
    // refill them in place, so each adapter keeps seeing its own list.
    private val mDirectList = mutableListOf<FriendHallMsgBean.ListBean>()
    private val mIndirectList = mutableListOf<FriendHallMsgBean.ListBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_friends
    }

    override fun initViews() {
        tv_title.text = "亲友团详情"
        //返回按钮
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)

        // Attached before inflateFriends and before the first load call at the end of initViews.
        mFriendsPresenter.attachView(this)

        inflateListeners()
        inflateFriends()

        //加载直接朋友信息
        mFriendsPresenter.loadDirectFriends()
    }

    private fun inflateListeners() {
        iv_left_icon.setOnClickListener(this)
        srl_my.setOnRefreshListener(this)
    }

    private fun inflateFriends() {
        // Both pages are inflated from the same item layout with no parent, so each one is a
        // separate RecyclerView. The cast requires the root of that layout to be a RecyclerView.
        val directPager = View.inflate(
            this,
            R.layout.item_friends_recy, null
        ) as RecyclerView
        val indirectPager = View.inflate(
            this,
            R.layout.item_friends_recy, null
        ) as RecyclerView

        directPager.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        indirectPager.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

        mDirectAdapter = FriendsInvitedAdapter(this, mDirectList)
        mIndirectAdapter = FriendsInvitedAdapter(this, mIndirectList)

        directPager.adapter = mDirectAdapter
        indirectPager.adapter = mIndirectAdapter

        // Index 0 is direct and index 1 is indirect, matching mTitleList. onPageSelected and
        // onRefresh rely on this order.
        mFriendsPager.add(directPager)
        mFriendsPager.add(indirectPager)

        val mTitleList = arrayListOf(
            "直接亲友",
            "间接亲友"
        )
        // Titles and pages are passed in the same order, so title i belongs to page i.
        mFriendsPagerAdapter = FriendsPagerAdapter(
            mTitleList,
            mFriendsPager
        )
        view_pager_friends.adapter = mFriendsPagerAdapter

        view_pager_friends.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Pages load lazily and are requested only while their list is empty. A page whose
                // last result was empty therefore asks again every time it is selected.
                if (position == 0) {
                    if (mDirectList.size <= 0) {
                        mFriendsPresenter.loadDirectFriends()
                    }
                } else {
                    if (mIndirectList.size <= 0) {
                        mFriendsPresenter.loadIndirectFriends()
                    }
                }
            }
        })

        tab_friends.setupWithViewPager(view_pager_friends)
    }

    // Reloads only the page currently shown. Nothing is requested while userID is empty, and the
    // refresh ends at once.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (UserManager.getInstance().userID.isNotEmpty()) {
            if (view_pager_friends.currentItem == 0) {
                mFriendsPresenter.loadDirectFriends()

            } else {
                mFriendsPresenter.loadIndirectFriends()
            }
        } else {
            refreshLayout.finishRefresh(false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
        }
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        mFriendsPresenter.detachView()
    }

    override fun showDirectFriends(data: FriendHallMsgBean) {
        // Ends the refresh as successful whichever page started it, because both pages share
        // srl_my.
        srl_my.finishRefresh(true)
        mDirectList.clear()
        mDirectList.addAll(data.list)
        mDirectAdapter?.notifyDataSetChanged()
    }

    override fun showIndirectFriends(data: FriendHallMsgBean) {
        srl_my.finishRefresh(true)
        // Works the same way as showDirectFriends. An empty data.list leaves the page empty but
        // still ends the refresh.
        mIndirectList.clear()
        mIndirectList.addAll(data.list)
        mIndirectAdapter?.notifyDataSetChanged()
    }
}
