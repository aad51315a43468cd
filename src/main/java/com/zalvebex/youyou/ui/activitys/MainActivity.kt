/*
 * Runs the main screen as a bottom bar of five tabs, each backed by a fragment in content_layout.
 * initViews adds the money fragment and makes it currentFragment. After that, each tab click goes
 * from onClick to a select method. That method records the tab index in AppConfig.currentTab,
 * creates its fragment on first use, and calls switchFragment to hide the visible fragment and add
 * or show the target. It then sets the selected state on the tab icons and labels. Volume keys
 * change music volume, and back must be pressed twice within two seconds to exit.
 */
package com.zalvebex.youyou.ui.activitys

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.config.AdPreloader
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.presentation.view.BaseView
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.fragment.FriendsFragment
import com.zalvebex.youyou.ui.fragment.HorizonChannelFragment
import com.zalvebex.youyou.ui.fragment.MoneyFragment
import com.zalvebex.youyou.ui.fragment.MyFragment
import com.zalvebex.youyou.ui.fragment.TurnTableFragment
import com.zalvebex.youyou.ui.fragment.WzFragment

/**
 * Registers itself as the click listener for all five tab containers, so onClick dispatches on the
 * clicked view's id.
 */
class MainActivity : BaseActivity(), BaseView, View.OnClickListener {

    /**
     * Each tab fragment is created on its first selection and then kept, so returning to a tab
     * shows the same instance rather than a new one.
     */
    private var moneyFragment: Fragment? = null
    private var turnTableFragment: Fragment? = null
    private var friendsFragment: Fragment? = null
    private var myFragment: Fragment? = null
    private var horizonChannelFragment: Fragment? = null
    private var wzFragment: Fragment? = null
    /**
     * The fragment currently visible. switchFragment hides it with a non-null assertion, so it
     * must be set, as initViews does, before any tab switch.
     */
    private var currentFragment: Fragment? = null
    /**
     * Fixed once in initViews. It decides which of two fragments selectFriendsTab shows under the
     * shared tag FRAGMENT_TAG_FOUR.
     */
    private var isNewsShareMode = false

    /**
     * Fetched on the first volume key press, not at creation.
     */
    private val audioManager: AudioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun isToolbarVisible(): Boolean = false

