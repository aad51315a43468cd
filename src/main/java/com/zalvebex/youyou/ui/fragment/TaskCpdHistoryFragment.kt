/*
 * Lists app try-play tasks from the presenter, keeps only those whose app is installed, and moves
 * each task through numbered states that decide what a tap does. initData attaches the presenter,
 * builds the list and pull-to-refresh, and then loads the tasks. onTaskCpdLoaded rebuilds taskList
 * at state 1 and stores needSeconds, and filterInstalledTasks narrows the list off the main thread
 * before refreshUi. On return to the screen, onResume calls checkTaskState, which asks
 * AppTryPlayManager whether the selected app was used long enough. It then sets state 2
 * (claimable) or state 4 (retry), and a claim or a failed open sets state 3 (done).
 */
package com.zalvebex.youyou.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppInstallChecker
import com.zalvebex.youyou.presentation.view.TaskCpdHistoryView
import com.zalvebex.youyou.presenter.TaskPresenter
import com.zalvebex.youyou.manager.AppTryPlayManager
import com.zalvebex.youyou.mvp.model.TaskCpdBean
import com.zalvebex.youyou.mvp.model.TzTaskBean
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.adapter.TaskCpdHistoryAdapter
import com.zalvebex.youyou.ui.adapter.listener.OnItemChildClickListener
import com.zalvebex.youyou.ui.fragment.base.LazyLoadBaseFragment
import com.zalvebex.youyou.utils.AppUtils
import com.zalvebex.youyou.utils.LogUtils
import com.zalvebex.youyou.utils.thread.ThreadTask
import com.zalvebex.youyou.utils.thread.ThreadUtils
import kotlinx.android.synthetic.main.activity_task.*

