/*
 * Builds a three-column grid of download-and-try tasks from two sources: Coral SDK ads (isShCpd
 * true) and material lists returned by CpdPresenter (isShCpd false). After onCpdSuccess stores the
 * counts and source order, one source is requested repeatedly. Each success or failure callback
 * bumps that source's counter, and the last reply either starts the other source or runs
 * filterAndShowTasks. Clicks are routed by each task's state. Downloads go through
 * ApkUpdateManager, an install broadcast moves the selected task to state 1, and onResume asks
 * AppTryPlayManager whether it may move on to state 2 or 4. Tracker URLs or DownloadProcess
 * reports follow each step.
 */
package com.zalvebex.youyou.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.callback.h5.DownloadProcess
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.download.CoralDownload
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.config2.AppInstallChecker
import com.zalvebex.youyou.presenter.CpdPresenter
import com.zalvebex.youyou.presentation.view.CpdView
import com.zalvebex.youyou.manager.AppTryPlayManager
import com.zalvebex.youyou.manager.ApkUpdateManager
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.mvp.model.CpdBean
import com.zalvebex.youyou.mvp.model.CpdModelBean
import com.zalvebex.youyou.mvp.model.TzTaskBean
import com.zalvebex.youyou.service.AppInstallService
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.TaskCpdActivity
import com.zalvebex.youyou.ui.adapter.TaskAdapter
import com.zalvebex.youyou.ui.adapter.listener.OnItemChildClickListener
import com.zalvebex.youyou.ui.fragment.base.BaseFragment
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.ui.widgets.TaskCpdDialog
import com.zalvebex.youyou.ui.widgets.TaskDialog
import com.zalvebex.youyou.ui.widgets.seekbar.BubbleUtils
import com.zalvebex.youyou.utils.ActivityUtils
import com.zalvebex.youyou.utils.AppUtils
import com.zalvebex.youyou.utils.LogUtils
import com.zalvebex.youyou.utils.SharedPrefs
import com.zalvebex.youyou.utils.SpacesItemDecoration
import com.zalvebex.youyou.utils.thread.ThreadTask
import com.zalvebex.youyou.utils.thread.ThreadUtils

import kotlinx.android.synthetic.main.activity_task.*

class TaskCpdFragment : BaseFragment(), CpdView, OnRefreshListener, CoralDownload.CoralDownloadListener, OnItemChildClickListener,ApkUpdateManager.DownloadListener {


    // Its selectedPosition is the index every download, install and resume callback uses to find
    // the task being worked on.
    private var taskAdapter: TaskAdapter? = null
    private var taskDialog: TaskDialog? = null
    private var taskCpdDialog: TaskCpdDialog? = null
    private var coralDownload: CoralDownload? = null
    private var downloadProcess: DownloadProcess? = null
    private var installReceiver: BroadcastReceiver? = null
    // Number of Coral ad loads to request, taken from CpdBean.cpd.
    private var cpdCount: Int = 0
    // Number of presenter material requests to issue, taken from CpdBean.getCPD_SYD().
    private var cpdSydCount: Int = 0
    @Volatile
    private var mLoadTimes: Int = 0
    @Volatile
    private var mLoadModelTimes: Int = 0
    private val presenter: CpdPresenter by lazy { CpdPresenter() }
    // The adapter is given this same instance, so it is only cleared and refilled, never replaced.
    private val taskList = mutableListOf<TzTaskBean>()
    // Read once from SharedPrefs on first use and sent with every material request.
    private val outNetIp: String by lazy { SharedPrefs.getInstance().getString("out_net_ip") }
    private var coinNum: Int = 0
    private var coinCpdNum: Int = 0
    // -1 means onCpdSuccess has not run yet; showTaskDialog and onResume do nothing until it
    // changes.
    private var needSeconds = -1


    override fun getLayoutId(): Int {
        return R.layout.activity_task
    }


