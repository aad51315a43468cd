/*
 * Hosts a video channel list from the player SDK as a child fragment and overlays two reward
 * widgets: a watch-time countdown that becomes claimable after a stored number of seconds, and a
 * red box whose timer counts down to a claimable blessing reward. Player callbacks drive the watch
 * countdown: the first onStart begins it, later starts and resumes continue it, and pauses, loop
 * completions and errors pause it. The presenter's onMainVideoMsg reply is requested on each
 * resume while currentTab is 1. It stores the required watch time, the reward amounts and the
 * blessing state, then restarts or stops the watch countdown. Clicking a claimable widget opens
 * AwardActivity with a coin amount, a carrier type and the double amount.
 */
package com.zalvebex.youyou.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zalvebex.youyou.R
import com.zalvebex.youyou.presenter.HorizChannelPresenter
import com.zalvebex.youyou.presentation.view.MainVideoView
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.mvp.model.MainVideoMsgBean
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.fragment.base.BaseFragment
import com.zalvebex.youyou.ui.widgets.CountDownVideoView
import com.zalvebex.youyou.ui.widgets.countdowntimer.CountDownTimerSupport
import com.zalvebex.youyou.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.zalvebex.youyou.ui.widgets.seekbar.BubbleUtils
import com.zalvebex.youyou.utils.TimeUtils
import com.yilan.sdk.player.ylplayer.YLPlayerConfig
import com.yilan.sdk.player.ylplayer.callback.OnPlayerCallBack
import com.yilan.sdk.ui.category.ChannelFragment
import kotlinx.android.synthetic.main.fragment_horiz_channel.*
import net.grandcentrix.tray.AppPreferences

//
// A ChannelFragment with the red envelope wrap.
//
class HorizonChannelFragment : BaseFragment(), MainVideoView, View.OnClickListener {

    /**
     * Created once and kept; addChannelFragment shows this instance instead of adding a second one
     * when it already exists.
     */
    private var channelFragment: ChannelFragment? = null

    //读取放到onClick响应里的数据
    private var rewardCoin = 0
    /**
     * The double amount is sent as a string under main_extra_id, not as an int.
     */
    private var rewardDoubleCoin = 0

    /**
     * Set when the watch countdown ends; while true, resumeVideo ignores player starts and
     * resumes, and only a click on the widget clears it.
     */
    private var countdownFinished = false
    private var redboxAnimation: com.daimajia.androidanimations.library.YoYo.YoYoString? = null
    /**
     * Timer for the blessing red box; stopCountDownTimer drops it on every pause and before a new
     * countdown, so at most one is referenced.
     */
    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Taken from the latest blessing message whose surplusCount is above zero and sent when the
     * red box is clicked.
     */
    private var blessingCoin = 0
    private var blessingDoubleCoin = 0

    override fun getLayoutId(): Int = R.layout.fragment_horiz_channel


    private val horizChannelPresenter: HorizChannelPresenter by lazy {
        HorizChannelPresenter()
    }

    private val trayStorage: AppPreferences by lazy {
        AppPreferences(context)
    }

    /**
     * The tips view appears only on the first watch countdown finish of this fragment instance.
     */
    private var showTips = true

    /**
     * Stays true until the first player onStart; onMainVideoMsg will not restart the widget while
     * it is still true.
     */
    private var firstPlayPending = true

    /**
     * True by default and replaced by the server flag; false stops the watch countdown, blocks its
     * click and skips startAnim and stopAnim.
     */
    private var toCreateReward = true

    override fun initViews() {
        horizChannelPresenter.attachView(this)

        addChannelFragment()
        setupLayout()
    }

