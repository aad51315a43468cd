/*
 * Hosts two tabs and swaps child fragments in R.id.fragment_container by hiding the current child
 * and then showing or adding the next one, so neither child is replaced. AppConfig.videoTabEnabled
 * decides the tab labels and which child is shown first. initView, reached through initData, must
 * run before any switch, because switchFragment dereferences currentFragment with !! and only
 * initView sets its first value. Tab selection, showVideoTab and showAudiobookTab all go through
 * switchFragment. tabPosition records the selected tab, so visibility changes reach the video
 * child only while tab 0 is selected.
 */
package com.zalvebex.youyou.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.androidkun.xtablayout.XTabLayout
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.ui.fragment.base.BaseFragment

class MoneyFragment : BaseFragment(), XTabLayout.OnTabSelectedListener {
    /**
     * Both children are created on first use and then reused, so each keeps its state across
     * switches.
     */
    private var videoFragment: Fragment? = null
    private var audiobookFragment: Fragment? = null
    /**
     * The child now shown, and the one switchFragment hides next.
     */
    private var currentFragment: Fragment? = null
    /**
     * Written by onTabSelected and read by onHiddenChanged and setUserVisibleHint.
     */
    private var tabPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_money
    }

    override fun initData() {
        initView()
    }

    /**
     * Returns early when the target is already shown. commitAllowingStateLoss lets the switch go
     * through even after state has been saved.
     */
    private fun switchFragment(fragmentManager: FragmentManager, newFragment: Fragment, tag: String) {
        if (currentFragment == newFragment) {
            return
        }
        val transaction = fragmentManager.beginTransaction()
        // The tag lookup also finds a child that childFragmentManager already holds under that tag
        // but that is not this instance.
        if (newFragment.isAdded || fragmentManager.findFragmentByTag(tag) != null) {
            transaction.hide(currentFragment!!).show(newFragment)
        } else {
            transaction.hide(currentFragment!!).add(R.id.fragment_container, newFragment, tag)
        }
        transaction.commitAllowingStateLoss()
        currentFragment = newFragment
    }


    /**
     * With videoTabEnabled the tabs are "视频"/"听书" and MainFragment starts. Otherwise they are
     * "听书"/"游戏" and XmlyFragment starts.
     */
    private fun initView() {
        val tab1: XTabLayout.Tab
        val tab2: XTabLayout.Tab
        if (AppConfig.videoTabEnabled) {
            if (videoFragment == null) {
                videoFragment = MainFragment()
            }
            // The first child is added without a tag, so later switches rely on isAdded to find it
            // again.
            if (!videoFragment!!.isAdded) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.fragment_container, videoFragment!!).commitAllowingStateLoss()
                currentFragment = videoFragment
            }
            requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).setxTabDisplayNum(2)
            tab1 = requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).newTab()
            tab1.setText("视频")
            tab2 = requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).newTab()
            tab2.setText("听书")
        } else {
            if (audiobookFragment == null) {
                audiobookFragment = XmlyFragment()
            }
            if (!audiobookFragment!!.isAdded) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.fragment_container, audiobookFragment!!).commitAllowingStateLoss()
                currentFragment = audiobookFragment
            }
            requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).setxTabDisplayNum(2)
            tab1 = requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).newTab()
            tab1.setText("听书")
            tab2 = requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).newTab()
            tab2.setText("游戏")
        }
        // The listener is attached only after both tabs are added, so adding them does not run
        // onTabSelected.
        requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).addTab(tab1)
        requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).addTab(tab2)

        requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).addOnTabSelectedListener(this)
    }

    fun refreshData() {}

    /**
     * Selects tab 0 and shows MainFragment whatever videoTabEnabled is.
     */
    fun showVideoTab() {
        // If select() triggers onTabSelected and that already shows the same child, the
        // switchFragment call below returns early.
        val tabToShow = requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).getTabAt(0)
        tabToShow?.select()

        if (videoFragment == null) {
            videoFragment = MainFragment()
        }
        switchFragment(childFragmentManager, videoFragment!!, FRAGMENT_TAG_VIDEO)
    }

    fun showAudiobookTab() {
        // Tab 1 maps to XmlyFragment in both modes, the same as case 1 in onTabSelected.
        val tabToShow = requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).getTabAt(1)
        tabToShow?.select()

        if (audiobookFragment == null) {
            audiobookFragment = XmlyFragment()
        }
        switchFragment(childFragmentManager, audiobookFragment!!, FRAGMENT_TAG_XMLY)
    }

    override fun onTabSelected(tab: XTabLayout.Tab) {
        // With the flag on, 0 maps to MainFragment and 1 to XmlyFragment. With it off, both
        // positions map to audiobookFragment, so switchFragment returns early and the container
        // stays the same.
        when (tab.position) {
            0 -> if (AppConfig.videoTabEnabled) {
                if (videoFragment == null) {
                    videoFragment = MainFragment()
                }
                switchFragment(childFragmentManager, videoFragment!!, FRAGMENT_TAG_VIDEO)
            } else {
                if (audiobookFragment == null) {
                    audiobookFragment = XmlyFragment()
                }
                switchFragment(childFragmentManager, audiobookFragment!!, FRAGMENT_TAG_XMLY)
            }

            1 -> {
                if (audiobookFragment == null) {
                    audiobookFragment = XmlyFragment()
                }
                switchFragment(childFragmentManager, audiobookFragment!!, FRAGMENT_TAG_XMLY)
            }
        }
        // Set for any position, including values other than 0 and 1.
        tabPosition = tab.position
    }

    override fun onTabUnselected(tab: XTabLayout.Tab) {

    }

    override fun onTabReselected(tab: XTabLayout.Tab) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 隐藏fragment切换的时候调用
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // Only with videoTabEnabled does tab 0 hold MainFragment.
        if (AppConfig.videoTabEnabled) {

            // Passes this fragment's hidden state on to MainFragment, so the child learns when its
            // parent is hidden or shown.
            if (tabPosition == 0 && videoFragment != null) {
                videoFragment?.onHiddenChanged(hidden)
            }
        }

        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Unlike onHiddenChanged, this does not check videoTabEnabled. videoFragment stays null
        // unless initView or showVideoTab created it.
        if (tabPosition == 0 && videoFragment != null) {
            videoFragment?.setUserVisibleHint(isVisibleToUser)
        }
    }

    companion object {
        /**
         * These tags let switchFragment find a child already held by childFragmentManager.
         */
        private const val FRAGMENT_TAG_XMLY = "FRAGMENT_TAG_XMLY"
        private const val FRAGMENT_TAG_VIDEO = "FRAGMENT_TAG_VIDEO"
    }
}
