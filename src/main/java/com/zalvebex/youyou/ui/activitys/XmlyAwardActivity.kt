/*
 * Shows an ad held by the ExpressAdPreloader singleton inside flAwardXmlyAd and runs a 3-second
 * countdown, after which the back icon replaces the countdown text. The back key is swallowed the
 * whole time, and the icon's click is the only way shown to finish. On destroy it clears
 * AppConfig's ready flag, stops the timer, asks the preloader to load a new ad and then release
 * it, and empties the frame.
 */
package com.zalvebex.youyou.ui.activitys

import android.view.KeyEvent
import android.view.View
import com.zalvebex.library.base.BaseAppCompatActivity
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config.ExpressAdPreloader
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.countdowntimer.CountDownTimerSupport
import com.zalvebex.youyou.ui.widgets.countdowntimer.OnCountDownTimerListener
import kotlinx.android.synthetic.main.activity_award_xmly.*

class XmlyAwardActivity : BaseActivity(), View.OnClickListener {

    // The timer is kept so onDestroy can stop it, and it is set to null afterwards.
    private var countDownTimer: CountDownTimerSupport? = null

    override fun isToolbarVisible(): Boolean = false

    override fun isSwipeBackEnabled(): Boolean = true

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.SCALE

    override fun getLayoutId(): Int = R.layout.activity_award_xmly

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivAwardBack -> {
                finish()
            }
        }
    }

    // A failure in loadAd is caught and logged, so release and removeAllViews still run.
    override fun onDestroy() {
        super.onDestroy()
        AppConfig.xmlyExpressAdReady = false
        countDownTimer?.stop()
        countDownTimer = null
        try {
            ExpressAdPreloader.getInstance().loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ExpressAdPreloader.getInstance().release()
        // The ad view belongs to the preloader singleton, and removing it here detaches it from
        // this screen's frame.
        flAwardXmlyAd?.removeAllViews()
    }

    // The back key is always consumed, so it never closes this screen.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun initViews() {
        ivAwardBack.setOnClickListener(this)
        showAwardAd()
        startCountDown()
    }

    // removeAllViews runs first so the ad is not stacked twice. Any exception, such as the ad view
    // still having another parent, is swallowed and leaves the frame empty.
    private fun showAwardAd() {
        try {
            flAwardXmlyAd?.let {
                it.removeAllViews()
                it.addView(ExpressAdPreloader.getInstance().layout)
            }
        } catch (e: Exception) {
        }
    }

    private fun startCountDown() {
        // The countdown is 3000 ms in total, ticking every 1000 ms. A tick with 2400 ms left shows
        // "2", because of integer division.
        countDownTimer = CountDownTimerSupport(3 * 1000, 1000).also {
            it.setOnCountDownTimerListener(object : OnCountDownTimerListener {

                override fun onTick(millisUntilFinished: Long) {
                    // Once the activity is finishing, ticks no longer touch its views.
                    if (!isFinishing) {
                        tvAwardBack?.text = "${millisUntilFinished / 1000}"
                    }
                }

                // This swaps the countdown text for the back icon, which already has its click
                // listener from initViews.
                override fun onFinish() {
                    if (!isFinishing) {
                        ivAwardBack?.visibility = View.VISIBLE
                        tvAwardBack?.visibility = View.GONE
                    }
                }
            })
            it.start()
        }
    }

}
