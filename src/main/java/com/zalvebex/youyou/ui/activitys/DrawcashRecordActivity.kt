/*
 * Lists the user's withdrawal records. initViews sets the title and back arrow, builds a
 * DrawcashRecordAdapter over the records list and attaches the presenter. initData asks the
 * presenter for the records, which arrive through showDrawcashRecords. The load depends on the
 * presenter attached in initViews, so initViews must run before initData.
 */
package com.zalvebex.youyou.ui.activitys

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.DrawcashRecordBean
import com.zalvebex.youyou.presentation.view.DrawcashRecordView
import com.zalvebex.youyou.presenter.DrawcashRecordPresenter
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.adapter.DrawcashRecordAdapter

/**
 * 提现记录
 */
class DrawcashRecordActivity : BaseActivity(), DrawcashRecordView {

    private val presenter by lazy { DrawcashRecordPresenter() }
    /**
     * The adapter reads this exact list object, so every update has to mutate it rather than
     * reassign it.
     */
    private val records: MutableList<DrawcashRecordBean.RecordsBean> = ArrayList()
    private lateinit var adapter: DrawcashRecordAdapter

    override fun getLayoutId(): Int = R.layout.activity_record

    override fun isToolbarVisible(): Boolean = false

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "提现记录"
        findViewById<View>(R.id.iv_left_icon).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rvRecord)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = DrawcashRecordAdapter(this, records)
        recyclerView.adapter = adapter
        presenter.attachView(this)
    }

    override fun initData() {
        presenter.loadDrawcashRecords()
    }

    override fun showDrawcashRecords(data: DrawcashRecordBean) {
        records.clear()
        // Null records clear the list without an error. Each response replaces the whole list, so
        // loading twice never shows duplicates.
        data.records?.let { records.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
