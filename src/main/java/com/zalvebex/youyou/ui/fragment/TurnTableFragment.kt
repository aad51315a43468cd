/*
 * Drives a prize-wheel tab: onResume asks the presenter for wheel data, for a user or a guest, and
 * onTurnDataLoaded builds the wheel, hint text, remaining-count line and bottom grid from it,
 * requesting the marquee while none is held. Tapping the wheel's start button, when the network is
 * up and spins remain, asks the presenter for a spin result. onClickTurnResult stores that result
 * and spins the wheel to the matching slot, and rotateEnd opens the award screen with it.
 * canRotate blocks a second request until the spin ends, and presenter results are dropped unless
 * tab 2 is current and the activity is alive.
 */
package com.zalvebex.youyou.ui.fragment

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalvebex.library.net.netstatus.NetUtils
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.presentation.view.TurnTableView
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.ClickTurnBean
import com.zalvebex.youyou.mvp.model.TurnBean
import com.zalvebex.youyou.presenter.TurnTablePresenter
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.MainActivity
import com.zalvebex.youyou.ui.activitys.TaskCpdActivity
import com.zalvebex.youyou.ui.activitys.WrapperActivity
import com.zalvebex.youyou.ui.activitys.WxLoginActivity
import com.zalvebex.youyou.ui.adapter.TurnAdapter
import com.zalvebex.youyou.ui.fragment.base.BaseFragment
import com.zalvebex.youyou.ui.widgets.seekbar.BubbleUtils
import com.zalvebex.youyou.ui.widgets.wheelsruf.listener.RotateListener
import com.zalvebex.youyou.ui.widgets.wheelsruf.view.WheelSurfView
import com.zalvebex.youyou.utils.LogUtils
import com.zalvebex.youyou.utils.SpanUtils
import kotlinx.android.synthetic.main.fragment_main_turntable.*
import java.util.Timer
import java.util.TimerTask

/**
 * description: 大转盘
 */
