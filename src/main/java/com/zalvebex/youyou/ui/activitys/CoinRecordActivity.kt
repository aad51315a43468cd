/*
 * Shows the user's coin records in a list. initViews sets the title and back arrow, gives the
 * RecyclerView an adapter over the records list and attaches the presenter. initData asks the
 * presenter to load, and the result comes back through showCoinRecords. Because the presenter is
 * attached in initViews, the load started in initData needs initViews to have run first.
 */
package com.zalvebex.youyou.ui.activitys

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.GoldRecordBean
import com.zalvebex.youyou.presentation.view.CoinRecordView
import com.zalvebex.youyou.presenter.CoinRecordPresenter
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.adapter.CoinRecordAdapter

/**
 * 金币记录
 */
class CoinRecordActivity : BaseActivity(), CoinRecordView {

    private val presenter by lazy { CoinRecordPresenter() }
    /**
     * The adapter holds this same list object, so updates must clear and refill it in place;
     * assigning a new list would leave the adapter showing the old rows.
     */
    private val records: MutableList<GoldRecordBean.ListBean> = ArrayList()
    private lateinit var adapter: CoinRecordAdapter

    override fun getLayoutId(): Int = R.layout.activity_record

    override fun isToolbarVisible(): Boolean = false

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "金币记录"
        findViewById<View>(R.id.iv_left_icon).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rvRecord)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CoinRecordAdapter(this, records)
        recyclerView.adapter = adapter
        presenter.attachView(this)
    }

    override fun initData() {
        presenter.loadCoinRecords()
    }

    override fun showCoinRecords(data: GoldRecordBean) {
        records.clear()
        // A null list from the server leaves the page empty instead of failing. Each load replaces
        // the rows rather than appending to them.
        data.list?.let { records.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