    override fun initViews() {
        // Tab two's visibility is set first, from AppConfig.videoTabEnabled.
        updateTwoTabVisibility()
        if (moneyFragment == null) moneyFragment = MoneyFragment()
        moneyFragment?.let { fragment ->
            if (!fragment.isAdded) {
                // The fragment is added without a tag, so switchFragment later recognises it only
                // by identity with currentFragment, or through isAdded.
                supportFragmentManager.beginTransaction()
                    .add(R.id.content_layout, fragment)
                    .commitAllowingStateLoss()
                // currentFragment is set only when this call adds the fragment; switchFragment
                // hides currentFragment when changing tabs. Tab one shows, as selectMoneyTab sets it.
                currentFragment = moneyFragment
                AppConfig.currentTab = 0
            }
        }

        // Both branches set the same icon. Only the label and isNewsShareMode differ, so tab
        // four's content depends on this flag.
        if (AppConfig.newsTabEnabled) {
            (findViewCached(R.id.tab_iv_four) as ImageView).setImageResource(R.drawable.tab_friends_btn)
            (findViewCached(R.id.tab_tv_four) as TextView).text = "新闻分享"
            isNewsShareMode = true
        } else {
            (findViewCached(R.id.tab_iv_four) as ImageView).setImageResource(R.drawable.tab_friends_btn)
            (findViewCached(R.id.tab_tv_four) as TextView).text = "平台分红"
            isNewsShareMode = false
        }

        (findViewCached(R.id.tab_iv_one) as ImageView).isSelected = true
        (findViewCached(R.id.tab_tv_one) as TextView).isSelected = true

        (findViewCached(R.id.tab_rl_one) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.tab_rl_three) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.tab_rl_two) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.tab_rl_four) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.tab_rl_five) as LinearLayout).setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // 禁止保存 Fragment 状态
    }

    override fun onClick(v: View) {
        // Any other id is ignored.
        when (v.id) {
            R.id.tab_rl_one -> selectMoneyTab()
            R.id.tab_rl_two -> selectHorizonChannelTab()
            R.id.tab_rl_three -> selectTurnTableTab()
            R.id.tab_rl_four -> selectFriendsTab()
            R.id.tab_rl_five -> selectMyTab()
        }
    }

    /**
     * super.onDestroy runs first, then both ad singletons are released. The video manager's
     * listener is cleared before its release call.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 释放广告预加载资源
        AdPreloader.getInstance().release()
        // 释放视频广告资源
        VideoAdManager.getInstance(this).setListener(null)
        VideoAdManager.getInstance(this).release()
    }

    /**
     * 切换 Fragment：hide 当前 + add/show 目标。
     */
    private fun switchFragment(manager: androidx.fragment.app.FragmentManager, fragment: Fragment, tag: String) {
        // Clicking the tab that is already visible starts no transaction, though the caller still
        // resets the selection states.
        if (currentFragment == fragment) return
        val transaction = manager.beginTransaction()
        // hide 当前，show/add 目标
        if (!fragment.isAdded && manager.findFragmentByTag(tag) == null) {
            transaction.hide(currentFragment!!).add(R.id.content_layout, fragment, tag)
        } else {
            transaction.hide(currentFragment!!).show(fragment)
        }
        // Allowing state loss lets the commit go ahead even after the activity state has been
        // saved, instead of throwing.
        transaction.commitAllowingStateLoss()
        // Updated right after the commit is scheduled, so the next switch hides this fragment.
        currentFragment = fragment
    }

    fun selectMoneyTab() {
        // currentTab is set to this tab's position: 0 here, then 1 to 4 for the other tabs.
        AppConfig.currentTab = 0
        if (moneyFragment == null) moneyFragment = MoneyFragment()
        moneyFragment?.let { switchFragment(supportFragmentManager, it, "FRAGMENT_TAG_ONE") }
        (findViewCached(R.id.tab_iv_one) as ImageView).isSelected = true
        (findViewCached(R.id.tab_tv_one) as TextView).isSelected = true
        (findViewCached(R.id.tab_iv_two) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_two) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_four) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_four) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_five) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_five) as TextView).isSelected = false
    }

    /**
     * Public, so callers outside the tab bar can select tab two directly. Its container may be
     * GONE when the video tab is disabled.
     */
    fun selectHorizonChannelTab() {
        AppConfig.currentTab = 1
        if (horizonChannelFragment == null) horizonChannelFragment = HorizonChannelFragment()
        horizonChannelFragment?.let { switchFragment(supportFragmentManager, it, "FRAGMENT_TAG_TWO") }
        (findViewCached(R.id.tab_iv_one) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_one) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_two) as ImageView).isSelected = true
        (findViewCached(R.id.tab_tv_two) as TextView).isSelected = true
        (findViewCached(R.id.tab_iv_four) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_four) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_five) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_five) as TextView).isSelected = false
    }

    /**
     * Clears the selection on tabs one, two, four and five. Tab three's own icon and label are not
     * set here.
     */
    private fun selectTurnTableTab() {
        AppConfig.currentTab = 2
        if (turnTableFragment == null) turnTableFragment = TurnTableFragment()
        turnTableFragment?.let { switchFragment(supportFragmentManager, it, "FRAGMENT_TAG_THREE") }
        (findViewCached(R.id.tab_iv_one) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_one) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_two) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_two) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_four) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_four) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_five) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_five) as TextView).isSelected = false
    }

    fun selectFriendsTab() {
        AppConfig.currentTab = 3
        // 根据 isNewsShareMode 选择显示新闻分享 or 平台分红
        val targetFragment: Fragment = if (isNewsShareMode) {
            if (wzFragment == null) wzFragment = WzFragment()
            // The non-null assertion holds because the line above has just assigned the field when
            // it was null.
            wzFragment!!
        } else {
            if (friendsFragment == null) friendsFragment = FriendsFragment()
            friendsFragment!!
        }
        switchFragment(supportFragmentManager, targetFragment, "FRAGMENT_TAG_FOUR")
        (findViewCached(R.id.tab_iv_one) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_one) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_two) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_two) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_four) as ImageView).isSelected = true
        (findViewCached(R.id.tab_tv_four) as TextView).isSelected = true
        (findViewCached(R.id.tab_iv_five) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_five) as TextView).isSelected = false
    }

    private fun selectMyTab() {
        AppConfig.currentTab = 4
        if (myFragment == null) myFragment = MyFragment()
        myFragment?.let { switchFragment(supportFragmentManager, it, "FRAGMENT_TAG_FIVE") }
        (findViewCached(R.id.tab_iv_one) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_one) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_two) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_two) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_four) as ImageView).isSelected = false
        (findViewCached(R.id.tab_tv_four) as TextView).isSelected = false
        (findViewCached(R.id.tab_iv_five) as ImageView).isSelected = true
        (findViewCached(R.id.tab_tv_five) as TextView).isSelected = true
    }

    fun updateTwoTabVisibility() {
        val tab = findViewCached(R.id.tab_rl_two) as LinearLayout
        // GONE removes the tab from the layout rather than leaving a blank space. Public so it can
        // be run again after videoTabEnabled changes.
        tab.visibility = if (AppConfig.videoTabEnabled) View.VISIBLE else View.GONE
    }

    /**
     * The nullable cast makes this a no-op until the money fragment exists. The same holds for the
     * two methods below.
     */
    fun notifyMoneyViewReady() {
        (moneyFragment as MoneyFragment?)?.refreshData()
    }

    fun showMoneyVideoTab() {
        (moneyFragment as MoneyFragment?)?.showVideoTab()
    }

    fun showMoneyAudiobookTab() {
        (moneyFragment as MoneyFragment?)?.showAudiobookTab()
    }

    fun selectMyTabAndRefresh() {
        // Selecting first guarantees that myFragment has been created and switched in before the
        // scroll is requested on it.
        selectMyTab()
        (myFragment as MyFragment?)?.scrollToContentBottom()
    }

    /**
     * The first lookup of an id calls findViewById and stores the result. Later lookups return the
     * stored view without searching the hierarchy again.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }

    /**
     * Created on the first findViewCached call, which initViews makes via updateTwoTabVisibility.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first press after launch always shows the toast.
     */
    private var lastBackPressTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                )
                // Returning true consumes the key, so the system's default volume handling does
                // not also run.
                return true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
                )
                return true
            }

            KeyEvent.KEYCODE_BACK -> {
                // 两秒内再次按返回键则退出
                val now = System.currentTimeMillis()
                // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500
                // ms gives 1500 < 2000, which sends the exit broadcast. A press at 12500 ms
                // instead shows the toast again and stores 12500.
                if (now - lastBackPressTime < 2000) {
                    getBaseApplication().sendExitBroadcast()
                } else {
                    showToast("再次点击退出${getString(R.string.app_name)}")
                    lastBackPressTime = now
                }
            }

            else -> {}
        }
        // Every key code, including unhandled ones, ends here returning true. No key event reaches
        // the superclass handler, including the default back behaviour.
        return true
    }
}