class TaskCpdHistoryFragment : LazyLoadBaseFragment(), TaskCpdHistoryView, OnRefreshListener,
    OnItemChildClickListener {

    private val taskCpdHistoryPresenter by lazy {
        TaskPresenter()
    }

    // Wraps taskList itself, so changes to the list need a notify call to show.
    private var adapter: TaskCpdHistoryAdapter? = null
    // The same instance is handed to the adapter; it is cleared and refilled in place and never
    // reassigned.
    private val taskList = mutableListOf<TzTaskBean>()
    // -1 means no task list has loaded yet, and onResume skips the state check until
    // onTaskCpdLoaded sets it.
    private var needSeconds = -1
    // Once set, it keeps checkTaskState from opening the zero-coin award screen again for this
    // fragment instance.
    private var awardPending = false

    override fun getLayoutId(): Int = R.layout.activity_task

    override fun initData() {
        super.initData()
        taskCpdHistoryPresenter.attachView(this)
        initView()
        setRefreshListener()
        loadTasks()
    }

    private fun initView() {
        val mLinearLayoutManager = LinearLayoutManager(activity)
        recy_task.layoutManager = mLinearLayoutManager
        // activity!! throws if the fragment is not attached, so initData must run while attached.
        adapter = TaskCpdHistoryAdapter(taskList, activity!!)
        recy_task.adapter = adapter
        adapter?.setOnItemChildClickListener(this)
    }

    private fun setRefreshListener() {
        srl_task.setOnRefreshListener(this)
    }

    private fun loadTasks() {
        taskCpdHistoryPresenter.loadTaskCpd()
    }

    private fun refreshUi() {
        hideLoading()
        srl_task.finishRefresh()
        adapter?.experienceSeconds = needSeconds
        adapter?.notifyDataSetChanged()
        // The empty image shows only when filtering left no tasks.
        iv_empty.visibility = if (taskList.size == 0) View.VISIBLE else View.GONE
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadTasks()
    }

    override fun onItemChildClick(view: View?, position: Int) {
        // position is the tapped row, but branches 1 and 4 act on adapter.selectedPosition.
        when (taskList[position].state) {
            1 -> {
                // Without usage-access permission a dialog is shown and the task state stays
                // unchanged.
                if (!AppUtils.hasUsagePermission()) {
                    AppTryPlayManager.showPermissionDialog(requireActivity())
                    return
                }
                val adapter = adapter ?: return
                val pkgName = taskList[adapter.selectedPosition].currentPkgName
                // If the app is installed it is opened and the state is kept for checkTaskState on
                // return; a missing app or a null package marks the selected task 3.
                if (pkgName != null) {
                    if (AppUtils.isAppInstalled(activity!!, pkgName)) {
                        AppTryPlayManager.openApp(pkgName)
                        return
                    } else {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                    }
                } else {
                    showToast("任务异常，请重试~")
                }
                taskList[adapter.selectedPosition].state = 3
                adapter.notifyItemChanged(adapter.selectedPosition)
            }

            // Opens the award screen with the task's coin and aid, then marks the task 3, so a
            // later tap shows the completed toast.
            2 -> {
                val b = Bundle()
                b.putInt("main_cur_coin", taskList[position].coin)
                // The carrier type is only added when the adapter exists.
                adapter?.let {
                    b.putString("main_carrier_type", "CPD_USEAPP")
                }
                b.putString("main_aid", taskList[position].aid)
                openActivity(AwardActivity::class.java, b)
                taskList[position].state = 3
            }

            3 -> {
                showToast("当前任务已完成，试试其他任务吧！")
            }

            // Same open-or-fail flow as state 1, but without the usage-permission check.
            4 -> {
                val adapter = adapter ?: return
                val pkgName = taskList[adapter.selectedPosition].currentPkgName
                if (pkgName != null) {
                    if (AppUtils.isAppInstalled(activity!!, pkgName)) {
                        AppTryPlayManager.openApp(pkgName)
                        return
                    } else {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                    }
                } else {
                    showToast("任务异常，请重试~")
                }
                taskList[adapter.selectedPosition].state = 3
                adapter.notifyItemChanged(adapter.selectedPosition)
            }
        }
    }

    override fun onDataUpdated() {
        refreshUi()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onDestroyView() {
        taskCpdHistoryPresenter.detachView()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Exceptions from the check are printed and logged instead of leaving onResume.
            if (needSeconds != -1) {
                checkTaskState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.error(e)
        }
    }

    override fun onTaskCpdLoaded(taskCpdBean: TaskCpdBean) {
        taskList.clear()
        needSeconds = taskCpdBean.needSeconds
        for (bean in taskCpdBean.list) {
            // Every loaded task starts in state 1; clearing first makes a pull-to-refresh replace
            // the list rather than append to it.
            taskList.add(TzTaskBean(bean.icon, bean.name, bean.coin, 1, bean.pkg, bean.aid))
        }

        filterInstalledTasks()
    }

    // Example with needSeconds 30: if canTryPlay(pkg, 30) the task becomes 2; if not but
    // canTryPlay(pkg, 5), the first time it becomes 4 and a zero-coin AwardActivity opens;
    // otherwise it becomes 4. Tasks already at 3, or with no package, are left alone.
    private fun checkTaskState() {
        adapter?.let { adapter ->
            val position = adapter.selectedPosition
            if (taskList[position].state == 3) return

            val pkgName = taskList[position].currentPkgName ?: return
            // With 0 seconds the task is set to 2 first, yet the canTryPlay checks below still run
            // and can overwrite it with 4.
            if (needSeconds == 0) {
                taskList[position].state = 2
                adapter.notifyItemChanged(position)
            }

            if (AppTryPlayManager.canTryPlay(pkgName, needSeconds)) {
                taskList[position].state = 2
                adapter.notifyItemChanged(position)
            } else if (AppTryPlayManager.canTryPlay(pkgName, 5)) {
                if (awardPending) {
                    return
                }
                awardPending = true
                taskList[position].state = 4
                adapter.notifyItemChanged(adapter.selectedPosition)
                val b = Bundle()
                b.putInt("main_cur_coin", 0)
                b.putString("main_carrier_type", "CPD_USEAPP")
                openActivity(AwardActivity::class.java, b)
                return
            } else {
                taskList[position].state = 4
                adapter.notifyItemChanged(adapter.selectedPosition)
            }
        }
    }

    private fun filterInstalledTasks() {
        // doInIOThread reads taskList and builds the filtered result in t; doInUIThread then
        // replaces the list contents and refreshes, so the list changes only on the UI thread.
        ThreadUtils.execute(object : ThreadTask<List<TzTaskBean>>() {

            override fun doInIOThread() {
                val data = mutableListOf<TzTaskBean>()
                for (i in taskList.indices) {
                    if (AppInstallChecker.getInstance().isInstalled(taskList[i].currentPkgName)) {
                        data.add(taskList[i])
                    }
                }
                t = data
            }

            override fun doInUIThread() {
                taskList.clear()
                taskList.addAll(t)
                refreshUi()
            }

        })
    }
}