    /**
     * Does nothing when no timer exists, so onPause and startRedboxCountDown can call it
     * unconditionally.
     */
    private fun stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer?.stop()
            countDownTimer?.setOnCountDownTimerListener(null)
            countDownTimer = null
        }
    }

    private fun addChannelFragment() {
        val transaction = childFragmentManager.beginTransaction()
        if (channelFragment == null) {
            channelFragment = ChannelFragment()
            transaction.add(
                R.id.yilan_fragment_frame_container, channelFragment!!,
                ChannelFragment::class.java.simpleName
            )
        } else {
            transaction.show(channelFragment!!)
        }
        // Allows the commit even after the state has been saved, at the cost of the transaction
        // possibly not being restored.
        transaction.commitAllowingStateLoss()
    }

    private fun setupLayout() {

        var params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Leaves 30 dp below the watch countdown widget.
        params.setMargins(0, 0, 0, BubbleUtils.dp2px(30))
        cdvvYilanTime.layoutParams = params

        var paramsRedbox = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        // Places the red box 120 dp from the top, against the end edge.
        paramsRedbox.setMargins(0, BubbleUtils.dp2px(120), 0, 0)

        paramsRedbox.gravity = Gravity.END
        rl_fragment_main_redbox.layoutParams = paramsRedbox

        cdvvYilanTime.setOnClickListener(this)
        rl_fragment_main_redbox.setOnClickListener(this)
        // The red box becomes clickable only when its countdown reaches zero or surplusSeconds is
        // already zero or less.
        rl_fragment_main_redbox.isClickable = false
    }

    private fun startCountDown() {

        // The listener is replaced on each call and cleared in onDestroyView.
        cdvvYilanTime.setCountDownVideoListener(object :
            CountDownVideoView.CountDownVideoListener {
            override fun finish() {
                if (showTips) {
                    vs_tips.visibility = View.VISIBLE
                    // The delayed hide uses ?. because the view may be gone within the 3000 ms.
                    Handler(Looper.getMainLooper()).postDelayed({
                        vs_tips?.visibility = View.GONE
                    }, 3000)
                    showTips = false
                }
                countdownFinished = true
                cdvvYilanTime?.showRedbox()

                // Stops the countdown widget, not the player itself.
                stopVideo()
            }
        })
        // Falls back to 30 seconds when onMainVideoMsg has not stored a value yet; this value is
        // read only here.
        val time = trayStorage.getInt("main_vedio_time", 30)
        cdvvYilanTime.setTime(time)
        cdvvYilanTime.start()
    }

    private fun pauseVideo() {
        cdvvYilanTime?.pause()
    }

    private fun registerPlayerCallback() {
        // Registered on each resume while currentTab is 1 and unregistered in onPause or
        // onDestroy.
        YLPlayerConfig.config().registerPlayerCallBack(object : OnPlayerCallBack {
            override fun onStart(playId: String?, videoId: String, url: String?) {
                if (firstPlayPending) {
                    firstPlayPending = false
                    startCountDown()
                } else {
                    // Later starts only continue the existing countdown, subject to the checks in
                    // resumeVideo.
                    resumeVideo(videoId)
                }
            }

            override fun onPause(playId: String?, videoId: String?, url: String?) {
                pauseVideo()
            }

            // Stop, completion and stuck events leave the watch countdown as it is.
            override fun onStop(playId: String?, videoId: String?, url: String?) {
            }

            override fun onResume(playId: String?, videoId: String, url: String?) {
                resumeVideo(videoId)
            }

            override fun onComplete(playId: String?, videoId: String, url: String?) {

            }

            override fun onLoopComplete(playId: String?, videoId: String, url: String?, i: Int) {
                pauseVideo()
            }

            override fun onError(playId: String?, videoId: String?, url: String?) {
                pauseVideo()
            }

            override fun onStuckStart(playId: String?, videoId: String?, url: String?) {

            }

            override fun onStuckEnd(playId: String?, videoId: String?, url: String?) {

            }
        })
    }

    private fun resumeVideo(videoId: String?) {
        // Resumes only for a non-empty videoId and an unfinished countdown; after finishing, the
        // widget stays stopped until a click claims the reward and a later onMainVideoMsg restarts
        // it.
        if (!(TextUtils.isEmpty(videoId) || countdownFinished)) {
            cdvvYilanTime?.resume()
        }
    }

    /**
     * surplusSeconds is converted to milliseconds with one tick per second, for example 90 gives a
     * 90000 ms timer; zero or less makes the box claimable at once.
     */
    private fun startRedboxCountDown(surplusSeconds: Long) {
        if (surplusSeconds > 0) {

            if (rl_fragment_main_redbox.visibility != View.VISIBLE) {
                rl_fragment_main_redbox.visibility = View.VISIBLE
            }
            stopRedboxAnimation()
            stopCountDownTimer()

            countDownTimer = CountDownTimerSupport(surplusSeconds * 1000, 1000)
            rl_fragment_main_redbox.isClickable = false
            countDownTimer?.setOnCountDownTimerListener(object :
                OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    if (!requireActivity().isFinishing) {
                        // Keeps the Tada animation off while time is still counting.
                        stopRedboxAnimation()
                        tv_fragment_main_redbox.text =
                            TimeUtils.formatTime(millisUntilFinished.toInt())
                    }
                }

                override fun onFinish() {
                    if (!requireActivity().isFinishing) {
                        tv_fragment_main_redbox.text = "可拆开"
                        // Clickability is set before the animation starts, so the looping box can
                        // be claimed.
                        rl_fragment_main_redbox.isClickable = true
                        startRedboxAnimation(rl_fragment_main_redbox)
                    }
                }
            })
            countDownTimer?.start()
        } else {
            //红包可拆开
            tv_fragment_main_redbox.text = "可拆开"
            rl_fragment_main_redbox.isClickable = true
            startRedboxAnimation(rl_fragment_main_redbox)
        }
    }

    private fun stopVideo() {
        cdvvYilanTime?.stop()
    }

    override fun resetRedbox() {
        // Placeholder text with clicks disabled until a new countdown or a ready state is set.
        tv_fragment_main_redbox.text = "--:--"
        rl_fragment_main_redbox.isClickable = false
    }


    /**
     * 红包开始动画
     */
    fun startRedboxAnimation(view: View?) {
        stopRedboxAnimation()
        redboxAnimation = null
        // repeat(-1) keeps the 1000 ms Tada cycle looping until stopRedboxAnimation or
        // onDestroyView stops it.
        redboxAnimation =
            (com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.Tada)
                .duration(1000)
                .repeat(-1)
                .playOn(view))
    }

    /**
     * 红包结束动画
     */
    fun stopRedboxAnimation() {
        if (redboxAnimation != null && redboxAnimation!!.isRunning) {
            redboxAnimation?.stop()
            redboxAnimation = null
        }
    }


    //------------------------------【MVP回调】---------------------------

    override fun onMainVideoMsg(data: MainVideoMsgBean) {
        // Checking activity first keeps requireActivity from being reached when the fragment is
        // detached.
        if (activity != null) {
            if (!requireActivity().isFinishing) {

                // Stored for startCountDown, so a changed time only affects a countdown that has
                // not started yet.
                trayStorage.put(
                    "main_vedio_time",
                    data.createRewardNeedTime
                )

                rewardCoin = data.rewardCoin
                rewardDoubleCoin = data.rewardDoubleCoin

                toCreateReward = data.isToCreateReward

                if (toCreateReward) {
                    // Restarts only after the first play, when the widget is idle and not
                    // finished, for example after a claim cleared countdownFinished and the
                    // fragment resumed.
                    if (!firstPlayPending && !cdvvYilanTime.isPlaying && !countdownFinished) {
                        cdvvYilanTime?.stopRedbox()
                        cdvvYilanTime?.reset()
                        cdvvYilanTime?.start()
                    }
                } else {
                    stopVideo()
                }

                //
                // BlessingBag countdown up
                //
                val blessingBigMsgBean = data.blessingBigMsgBean ?: return
                // A positive surplusCount starts the red box timer from surplusSeconds; otherwise
                // the box is hidden. When blessingBigMsgBean is null, the return above leaves the
                // box unchanged.
                if (0 < blessingBigMsgBean.surplusCount) {
                    if (rl_fragment_main_redbox.visibility == View.GONE) {
                        rl_fragment_main_redbox.visibility = View.VISIBLE
                    }
                    blessingCoin = blessingBigMsgBean.coin
                    blessingDoubleCoin = blessingBigMsgBean.doubleCoin
                    startRedboxCountDown(blessingBigMsgBean.surplusSeconds)
                } else {
                    stopRedboxAnimation()
                    rl_fragment_main_redbox.visibility = View.GONE
                }
            }
        }
    }
    //-----------------------------【控件点击事件】----------------------------

    override fun onClick(v: View?) {
        // Both branches fill the same three keys for AwardActivity.
        val bundle = Bundle()
        when (v?.id) {
            R.id.rl_fragment_main_redbox -> {
                bundle.putInt("main_cur_coin", blessingCoin)
                bundle.putString("main_carrier_type", "BLESSINGBAG")
                bundle.putString("main_extra_id", blessingDoubleCoin.toString())

                openActivity(AwardActivity::class.java, bundle)
            }
            R.id.cdvvYilanTime -> {
                // The flag is cleared before opening AwardActivity, so a second click does not
                // claim the same reward again.
                if (countdownFinished && toCreateReward) {
                    countdownFinished = false

                    bundle.putInt("main_cur_coin", rewardCoin)
                    bundle.putString("main_carrier_type", "SMALLHOMEVEDIO")
                    bundle.putString("main_extra_id", rewardDoubleCoin.toString())

                    openActivity(AwardActivity::class.java, bundle)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player callback is always unregistered here, whatever the value of currentTab.
        YLPlayerConfig.config().unRegisterPlayerCallback()
        horizChannelPresenter.detachView()
    }

    override fun onDestroyView() {
        // Stops the animation whether or not it is running, unlike stopRedboxAnimation.
        if (redboxAnimation != null) {
            redboxAnimation!!.stop()
            redboxAnimation = null
        }
        cdvvYilanTime?.setCountDownVideoListener(null)
        cdvvYilanTime?.onDestroy()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            // Hiding and showing reuse the pause and resume paths, so callback registration and
            // loading follow visibility.
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
        // Forwarded so the child channel list also learns of the change.
        channelFragment?.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        // isHidden covers a tab switch, which sets currentTab to the new tab before hiding this.
        if (AppConfig.currentTab == 1 || isHidden) {
            YLPlayerConfig.config().unRegisterPlayerCallback()
        }
        stopRedboxAnimation()
        pauseVideo()
        channelFragment?.onPause()
        stopCountDownTimer()
        // stopAnim only runs while the widget is not playing; onResume mirrors this with
        // startAnim.
        if (toCreateReward) {
            if (!cdvvYilanTime.isPlaying) {
                cdvvYilanTime.stopAnim()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading, callback registration and the child resume only happen when currentTab is 1.
        // This mirrors the unregister in onPause.
        if (AppConfig.currentTab == 1) {
            horizChannelPresenter.loadMainVideoMsg()
            registerPlayerCallback()
            channelFragment?.onResume()
            if (toCreateReward) {
                if (!cdvvYilanTime.isPlaying) {
                    cdvvYilanTime.startAnim()
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Forwarded so the child channel list gets the same visibility hint.
        channelFragment?.setUserVisibleHint(isVisibleToUser)
    }
}
