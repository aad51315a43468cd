/*
 * Picks one of three ad providers by a weighted random draw and collects that provider's view in
 * one shared FrameLayout. On first use it creates the container and registers itself as the
 * callback of all three providers. setWeights sets the odds; loadAd clears the container, draws a
 * type and starts that provider, which later adds its view through onViewReady or onViewShow.
 * onLayoutReady can swap in another container for later loads, and destroy forwards release to all
 * three.
 */
package com.zalvebex.youyou.config

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.mvp.model.WeightBean
import com.zalvebex.youyou.utils.LogUtils
import java.util.Random

@SuppressLint("StaticFieldLeak")
object PreLoadExpressManager : LayoutCallback, ViewListener, ViewCallback {

    private val TAG: String = PreLoadExpressManager::class.java.simpleName

    /*** 广告权重*/
    private var csjWeight = 0
    private var ylhWeight = 0
    private var ksWeight = 0
    private val weightList = mutableListOf<WeightBean>()
    /**
     * Volatile, so a container swapped in by onLayoutReady is seen by the next reader on any
     * thread.
     */
    @Volatile
    var container: FrameLayout? = null
        private set

    init {
        container = FrameLayout(ZalvebexApplication.getInstance())
        AdSdkManager.setListener(this)
        FeedAdPreloader.getInstance().setListener(this)
        KsExpressAdHelper.setListener(this)
    }


    /**
     * 选择广告类型
     */
    private fun chooseAdType(): String {
        // Only positive weights enter the draw: weights 2, 0, 3 give [CSJ 2, KS 3] with a total of
        // 5, so a draw of 1 to 2 picks CSJ and 3 to 5 picks KS.
        var weightTotal = 0
        weightList.clear()
        if (csjWeight > 0) {
            weightList.add(WeightBean(csjWeight, "CSJ_EXPRESS_AD"))
            weightTotal = 0 + csjWeight
            LogUtils.debug(TAG, "EXPRESS权重值：csjWeight:$csjWeight")
        }
        if (ylhWeight > 0) {
            weightList.add(WeightBean(ylhWeight, "YLH_EXPRESS_AD"))
            weightTotal += ylhWeight
            LogUtils.debug(TAG, "EXPRESS权重值：ylhWeight:$ylhWeight")
        }
        if (ksWeight > 0) {
            weightList.add(WeightBean(ksWeight, "KS_EXPRESS_AD"))
            weightTotal += ksWeight
            LogUtils.debug(TAG, "EXPRESS权重值：ksWeight:$ksWeight")
        }
        if (weightList.size > 0 && weightTotal > 0) {
            LogUtils.debug(TAG, "1、权重总值EXPRESS：$weightTotal")
            // 1 + nextInt(total) ranges over 1..total, which with the <= 0 test gives each type
            // exactly its weight's share.
            var value = 1 + Random().nextInt(weightTotal)
            LogUtils.debug(TAG, "2、权重随机值EXPRESS：$value")
            for (w in weightList) {
                value -= w.weight
                if (value <= 0) {
                    //命中类型
                    LogUtils.debug(TAG, "3、权重结果EXPRESS：${w.type}")
                    return w.type
                }
            }
        }
        // Reached only when no weight is positive.
        return ""
    }

    override fun onViewShow(child: View?) {
        container?.addView(child)
    }

    /**
     * Both callbacks add to whatever container is current, so a view is dropped while it is null.
     */
    override fun onViewReady(child: View?) {
        container?.addView(child)
    }

    /**
     * The old container keeps its views; only later loads and callbacks use the new one.
     */
    override fun onLayoutReady(frameLayout: FrameLayout?) {
        container = frameLayout
    }

    /**
     * 设置广告权重
     */
    fun setWeights(csj: Int, ylh: Int, ks: Int) {
        csjWeight = csj
        ylhWeight = ylh
        ksWeight = ks
    }

    /**
     * 加载广告
     */
    fun loadAd() {
        // Clears the previous ad so the container shows only the one from this load.
        container?.removeAllViews()
        when (chooseAdType()) {
            "CSJ_EXPRESS_AD" -> {//穿山甲
                FeedAdPreloader.getInstance().loadAd(container)
            }
            "YLH_EXPRESS_AD" -> {//优量汇
                AdSdkManager.loadAd()
            }
            "KS_EXPRESS_AD" -> {//快手
                // KsExpressAdHelper.loadAd needs a non-null ViewGroup, so this cast throws if the
                // container is null.
                KsExpressAdHelper.loadAd(container as ViewGroup)
            }
            else -> {
                // With no drawn type, such as when all weights are zero, it uses the same provider
                // as CSJ_EXPRESS_AD.
                FeedAdPreloader.getInstance().loadAd(container)
            }
        }
    }

    /**
     * Container and weights are left in place.
     */
    fun destroy() {
        FeedAdPreloader.getInstance().release()
        AdSdkManager.release()
        KsExpressAdHelper.release()
    }
}