class TurnTableFragment : BaseFragment(), TurnTableView, AdapterView.OnItemClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_main_turntable
    }


    override fun initViews() {
        // The presenter must be attached before onResume triggers a load, since its results come
        // back through this view; onDestroy detaches it.
        presenter.attachView(this)
        gvTurnTable.onItemClickListener = this
        tvTurnMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //点击更多
                (activity as? MainActivity)?.selectMyTabAndRefresh()
            }
        })
    }

    override fun onTurnDataLoaded(data: TurnBean) {
        // Results that arrive while another tab is shown (currentTab not 2), or after the
        // activity is gone or finishing, are dropped before they touch any view.
        if (AppConfig.currentTab != 2 || activity == null || requireActivity().isFinishing) {
            return;
        }
        // The marquee is requested only while the held list is empty, so after onMarqueeLoaded
        // fills it, later wheel loads skip the request; an empty loaded list causes it to be
        // requested again next time.
        if (marqueeData.size == 0) {
            presenter.loadMarquee()
        }
        renderTurnTable(data)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        turnBean?.let {
            // position indexes bottoms of the last rendered TurnBean, the same list given to the
            // grid adapter; taps before the first load do nothing because turnBean is still null.
            var clickTurn = it.bottoms[position].toOtherKey
            handleBottomClick(clickTurn, position)
        }
    }

    private fun handleBottomClick(clickTurn: String, position: Int) {
        //判断是否已登录
        if (!userManager.isLogin()) {
            //跳转到登录界面
            openActivity(WxLoginActivity::class.java)
            return
        }
        // Key "3" deliberately does nothing, and keys outside "0" to "3" open nothing, yet both
        // still reach the report step below.
        when (clickTurn) {

            "0" -> {
                openWrapperType()
            }

            "1" -> {
                openActivity(TaskCpdActivity::class.java)
            }

            "2" -> {
                Bundle().apply {
                    putInt("wrapper_type", 2)
                    openActivity(
                        WrapperActivity::class.java, this
                    )
                }
            }
            "3" -> {
                noop()
            }

        }
        //首页大转盘底部的点击也进行上报
        turnBean?.let { it ->
            val item = it.bottoms[position]
            // The click is reported after navigation, and only for items whose rewardTitle is
            // non-empty.
            if (!TextUtils.isEmpty(item.rewardTitle)) {
                presenter.reportBottomClick(clickTurn)
            }
        }


    }

    private fun openWrapperType() {
        Bundle().apply {
            putInt("wrapper_type", 4)
            openActivity(WrapperActivity::class.java, this)
        }
    }

    private var turnBean: TurnBean? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Slot count fixed by the first non-empty load; zero means not yet set.
     */
    private var configCount: Int = 0

    private fun renderTurnTable(data: TurnBean) {
        if (AppConfig.currentTab != 2 || activity == null || requireActivity().isFinishing) {
            return
        }
        LogUtils.debug("initTurnView", "initTurnView")
        turnBean = data
        if (data.configs.size == 0) {
            showToast("网络数据异常，请联系客服")
            return
        }

        // For example, a first load with 8 configs fixes configCount at 8; a later load with 6
        // configs is rejected with a toast and the wheel keeps its earlier setup.
        if (configCount == 0) {
            configCount = data.configs.size
        }
        if (configCount != data.configs.size) {
            showToast("大转盘异常，请退出应用，重新进入")
            return
        }

        // The three lists are rebuilt from scratch on each render so their sizes stay equal to
        // configs.size, which the builder also receives as the slot count.
        colors.clear()
        titles.clear()
        icons.clear()
        data.configs.apply {
            for (index in this.indices) {
                val element = this[index]
                // Slots alternate colors: even indices get primaryColor and odd ones secondColor,
                // so with 8 slots indices 0, 2, 4, 6 are the darker orange.
                colors.add(Color.parseColor(if ((index % 2 == 0)) primaryColor else secondColor))
                // Only a type equal to "coin" gets the gold icon; any other type, including null,
                // gets the money icon.
                var rewardImg = if (TextUtils.equals(element.type, "coin")) {
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_turn_gold)
                } else {
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_turn_money)
                }
                icons.add(rewardImg)
                titles.add(element.title)
            }
        }

        /**
         * 大转盘
         */
        icons = WheelSurfView.rotateBitmaps(icons) as ArrayList<Bitmap>
        val build = WheelSurfView.Builder()
            .setmColors(colors.toTypedArray())
            .setmDeses(titles.toTypedArray())
            .setmIcons(icons)
            .setmType(1)
            .setmMinTimes(5)
            .setmTypeNum(data.configs.size)
            .setmTextColor(Color.parseColor("#FFFFFF"))
            .build()
        turnTableView.setConfig(build)

        // The listener is replaced on each render and captures that render's data, so the surplus
        // check uses the count from the last load and is not decremented here; it changes only
        // when a new load arrives.
        turnTableView.setRotateListener(object : RotateListener {

            override fun rotateBefore(goImg: ImageView) {

                if (!NetUtils.isNetworkAvailable(this@TurnTableFragment.context)) {
                    showToast("网络异常,请检测网络")
                    return
                }
                if (data.surplus <= 0) {
                    showToast("抽奖次数已用完")
                    return
                }
                //点击转一次
                if (canRotate) {
                    // canRotate is cleared before the request so repeated taps during the request
                    // and the spin send only one clickTurn; rotateEnd sets it back.
                    canRotate = false
                    presenter.clickTurn()
                }


            }

            override fun rotating(valueAnimator: ValueAnimator) {
            }

            override fun rotateEnd(position: Int, des: String) {
                canRotate = true

                // The award screen gets the count and key of the last spin result; with no result
                // stored, nothing opens.
                clickTurnBean?.let {
                    //启动奖励
                    Bundle().apply {
                        putInt("main_cur_coin", it.config.count)
                        putString("main_carrier_type", "CHALLENGE_TURN")
                        putString("main_extra_id", it.turntableKey)
                        openActivity(AwardActivity::class.java, this)
                    }
                }

            }

        })
        tvHintTurnTable.text = data.titleMsg
        // The remaining-count line is assembled from three segments, the count itself sized at
        // 28dp and colored red between two black text segments.
        tvTurnTimes.text = SpanUtils().apply {
            append("本轮抽奖将剩余")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.black))
            append(data.surplus.toString())
            setFontSize(BubbleUtils.dp2px(28))
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_E72C2B))
            append("次机会")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.black))
        }.create()

        gvTurnTable.adapter = TurnAdapter(activity, data.bottoms)

        //大转更多
        Timer().schedule(object : TimerTask() {
            // One second after rendering, on the UI thread, an endlessly repeating pulse starts on
            // the more button; it is skipped when the fragment has no activity, and onPause stops
            // the animator held in turnMoreAnimator.
            override fun run() {
                activity?.runOnUiThread {
                    turnMoreAnimator = YoYo.with(Techniques.Pulse)
                        .duration(1000)
                        .repeat(-1)
                        .playOn(tvTurnMore)
                }
            }
        }, 1000)
    }

    private val primaryColor = "#FF7C00"

    private val secondColor = "#fbaa7e"

    private var titles: MutableList<String> = ArrayList<String>()

    private val colors: MutableList<Int> = ArrayList()

    private var icons: ArrayList<Bitmap> = ArrayList()

    private var clickTurnBean: ClickTurnBean? = null

    override fun onClickTurnResult(data: ClickTurnBean) {
        if (AppConfig.currentTab != 2 || activity == null || requireActivity().isFinishing) {
            return;
        }
        this.clickTurnBean = data
        // index is the slot chosen by the server for this spin.
        var index = data.config.index
        //找到服务器选中的图片返回的索引,将转盘转到指定的位置去
        var goalIndex = icons.size - index + 1
        // goalIndex maps the server index onto the wheel's own position numbering: with 8 icons
        // and index 3, goalIndex is 8 - 3 + 1 = 6.
        turnTableView.startRotate(goalIndex)
    }


    private var canRotate = true
    private fun noop() {
    }

    /**
     * Created on first use, which is the attachView call in initViews.
     */
    private val presenter by lazy { TurnTablePresenter() }
    private val userManager by lazy { UserManager.getInstance() }

    /**
     * The loaded list replaces the held one, which also stops later wheel loads from requesting it
     * again.
     */
    override fun onMarqueeLoaded(data: ArrayList<String>) {
        marqueeData = data
        updateMarquee()
    }

    private var marqueeData: MutableList<String> = ArrayList()

    private fun updateMarquee() {
        marqueeView.startWithList(marqueeData)
    }

    private var turnMoreAnimator: YoYo.YoYoString? = null
    override fun onResume() {
        super.onResume()
        // Loading happens on every resume while tab 2 is current, so the remaining count refreshes
        // each time the tab comes back; an empty userID selects the guest load.
        if (AppConfig.currentTab != 2) {
            return;
        }
        if (!TextUtils.isEmpty(userManager.userID)) {
            presenter.loadTurnData()
        } else {
            presenter.loadGuestTurnData()
        }
        marqueeView.startFlipping()
    }

    override fun onPause() {
        super.onPause()
        // Stops the pulse and the marquee flipping, which onResume restarts.
        turnMoreAnimator?.stop()
        marqueeView.stopFlipping()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Showing and hiding the tab fragment map to resume and pause, so switching tabs reloads
        // data and stops animations.
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onDestroy() {
        super.onDestroy()
        // the view is already gone here, so the lookup may be null
        turnTableView?.setRotateListener(null)
        presenter.detachView()
    }
}
