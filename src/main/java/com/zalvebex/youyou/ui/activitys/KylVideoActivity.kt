/*
 * Plays a looping preview of the video whose URL arrives in the extras, and lets the user take it
 * on to a detail screen after a download and a video ad. readExtras fills videoUrl and videoId,
 * and initData either finishes at once when the URL is empty or wires the three buttons and starts
 * playback. The setting button drives the main path: once storage is granted, it starts a download
 * into app storage and an ad load side by side, and the ad's success callback opens the detail
 * screen only if the download has finished by then. downloadDone, videoPath and failCount are
 * shared by the click handler, the download callback and the ad listener.
 */
package com.zalvebex.youyou.ui.activitys

import android.Manifest
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.tbruyelle.rxpermissions.RxPermissions
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.phone.ringtone.AnalyticsManager
import com.zalvebex.youyou.call.detail.DetailApplyActivity
import com.zalvebex.youyou.call.permission.PermissionActivity
import com.zalvebex.youyou.call.permission.PermissionHelper
import com.zalvebex.youyou.core.presenter.KylVideoPresenter
import com.zalvebex.youyou.presentation.view.BaseView
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.VideoAdingBean
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.utils.HashUtils
import kotlinx.android.synthetic.main.activity_kyl_video.*

class KylVideoActivity : BaseActivity(), View.OnClickListener, BaseView {
    private val webUrlPrefix = "https://vring.kuyin123.com/friend/YOUR_APP_ID?videoId="