    // Only reached for tasks in state 0. Coral tasks get a TaskDialog holding the ad and coinNum.
    // Material tasks get a TaskCpdDialog whose button starts the APK download and shows
    // coinCpdNum.
    private fun showTaskDialog(i: Int) {
        if (needSeconds == -1) {
            return
        }
        if (taskList[i].isShCpd) {
            taskDialog = TaskDialog(requireActivity())
            taskDialog?.show()
            taskDialog?.setData(
                taskList[i].coralAd,
                needSeconds,
                coinNum
            )

        } else {
            taskCpdDialog = TaskCpdDialog(requireActivity(), object : DialogListener {
                override fun onClick(v: View?) {
                    val trackerBean = taskList[i].trackerBean
                    if (trackerBean != null) {
                        LogUtils.log("CPD -> clikc")
                        // Only the first URL of the click list is reported.
                        presenter.reportTracker(trackerBean.clikc[0])
                    }
                    // The listener is set before downloadAs so that onDownloadStart and
                    // onDownloaded come back to this fragment.
                    ApkUpdateManager.setListener(this@TaskCpdFragment)
                    ApkUpdateManager.downloadAs(
                        requireActivity(),
                        taskList[i].app_url,
                        taskList[i].downLoadPkgName
                    )
                }
            })
            taskCpdDialog?.setData(
                taskList[i].title,
                taskList[i].description,
                taskList[i].icon,
                needSeconds,
                coinCpdNum
            )
            taskCpdDialog?.show()
        }
    }

    // Dedups off the main thread and keeps list order. Coral tasks are always kept. A material
    // task is dropped if an earlier kept material task has the same package, if its package is
    // empty, or if that app is already installed. Example: [A pkg x, B pkg x, C pkg ""] with x not
    // installed keeps only A.
    private fun filterAndShowTasks() {
        ThreadUtils.execute(object : ThreadTask<MutableList<TzTaskBean>>() {
            override fun doInIOThread() {
                val nonDuplicateList = mutableListOf<TzTaskBean>()
                for (task in taskList) {
                    var isDuplicate = false
                    if (task.isShCpd) {
                        nonDuplicateList.add(task)
                    } else {
                        for (nonDuplicateTask in nonDuplicateList) {
                            LogUtils.log(nonDuplicateTask.title)
                            // Here task.isShCpd is false, so this yields false only when the kept
                            // entry is a Coral task, and Coral entries never mark a duplicate.
                            isDuplicate =
                                if (nonDuplicateTask.isShCpd or task.isShCpd) false else nonDuplicateTask.downLoadPkgName == task.downLoadPkgName
                            if (isDuplicate) {
                                break
                            }
                        }
                        // Skip duplicates, tasks without a package name and already installed apps
                        isDuplicate = if (isDuplicate) true else TextUtils.isEmpty(task.downLoadPkgName) || AppInstallChecker.getInstance(

                        ).isInstalled(task.downLoadPkgName)
                        if (!isDuplicate) {
                            nonDuplicateList.add(task)
                        }
                    }
                }
                // t carries the filtered list from the IO step to doInUIThread.
                t = nonDuplicateList
            }

            override fun doInUIThread() {
                // Refilling the shared instance keeps the adapter's reference valid.
                taskList.clear()
                taskList.addAll(t)
                showTaskList()

            }

        })

    }

    private fun loadCpdData() {
        LogUtils.debug(logTag(), "syd loadCPDData")
        presenter.requestCpd(outNetIp)
    }

    // Issues cpdSydCount minus mLoadModelTimes requests. For example, cpdSydCount 3 with
    // mLoadModelTimes 0 sends 3, and each answer arrives in onCpdModelSuccess or onCpdModelFail.
    private fun loadCpdDataRepeatedly() {
        for (i in mLoadModelTimes until cpdSydCount) {
            loadCpdData()
        }
    }

    private fun refreshCpd() {
        presenter.refresh()
    }

    // Same pattern for Coral: each loadRewardAd answers through onLoadSuccess or onLoadFail.
    private fun loadCoralAds() {
        for (i in mLoadTimes until cpdCount) {
            coralDownload?.loadRewardAd()
        }
    }

    // Ends the pull-to-refresh animation. An empty list shows the placeholder and skips tracker
    // reporting. Otherwise every display reports show trackers again.
    private fun showTaskList() {
        hideLoading()
        srl_task.finishRefresh()
        taskAdapter?.notifyDataSetChanged()
        if (taskList.size == 0) {
            iv_empty.visibility = View.VISIBLE
            return
        }
        iv_empty.visibility = View.GONE

        reportShowTrackers()
    }

