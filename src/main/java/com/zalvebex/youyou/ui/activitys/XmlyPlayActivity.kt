/*
 * Shows one album's tracks in a paged, pull-to-refresh list and plays them through
 * XmPlayerManager. The user can play only entries whose 1-based position is in the unlocked set.
 * initViews builds the list and listeners, then starts the player. Once the player connects, the
 * unlock list comes from XmlyUnlockPresenter and pages of tracks come from CommonRequest into
 * tracks. A locked row opens XmlyAwardActivity and records an unlock when an ad is flagged ready,
 * and prev/next only move to unlocked neighbours. Player and ad callbacks drive the control bar,
 * seek bar and cover, and they also sum played time, which finish reports in seconds.
 */
package com.zalvebex.youyou.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.SeekBar

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.config.ExpressAdPreloader
import com.zalvebex.youyou.presentation.view.XmlyPlayView
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.presenter.XmlyUnlockPresenter
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.adapter.XmlyPlayAdapter
import com.zalvebex.youyou.utils.ActivityHelper
import com.zalvebex.youyou.utils.TimeUtils
import com.zalvebex.youyou.utils.LogUtils
import shared.lib.core.util.click.ClickFilter
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.PlayableModel
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.model.track.TrackList
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException
import com.ximalaya.ting.android.opensdk.util.NetworkType
import common.ui.image.util.ImageLoader
import kotlinx.android.synthetic.main.activity_xmly_play.*