    // Attached in initData and detached in onDestroy.
    private val presenter by lazy { KylVideoPresenter() }
    private var videoUrl = ""
    private var videoId = ""
    // Cleared when each download starts and set only by the callback whose file is still
    // videoPath; once true, the setting button skips the permission request and the ad.
    private var downloadDone = false
    // -1 means no download has started; otherwise it holds the id of the latest download, the only
    // one onDestroy cancels.
    private var downloadId = -1
    private var videoPath = ""
    private lateinit var videoAdingManager: VideoAdManager
    // Counts failed ad loads for one tap: reset in loadVideoAd, raised in videoAdingListenerFail.
    private var failCount = 0

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun readExtras(args: Bundle) {
        super.readExtras(args)
        if (args != null) {
            // The empty defaults keep both fields non-null; an empty videoUrl makes initData
            // finish the activity.
            videoUrl = args.getString("video_url", "")
            videoId = args.getString("video_id", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_kyl_video
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivSetting -> {
                if (downloadDone) {
                    openVideoDetail()
                } else {
                    // A denial leaves downloadDone false, so the next tap asks again.
                    RxPermissions(this@KylVideoActivity)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { success ->
                            if (success) {
                                downloadVideo()
                                loadVideoAd()
                            } else {
                                onPermissionDenied("存储")
                            }
                        }
                }
            }
            R.id.ivVedio -> {
                val data = Bundle()
                data.putString("web_title", "视频彩铃")
                data.putString("web_url", webUrlPrefix+videoId)
                openActivity(WebActivity::class.java, data)
            }
        }
    }

    private fun loadVideoAd() {
        // When the quota is used up, no download result is ever shown for this tap, even though
        // downloadVideo has already started.
        if (videoAdingManager.isQuotaEmpty) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        failCount = 0
        showLoading("加载中...")
        val videoAdingBean = VideoAdingBean()
        videoAdingBean.setCarrierType("KUYINYUE_VEDIO")
        loadAd(videoAdingManager, videoAdingBean, true)
    }

    private fun downloadVideo() {
        downloadDone = false
        // getExternalFilesDir can return null; the !! then throws and the catch falls back to
        // internal storage, so dirPath always ends in /video/.
        val dirPath = try {
            getExternalFilesDir(null)!!.absolutePath + "/video/"
        } catch (e: Exception) {
            filesDir.absolutePath + "/video/"
        }

        // Mixing the current time into the hash gives each tap a fresh file name instead of
        // reusing an earlier tap's file.
        val name =
            HashUtils.hash(System.currentTimeMillis().toString() + UserManager.getInstance().userID + videoUrl) + ".mp4"
        videoPath = dirPath + name
        downloadId = PRDownloader.download(videoUrl, dirPath, name).build().start(object : OnDownloadListener {
            // An earlier tap's download ending says nothing of the file videoPath names now.
            override fun onDownloadComplete() {
                if (videoPath == dirPath + name) downloadDone = true
            }

            override fun onError(error: Error) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (downloadId != -1) {
            PRDownloader.cancel(downloadId)
        }
        // The listener is cleared first, so the manager drops callbacks that reference this
        // activity before it is released.
        videoAdingManager.setListener(null)
        videoAdingManager.release()
        presenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        cvvVedio.pause()
    }
    override fun onResume() {
        super.onResume()
        cvvVedio.resume()
    }
    override fun initData() {
        presenter.attachView(this)
        videoAdingManager = VideoAdManager.getInstance(this)
        // Exits before the listeners are set up.
        if (videoUrl.isNullOrEmpty()) {
            showToast("加载失败，请稍后重试.")
            finish()
            return
        }
        bindClickListeners()
        playVideo(videoUrl)
    }

    private fun bindClickListeners() {
        ivBack.setOnClickListener(this)
        ivSetting.setOnClickListener(this)
        ivVedio.setOnClickListener(this)
    }

    private fun playVideo(path: String) {
        // The listener restarts playback and turns on looping each time the player becomes ready.
        cvvVedio.setOnPreparedListener(LoopingPreparedListener)
        cvvVedio?.setVideoPath(path)
        cvvVedio?.start()
    }

    // It holds no state, so one shared object serves every instance.
    private object LoopingPreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            mp.start()
            mp.isLooping = true
        }
    }

    private fun openVideoIfReady(videoType : String) {
        // If the ad finishes before the download, the user only gets the wait toast. Tapping the
        // setting button again then goes straight to openVideoDetail.
        if (downloadDone && !TextUtils.isEmpty(videoPath)) {
            openVideoDetail()
        } else {
            showToast("视频处理中，请稍候")
        }
    }

    private fun openVideoDetail() {
        // Without every permission PermissionHelper checks, the user is sent to PermissionActivity
        // and no analytics event is reported.
        if (PermissionHelper.getInstance().hasAllPermissions(this)) {
            AnalyticsManager.getInstance().reportEvent(
                this, "unknown",
                videoPath
            )
            DetailApplyActivity.start(this, videoPath, true)
        } else {
            PermissionActivity.start(this)
        }
    }
    private fun loadAd(
        adManager: VideoAdManager, videoAdingBean: VideoAdingBean, first: Boolean
    ) {
        // Each call replaces the previous listener, so a retry keeps the same failCount.
        adManager.setListener(object : VideoAdManager.VideoAdListener {
            override fun videoAdingListenerSuccess(videoType : String) {
                hideLoading()
                openVideoIfReady(videoType)
            }

            override fun videoAdingListenerError(videoType: String) {
                showToast("加载超时，请休息一下")
                hideLoading()
            }

            override fun videoAdingListenerFail(videoType: String) {
                // First failure: failCount becomes 1, which is below 2, so it retries through
                // showQuota. Second failure: failCount becomes 2, so loading is hidden and a toast
                // is shown. One tap therefore makes at most two attempts.
                ++failCount
                if (failCount >= 2) {
                    hideLoading()
                    showToast("加载失败，请稍后重试!")
                } else {
                    loadAd(adManager, videoAdingBean, false)
                }
            }
        })
        // The first attempt of a tap uses showWeighted, and the retry uses showQuota.
        if (first) {
            adManager.showWeighted(this, videoAdingBean)
        } else {
            adManager.showQuota(this, videoAdingBean)
        }
    }

}