    // The null check makes repeated calls harmless. AppInstallService is stopped together with the
    // receiver.
    private fun unregisterInstallReceiver() {
        if (installReceiver != null) {
            baseActivity.stopService(Intent(context, AppInstallService::class.java))
            baseActivity.unregisterReceiver(installReceiver)
            installReceiver = null
        }
    }

    // Runs from onResume for the selected task once an install broadcast has stored
    // currentPkgName. State 3 is left alone. With needSeconds 0 the task becomes claimable (2) at
    // once. If canTryPlay accepts needSeconds, it also becomes 2 and activation is reported. If it
    // only accepts 5, the task goes to state 4 and AwardActivity opens with 0 coins. Otherwise it
    // falls back to state 1.
    private fun checkInstallState() {
        taskAdapter?.let {
            val currentIndex = taskAdapter!!.selectedPosition
            if (taskList.size == 0) {
                return
            }
            if (taskList[currentIndex].state == 3) {
                return
            }
            val currentPkgName = taskList[currentIndex].currentPkgName
            if (currentPkgName != null) {
                // The install for this task has already been seen, so listening stops; the next
                // download registers the receiver again.
                unregisterInstallReceiver()
                if (needSeconds == 0) {
                    taskList[currentIndex].state = 2
                    taskAdapter?.notifyItemChanged(currentIndex)
                    if (taskList[currentIndex].isShCpd) {
                        downloadProcess?.reportAppActivated()
                    } else {
                        val trackerBean = taskList[currentIndex].trackerBean
                        if (trackerBean != null) {
                            LogUtils.log("CPD -> activation")
                            presenter.reportTracker(trackerBean.activation[0])
                        }
                    }
                    return
                }
                if (AppTryPlayManager.canTryPlay(currentPkgName, needSeconds)) {

                    taskList[currentIndex].state = 2
                    taskAdapter?.notifyItemChanged(currentIndex)
                    if (taskList[currentIndex].isShCpd) {
                        downloadProcess?.reportAppActivated()
                    } else {
                        val trackerBean = taskList[currentIndex].trackerBean
                        if (trackerBean != null) {
                            LogUtils.log("CPD -> activation")
                            presenter.reportTracker(trackerBean.activation[0])
                        }
                    }
                } else if (AppTryPlayManager.canTryPlay(currentPkgName, 5)) {

                    // Keeps repeated resumes from opening AwardActivity more than once until the
                    // next state-0 click clears the flag.
                    if (mShowAwardList) {
                        return
                    }

                    mShowAwardList = true
                    taskList[currentIndex].state = 4
                    taskAdapter?.notifyItemChanged(taskAdapter!!.selectedPosition)

                    val bundle = Bundle()
                    bundle.putInt("main_cur_coin", 0)
                    bundle.putString("main_carrier_type", "CPD")
                    openActivity(
                        AwardActivity::class.java,
                        bundle
                    )
                } else {
                    taskList[currentIndex].state = 1
                    taskAdapter?.notifyItemChanged(taskAdapter!!.selectedPosition)
                }
            }
        }
    }

    //默认没领取奖励
    private var mShowAwardList = false