class XmlyPlayActivity : BaseActivity(), View.OnClickListener,
    XmlyPlayAdapter.OnItemClickListener, OnRefreshListener, OnLoadMoreListener, XmlyPlayView {

    private lateinit var xmlyPlayAdapter: XmlyPlayAdapter
    // Both ids come from the launching extras and go to the unlock presenter as strings; album_id
    // also keys the track request. A missing extra leaves 0.
    private var albumId = 0L
    private var categoryId = 0L
    // Wall-clock time of the last onPlayStart. Each pause, stop or completion adds the span since
    // then to playedMillis, which finish converts to whole seconds.
    private var playStartTime = 0L
    private var playedMillis = 0L

    private val xmlyPlayPresenter: XmlyUnlockPresenter by lazy { XmlyUnlockPresenter() }
    private val userManager: UserManager by lazy { UserManager.getInstance() }
    private lateinit var mPlayerManager : XmPlayerManager

    // false while the user drags the seek bar, so progress callbacks don't move it
    private var progressUpdating  = true

    // Rows handed to the adapter and passed whole to playList, so a row position is also the
    // player's index. appendTracks fills this list in place rather than reassigning it.
    private var tracks = ArrayList<Track>()
    // Unlocked entries as 1-based positions in string form, e.g. the third row is "3".
    // onUnlockedIdsLoaded replaces them, and onItemClick adds to them locally after an unlock.
    private val unlockedIds = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_xmly_play

    override fun isToolbarVisible(): Boolean = false

    override fun readExtras(extras: Bundle) {
        albumId = extras.getLong("album_id")
        categoryId = extras.getLong("category_id")
    }

    override fun initViews() {
        tv_title.text = "专辑列表"

        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)

        xmlyPlayPresenter.attachView(this)

        initRecyclerView()
        bindListeners()

        showLoading("加载中...")
        mPlayerManager = XmPlayerManager.getInstance(this)
        val notification = XmNotificationCreater.getInstanse(this).initNotification(
            ZalvebexApplication.getInstance(), XmlyPlayActivity::class.java
        )
        mPlayerManager.init(System.currentTimeMillis().toInt(), notification)
        mPlayerManager.addPlayerStatusListener(playerStatusListener)
        mPlayerManager.addAdsStatusListener(adsStatusListener)

        // Loading waits for the player connection. The listener removes itself so this runs once,
        // then sets single-track looping before fetching unlocks and the first page.
        mPlayerManager.addOnConnectedListerner(object : XmPlayerManager.IConnectListener {
            override fun onConnected() {
                hideLoading()
                mPlayerManager.removeOnConnectedListerner(this)
                mPlayerManager.playMode = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP

                loadUnlockedIds()
                requestTracks()
            }
        })

    }

    private fun initRecyclerView() {
        this@XmlyPlayActivity.apply {
            val layoutManager = LinearLayoutManager(this@XmlyPlayActivity)
            xmlyPageVip.layoutManager = layoutManager
            xmlyPageVip.addItemDecoration(
                DividerItemDecoration(
                    this@XmlyPlayActivity,
                    DividerItemDecoration.VERTICAL
                )
            )

            // The adapter receives both lists at construction, so later changes are announced with
            // notify calls instead of building a new adapter.
            xmlyPlayAdapter = XmlyPlayAdapter(tracks, unlockedIds)
            xmlyPageVip.adapter = xmlyPlayAdapter
            xmlyPlayAdapter.setOnItemClickListener(this)
        }
    }

    private fun bindListeners() {
        srl_xmly.setOnRefreshListener(this)
        srl_xmly.setOnLoadMoreListener(this)

        iv_left_icon.setOnClickListener(this)
        play_or_pause.setOnClickListener(this)
        next_sound.setOnClickListener(this)
        pre_sound.setOnClickListener(this)
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                progressUpdating = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Converts the drop point to a fraction of the bar, e.g. progress 50 of max 100
                // seeks to 0.5 of the track. Progress updates resume only after the seek is
                // issued.
                mPlayerManager.seekToByPercent(seekBar.progress.toFloat() / seekBar.max)
                progressUpdating = true
            }
        })
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // page advances before the request, and revertPageAndStop steps it back if that load fails
        // or comes back empty.
        page++
        requestTracks()
    }

    private var page = 1
    private val pageSize = 20
    // Fetches pageSize tracks of albumId for the current page. Results that arrive after the
    // activity is destroyed are dropped, and a null or empty list counts as a failure.
    private fun requestTracks() {
        val params = HashMap<String, String>()
        params["album_id"] = albumId.toString()
        params["page"] = page.toString()
        params["count"] = pageSize.toString()

        CommonRequest.getTracks(params, object : IDataCallBack<TrackList?> {
            override fun onSuccess(trackList: TrackList?) {
                if (ActivityHelper.isDestroyed(this@XmlyPlayActivity)) {
                    return
                }

                if(trackList == null ||
                    trackList.tracks == null ||
                    trackList.tracks.size == 0) {
                    revertPageAndStop()
                    return
                }

                runOnUiThread {
                    // Only the first page fills the header with the first track, shown at position
                    // 00.00 with its duration (in seconds, formatTime takes ms).
                    if (page == 1) {
                        message.text = trackList.tracks[0].trackTitle
                        time.text =
                            "[" + "00.00/${TimeUtils.formatTime(trackList.tracks[0].getDuration() * 1000)}]"
                        tv_title.text = trackList.albumTitle
                        ImageLoader.load(this@XmlyPlayActivity, trackList.coverUrlMiddle, sound_cover)
                    }

                    // The control bar stays hidden until some page returns tracks.
                    control_bar.visibility = View.VISIBLE

                    appendTracks(trackList.tracks)
                }
            }

            override fun onError(code: Int, message: String?) {
                LogUtils.log(message)
                revertPageAndStop()
            }
        })
    }

    private fun revertPageAndStop() {
        srl_xmly.finishRefresh(false)
        srl_xmly.finishLoadMore(false)

        // Ends any running refresh or load-more as failed and undoes onLoadMore's page++, never
        // going below 1. For example, a failed page 3 leaves page at 2, so the next load-more asks
        // for page 3 again.
        page = if (page != 1) page - 1 else 1
    }

    private fun appendTracks(appendTrackList: List<Track>) {
        // Skips appending if the adapter hasn't been built yet.
        if (!this::xmlyPlayAdapter.isInitialized) {
            return
        }

        // Page 1, from a refresh or the first load, replaces the list; later pages append.
        if (page == 1) {
            tracks.clear()
        }
        tracks.addAll(appendTrackList)
        if (page == 1) {
            srl_xmly.finishRefresh(true)
            xmlyPlayAdapter.notifyDataSetChanged()
        } else {
            // A short page ends paging, e.g. 7 tracks when pageSize is 20 marks no more data.
            if (appendTrackList.size < pageSize) {
                srl_xmly.finishLoadMoreWithNoMoreData()
            } else {
                srl_xmly.finishLoadMore()
            }

            // Notifies only the new rows. With 20 old and 20 new tracks, size is 40, so the range
            // starts at 20 with a count of 20.
            xmlyPlayAdapter.notifyItemRangeInserted(tracks.size - appendTrackList.size, appendTrackList.size)
        }
    }

    private fun loadUnlockedIds() {
        xmlyPlayPresenter.loadUnlockList(userManager.userID, categoryId.toString(), albumId.toString())
    }

    // Replaces the whole unlock set with the loaded list and redraws every row so the lock state
    // shown is current.
    override fun onUnlockedIdsLoaded(list: List<String>) {
        unlockedIds.clear()
        unlockedIds.addAll(list)

        xmlyPlayAdapter.notifyDataSetChanged()
    }

    // A failed load leaves the current unlock set as it was.
    override fun onLoadingFailed() {
    }

    // Resets to the first page so appendTracks clears the list before adding.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1

        requestTracks()
    }

    // Player index of the track last started from this screen. preSound and nextSound turn it into
    // 1-based ids to test its neighbours.
    private var currentIndex = 0
    override fun onItemClick(position: Int) {
        // When this row's 1-based id (position + 1) is unlocked, the whole list plays starting
        // from this row.
        for (index in unlockedIds) {
            if(index == (position + 1).toString()) {
                currentIndex = position
                mPlayerManager.playList(tracks, position)
                return
            }
        }

        // A locked row is unlocked only when the ad flag is set. The award screen opens, the
        // unlock is sent, and the id is added locally so the row redraws at once without a reload.
        // The track isn't started here; a second click plays it.
        if(AppConfig.xmlyExpressAdReady) {
            openActivity(XmlyAwardActivity::class.java)

            xmlyPlayPresenter.unlockEntry(
                userManager.userID,
                categoryId.toString(),
                albumId.toString(),
                (position.plus(1)).toString()
            )
            unlockedIds.add((position + 1).toString())
            xmlyPlayAdapter.notifyItemChanged(position)
        } else {
            // Otherwise the user is asked to retry, and another ad load is requested.
            showToast("解锁失败，请重试")
            ExpressAdPreloader.getInstance().loadAd()
        }
    }

    override fun onClick(view: View?) {
        // Drops the click when ClickFilter reports a fast repeat for this view id.
        if (ClickFilter.isFastClick(view?.id)) {
            return
        }

        when (view?.id) {
            R.id.play_or_pause -> {
                togglePlay()
            }

            R.id.pre_sound ->
                preSound()

            R.id.next_sound ->
                nextSound()


            R.id.iv_left_icon ->
                finish()
        }
    }

    // The previous row's 1-based id equals currentIndex, e.g. at index 4 it checks "4", the fourth
    // row. If that row is unlocked, the player moves back and the index follows; otherwise a toast
    // names the row.
    private fun preSound() {
        var locked = true
        for(index in unlockedIds) {
            if(index == currentIndex.toString()) {
                mPlayerManager.playPre()
                currentIndex--
                locked = false
                break
            }
        }

        if(locked) {
            showToast("第${currentIndex}条尚未解锁，点击即可解锁")
        }
    }

    // The next row's 1-based id is currentIndex + 2, e.g. at index 4 it checks "6", the sixth row.
    private fun nextSound() {
        var locked = true
        for(index in unlockedIds) {
            if(index == (currentIndex + 2).toString()) {
                mPlayerManager.playNext()
                currentIndex++
                locked = false
                break
            }
        }
        if(locked) {
            showToast("第${currentIndex + 2}条尚未解锁，点击即可解锁")
        }
    }

    // With nothing queued in the player, the first press loads tracks and starts at index 0; after
    // that it toggles between pause and play.
    private fun togglePlay() {
        if (mPlayerManager.playListSize == 0) {
            currentIndex = 0
            mPlayerManager.playList(tracks, currentIndex)
            return
        }

        if (mPlayerManager.isPlaying) {
            mPlayerManager.pause()
        } else {
            mPlayerManager.play()
        }
    }

    // Player callbacks that keep the control bar, seek bar, cover and played-time total in step
    // with playback.
    private val playerStatusListener: IXmPlayerStatusListener = object : IXmPlayerStatusListener {
        override fun onPlayStart() {
            playStartTime = System.currentTimeMillis()
            play_or_pause.setImageResource(R.mipmap.widget_pause_normal)
        }

        override fun onPlayPause() {
            playedMillis += System.currentTimeMillis() - playStartTime

            play_or_pause.setImageResource(R.mipmap.widget_play_normal)
        }

        override fun onPlayStop() {
            playedMillis += System.currentTimeMillis() - playStartTime

            play_or_pause.setImageResource(R.mipmap.widget_play_normal)
        }

        override fun onSoundPlayComplete() {
            playedMillis += System.currentTimeMillis() - playStartTime

            play_or_pause.setImageResource(R.mipmap.widget_play_normal)
        }

        override fun onSoundPrepared() {
            seek_bar.isEnabled = true
            buffering_progress.visibility = View.GONE
        }

        // Reads the title and cover from whichever of Track, Schedule or Radio is current; any
        // other sound type sets both to null.
        override fun onSoundSwitch(oldModel: PlayableModel?, currModel: PlayableModel?) {
            val currSound = mPlayerManager.currSound
            if (currSound != null) {
                var trackTitle: String? = null
                var trackCover: String? = null
                if (currSound is Track) {
                    trackTitle = currSound.trackTitle
                    trackCover = currSound.coverUrlLarge
                } else if (currSound is Schedule) {
                    trackTitle = currSound.relatedProgram.programName
                    trackCover = currSound.relatedProgram.backPicUrl
                } else if (currSound is Radio) {
                    trackTitle = currSound.radioName
                    trackCover = currSound.coverUrlLarge
                }

                message.text = trackTitle
                ImageLoader.load(this@XmlyPlayActivity, trackCover, sound_cover)
            }

            updateSoundButtons()
        }

        override fun onBufferingStart() {
            seek_bar.isEnabled = false
            buffering_progress.visibility = View.VISIBLE
        }

        override fun onBufferingStop() {
            seek_bar.isEnabled = true
            buffering_progress.visibility = View.GONE
        }

        override fun onBufferProgress(percent: Int) {
            seek_bar.secondaryProgress = percent
        }

        override fun onPlayProgress(currPos: Int, duration: Int) {
            var trackTitle = ""
            val currSound = mPlayerManager.currSound
            if (currSound != null) {
                if (currSound is Track) {
                    trackTitle = currSound.trackTitle
                } else if (currSound is Schedule) {
                    trackTitle = currSound.relatedProgram.programName
                } else if (currSound is Radio) {
                    trackTitle = currSound.radioName
                }
            }
            message.text = trackTitle
            time.text = "[" + "${TimeUtils.formatTime(currPos)}/${TimeUtils.formatTime(duration)}]"

            // Skipped while the user drags or when duration is 0. Otherwise it sets a percentage,
            // e.g. 30000 of 120000 gives 25.
            if (progressUpdating && duration != 0) {
                seek_bar.progress = (currPos * 100 / duration.toFloat()).toInt()
            }
        }

        override fun onError(exception: XmPlayerException): Boolean {
            play_or_pause.setImageResource(R.mipmap.widget_play_normal)

            // Lost network gets a toast; other player errors only reset the play icon.
            if(!NetworkType.isConnectTONetWork(activityContext)) {
                showToast("网络出小差儿了~")
            }

            return false
        }

        // Enables prev and next from the player's own queue, separately from the unlock checks in
        // preSound and nextSound.
        private fun updateSoundButtons() {
            pre_sound.isEnabled = mPlayerManager.hasPreSound()
            next_sound.isEnabled = mPlayerManager.hasNextSound()
        }
    }

    // Disables play and seeking while ad info is fetched, and re-enables play when an ad starts or
    // ends. After an ad, the current Track's cover is loaded again.
    private val adsStatusListener: IXmAdsStatusListener = object : IXmAdsStatusListener {
        override fun onAdsStopBuffering() {}
        override fun onStartPlayAds(ad: Advertis, position: Int) {
            play_or_pause.isEnabled = true
            play_or_pause.setImageResource(R.mipmap.widget_pause_normal)
        }
        override fun onCompletePlayAds() {
            play_or_pause.isEnabled = true
            seek_bar.isEnabled = true
            val sound = mPlayerManager.currSound
            if(sound is Track) {
                ImageLoader.load(this@XmlyPlayActivity, sound.coverUrlMiddle, sound_cover)
            }
        }
        override fun onError(what: Int, extra: Int) {}
        override fun onStartGetAdsInfo() {
            play_or_pause.isEnabled = false
            seek_bar.isEnabled = false
        }
        override fun onGetAdsInfo(ads: AdvertisList) {}
        override fun onAdsStartBuffering() {}
    }

    override fun onDestroy() {
        // The status listener is removed only if initViews got far enough to create the manager;
        // the player and request layers are released either way.
        if (this::mPlayerManager.isInitialized) {
            mPlayerManager.removePlayerStatusListener(playerStatusListener)
        }
        XmPlayerManager.release()
        CommonRequest.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Requests an express ad each time the screen resumes.
        ExpressAdPreloader.getInstance().loadAd()
    }

    override fun finish() {
        // Adds the span still running when leaving mid-playback. For example, 95500 ms in total is
        // reported as 95 seconds, and nothing is reported at 0.
        if (mPlayerManager.isPlaying && playStartTime != 0L) {
            playedMillis += System.currentTimeMillis() - playStartTime
        }

        if(playedMillis != 0L) {
            StatsManager.getInstance().addListenTime((playedMillis/1000).toInt())
        }

        super.finish()
    }
}
