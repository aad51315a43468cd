/*
 * Runs a scratch-card draw. On opening it asks the presenter to draw a card. When the result
 * arrives, the coins won are shown and only then is the scratch layer enabled. Once the layer
 * reports it has been scratched open, the card's coin count, the CHALLENGE_CARD type and the
 * turntable key go to AwardActivity, and this page closes. The card field is the state shared
 * between the draw result and the scratch callback.
 */
package com.zalvebex.youyou.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.ClickTurnBean
import com.zalvebex.youyou.presentation.view.EraseView
import com.zalvebex.youyou.presenter.ErasePresenter
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.ScratchCardView

/**
 * 刮刮卡：进入即抽奖，刮开后到奖励页（CHALLENGE_CARD）看视频领取
 */
class EraseActivity : BaseActivity(), EraseView, ScratchCardView.OnScratchListener {

    private val presenter by lazy { ErasePresenter() }
    /**
     * Null until onCardDrawn stores the drawn card; a scratch arriving before then is ignored by
     * onScratched.
     */
    private var card: ClickTurnBean? = null

    override fun getLayoutId(): Int = R.layout.activity_erase

    override fun isToolbarVisible(): Boolean = false

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "刮刮卡"
        findViewById<View>(R.id.iv_left_icon).setOnClickListener { finish() }
        val scratch = findViewById<ScratchCardView>(R.id.scvErase)
        // Disabled until a card is drawn; ScratchCardView rejects touches while disabled, so
        // nothing can be revealed before there is a result.
        scratch.isEnabled = false
        scratch.listener = this
        presenter.attachView(this)
    }

    override fun initData() {
        presenter.drawCard()
    }

    override fun onCardDrawn(data: ClickTurnBean) {
        card = data
        findViewById<TextView>(R.id.tvEraseCoin).text = "+${data.config.count}金币"
        findViewById<ScratchCardView>(R.id.scvErase).isEnabled = true
    }

    override fun onScratched() {
        val data = card ?: return
        val bundle = Bundle()
        // Passes the same count shown in tvEraseCoin, so the award matches what the card revealed.
        bundle.putInt("main_cur_coin", data.config.count)
        bundle.putString("main_carrier_type", "CHALLENGE_CARD")
        bundle.putString("main_extra_id", data.turntableKey)
        openActivity(AwardActivity::class.java, bundle)
        // Finishing here takes the scratched card off the back stack, so going back from the award
        // page does not return to it.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