    // Does nothing if a receiver already exists. Otherwise it starts AppInstallService and listens
    // for the app-local install action. On each broadcast it dismisses both dialogs, stores the
    // package on the selected task, sets state 1, and reports the install through StatsManager and
    // downloadProcess for Coral, or through the install_start and install_finish trackers.
    private fun registerInstallReceiver() {
        if (installReceiver != null) {
            return
        }
        this.activity?.startService(Intent(this.activity, AppInstallService::class.java))
        installReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent == null) {
                    return
                }
                try {
                    taskDialog?.dismiss()
                    taskCpdDialog?.dismiss()
                    val pkg = intent.getStringExtra("pkg")
                    // Without an adapter there is no selected task, so the broadcast is ignored.
                    val currentIndex = taskAdapter?.selectedPosition ?: return
                    taskList[currentIndex].currentPkgName = pkg
                    taskList[currentIndex].state = 1
                    taskAdapter?.notifyItemChanged(currentIndex)
                    if (taskList[currentIndex].isShCpd) {
                        StatsManager.getInstance().reportAppInstall(
                            pkg,
                            taskList[currentIndex].description,
                            taskList[currentIndex].icon
                        )
                        downloadProcess?.reportInstallSuccess(false)
                    } else {
                        val trackerBean = taskList[currentIndex].trackerBean
                        if (trackerBean != null) {
                            LogUtils.log("CPD -> install_start")
                            presenter.reportTracker(trackerBean.install_start[0])
                            LogUtils.log("CPD -> install_finish")
                            presenter.reportTracker(trackerBean.install_finish[0])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction("com.zalvebex.youyou.updateInstallPkg")
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(requireActivity(), installReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    // Coral tasks have no trackerBean; only material tasks report here, using the first show URL.
    private fun reportShowTrackers() {
        for (task in taskList) {
            if (!task.isShCpd) {
                val trackerBean = task.trackerBean
                if (trackerBean != null) {
                    LogUtils.log("CPD -> show")
                    presenter.reportTracker(trackerBean.show[0])
                }
            }
        }
    }

    private fun initView() {
        val context = this.activity
        val gridLayoutManager = GridLayoutManager(context, 3)
        recy_task.layoutManager = gridLayoutManager
        recy_task.addItemDecoration(SpacesItemDecoration(3, BubbleUtils.dp2px(10)))
        // The adapter holds taskList itself, so notify calls reflect in-place changes.
        taskAdapter = TaskAdapter(taskList, activity!!)
        recy_task.adapter = taskAdapter
        recy_task.setItemViewCacheSize(10)
        taskAdapter?.setOnItemChildClickListener(this)
    }

    // The view is attached and the adapter built before refreshCpd, because the presenter
    // callbacks write into taskList and the adapter.
    override fun initData() {
        presenter.attachView(this)
        coralDownload = CoralDownload()
        coralDownload?.setListener(this)
        ActivityUtils.init(baseActivity)
        initView()
        bindRefreshLayout()
        refreshCpd()
    }

    // A click on the Coral ad inside TaskDialog starts a download, so install listening begins
    // here.
    override fun onAdClick() {
        taskDialog?.dismiss()
        registerInstallReceiver()
    }

    private fun bindRefreshLayout() {
        // Pull-to-refresh ends up in onRefresh.
        srl_task.setOnRefreshListener(this)
    }

    // Materials without a package name or download URL are skipped; the rest become state-0 tasks
    // paying coinCpdNum.
    override fun onCpdModelSuccess(dataBean: CpdModelBean.DataBean) {
        for (materials in dataBean.materials) {
            val downLoadPkgName = materials.app_apk_name
            if (TextUtils.isEmpty(downLoadPkgName) || TextUtils.isEmpty(materials.app_url)) {
                continue
            }
            val taskBean = TzTaskBean(
                materials.icons,
                materials.title,
                materials.description,
                false,
                coinCpdNum,
                0,
                materials.app_apk_name
            )
            taskBean.app_url = materials.app_url
            taskBean.trackerBean = materials.tracker
            taskList.add(taskBean)
        }
        // The increment is applied after the comparison. With cpdSydCount 2, the first reply
        // compares 0 >= 1 (false) and the second compares 1 >= 1 (true), leaving the counter at 2.
        // The batch then either finishes or hands over to Coral loading.
        if (mLoadModelTimes++ >= cpdSydCount-1) {
            if (cpdCount == 0 || mLoadTimes >= cpdCount) {
                filterAndShowTasks()
            } else {
                loadCoralAds()
            }
        }
        LogUtils.debug(logTag(), "syd getCpdModelSuc $mLoadModelTimes")
    }

    // Stores the reward settings and request counts. When both counts are zero, the current list
    // is shown and, if enabled, the history tab. The cast assumes the host is TaskCpdActivity.
    override fun onCpdSuccess(data: CpdBean) {
        needSeconds = data.needSeconds
        coinNum = data.coinSh
        coinCpdNum = data.coinSyd
        cpdCount = data.cpd
        cpdSydCount = data.getCPD_SYD()
        if (cpdSydCount + cpdCount <= 0) {
            hideLoading()
            showTaskList()
            if (AppConfig.trialHistoryEnabled){
                (activity as TaskCpdActivity).showHistoryTab()
            }
            return
        }
        // Counters and list are reset before any request, so callbacks from this round count from
        // zero.
        mLoadTimes = 0
        mLoadModelTimes = 0
        taskList.clear()
        if (TextUtils.isEmpty(data.cpdOrder)){
            showTaskList()
        }else{
            // "CPD_SH" loads Coral first and "CPD_SYD" loads materials first. The other source
            // follows from the last callback, and any other value shows the empty list.
            when (data.cpdOrder) {
                "CPD_SH"->{
                    if (cpdCount > 0) {
                        loadCoralAds()
                    } else if (cpdSydCount > 0) {
                        loadCpdDataRepeatedly()
                    } else {
                        showTaskList()
                    }
                }
                "CPD_SYD"->{
                    if (cpdSydCount > 0) {
                        loadCpdDataRepeatedly()
                    } else if (cpdCount > 0) {
                        loadCoralAds()
                    } else {
                        showTaskList()
                    }
                }
                else -> {
                    showTaskList()
                }
            }

        }

    }

    // States: 0 is new and needs usage-stats permission before the dialog; 2 is claimable; 3 is
    // finished; 1 and 4 mean installed but not yet claimable, so the app is reopened.
    override fun onItemChildClick(view: View?, position: Int) {
        when (taskList[position].state) {
            0 -> {
                mShowAwardList = false
                if (AppUtils.hasUsagePermission()) {
                    showTaskDialog(position)
                } else {
                    AppTryPlayManager.showPermissionDialog(requireActivity())
                }
            }
            2 -> {
                val bundle = Bundle()
                taskAdapter?.let {
                    // The reward is read from the selected task, which can differ from the clicked
                    // position.
                    if (taskList[taskAdapter!!.selectedPosition].isShCpd) {
                        bundle.putInt("main_cur_coin", coinNum)
                        bundle.putString("main_carrier_type", "CPD")
                    } else {
                        bundle.putInt("main_cur_coin", coinCpdNum)
                        bundle.putString("main_carrier_type", "CPD_SYD")
                    }
                }
                // Claiming finishes the host activity after AwardActivity starts.
                openActivity(AwardActivity::class.java, bundle)

                this.activity?.finish()
            }
            3 -> {
                showToast("当前任务已完成，试试其他任务吧！")
            }
            1 -> {
                taskAdapter?.let {
                    val currentPkgName = taskList[taskAdapter!!.selectedPosition].currentPkgName
                    currentPkgName?.let {
                        if (AppUtils.isAppInstalled(
                                this.activity!!,
                                currentPkgName
                            )
                        ) {
                            AppTryPlayManager.openApp(currentPkgName)
                            return
                        } else {
                            showToast("未找到当前APP、可能被卸载，请重试~")
                        }
                    } ?: run {
                        showToast("任务异常，请重试~")
                    }
                    // The app could not be opened, so the task returns to state 0 for a fresh
                    // download.
                    taskList[taskAdapter!!.selectedPosition].state = 0
                    taskAdapter?.notifyItemChanged(taskAdapter!!.selectedPosition)
                }
            }
            4 -> {
                taskAdapter?.let {
                    val currentPkgName = taskList[taskAdapter!!.selectedPosition].currentPkgName
                    currentPkgName?.let {
                        if (AppUtils.isAppInstalled(
                                this.activity!!,
                                currentPkgName
                            )
                        ) {
                            AppTryPlayManager.openApp(currentPkgName)
                            return
                        } else {
                            showToast("未找到当前APP、可能被卸载，请重试~")
                        }
                    } ?: run {
                        showToast("任务异常，请重试~")
                    }
                    taskList[taskAdapter!!.selectedPosition].state = 0
                    taskAdapter?.notifyItemChanged(taskAdapter!!.selectedPosition)

                }
            }
        }
    }


    // The receiver is removed first, so install broadcasts that arrive while the list reloads are
    // not applied to it.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        unregisterInstallReceiver()
        refreshCpd()
    }

    // The report goes to the selected task's source: DownloadProcess for Coral, or the first
    // download_finish tracker.
    override fun onDownloaded(path: String) {
        val currentIndex = taskAdapter!!.selectedPosition
        if (taskList[currentIndex].isShCpd) {
            downloadProcess?.reportDownloadSuccess(path, false)
        } else {
            LogUtils.log("CPD -> onDownloadSuccess")
            val trackerBean = taskList[currentIndex].trackerBean
            if (trackerBean != null) {
                presenter.reportTracker(trackerBean.download_finish[0])
            }
        }
    }


    // A failed request still counts toward the batch, so the handover or filtering happens even if
    // every request fails.
    override fun onCpdModelFail() {
        LogUtils.debug(logTag(), "syd getCpdModelFail")
        if (mLoadModelTimes++ >= cpdSydCount-1) {
            if (cpdCount == 0 || mLoadTimes >= cpdCount) {
                filterAndShowTasks()
            } else {
                loadCoralAds()
            }
        }
        LogUtils.debug(logTag(), "syd getCpdModelFail $mLoadModelTimes")

    }

    // Clears listeners, drops the held DownloadProcess, stops install listening and detaches the
    // presenter before the fragment is destroyed.
    override fun onDestroy() {
        coralDownload?.clearListener()
        downloadProcess = null
        ApkUpdateManager.release()
        unregisterInstallReceiver()
        presenter.detachView()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // When the fragment is shown or hidden in place, it gets onPause/onResume, so returning to it
    // reruns the install and try-play check.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    // Mirror of onCpdModelFail for Coral: the last Coral reply either filters or starts the
    // material requests.
    override fun onLoadFail() {
        if (mLoadTimes++ >= cpdCount-1) {
            if (cpdSydCount == 0 || mLoadModelTimes >= cpdSydCount) {
                filterAndShowTasks()
            } else {
                loadCpdDataRepeatedly()
            }
        }
    }

    // Each CoralAD becomes a state-0 task paying coinNum with no package name. A null list adds
    // nothing but still counts as a reply.
    override fun onLoadSuccess(coralADList: MutableList<CoralAD>?) {
        LogUtils.debug(logTag(), "shanhu onLoadSuccess times")
        coralADList?.let {
            for (coralAd in it) {
                var bean = TzTaskBean(
                    coralAd.icon,
                    coralAd.title,
                    coralAd.description,
                    true,
                    coinNum,
                    0,
                    null
                )
                bean.coralAd = coralAd
                taskList.add(bean)
            }
        }
        if (mLoadTimes++ >= cpdCount-1) {
            LogUtils.debug(logTag(), "shanhu onLoadSuccess")
            if (cpdSydCount == 0 || mLoadModelTimes >= cpdSydCount) {
                filterAndShowTasks()
            } else {
                loadCpdDataRepeatedly()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The pending install is resumed before the state check.
        ApkUpdateManager.resumeInstall()
        // Any exception from the state check is logged rather than thrown out of onResume.
        try {
            if (needSeconds != -1) {
                checkInstallState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.error(e)
        }
    }


    // Dismisses both dialogs and reports the start to the selected task's source. Install
    // listening begins here so the later broadcast is caught.
    override fun onDownloadStart() {
        taskDialog?.dismiss()
        taskCpdDialog?.dismiss()
        val currentIndex = taskAdapter!!.selectedPosition
        if (taskList[currentIndex].isShCpd) {
            downloadProcess?.reportDownloadStart(false)
        } else {
            LogUtils.log("CPD -> onDownloadStart")
            val trackerBean = taskList[currentIndex].trackerBean
            if (trackerBean != null) {
                presenter.reportTracker(trackerBean.download_start[0])
            }
        }
        registerInstallReceiver()
    }

    // The Coral SDK hands over its DownloadProcess. It is kept for the later download, install and
    // activation reports, and the actual download is done by ApkUpdateManager with its URL and
    // package.
    override fun onDownloadProgress(process: DownloadProcess?) {
        downloadProcess = process
        val downloadUrl = process!!.downloadUrl
        val packageName = process.packageName
        ApkUpdateManager.setListener(this@TaskCpdFragment)
        ApkUpdateManager.downloadAs(requireActivity(), downloadUrl, packageName)
    }
}
