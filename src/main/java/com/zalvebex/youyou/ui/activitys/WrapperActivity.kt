/*
 * Shows one of several content pages in the flWrapper frame, picked by the integer that readExtras
 * stores in wrapperType. initViews then calls initFragment, which sets up the header for that type
 * and places the matching fragment. readExtras must run before initViews, because initFragment
 * reads wrapperType. One click listener serves both header views: the left icon closes the screen,
 * and the right subtitle, which only type 2 shows, opens a rules dialog filled from that type's
 * FriendsFragment.
 */
package com.zalvebex.youyou.ui.activitys

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.fragment.FriendsFragment
import com.zalvebex.youyou.ui.fragment.KuYinYueFragment
import com.zalvebex.youyou.ui.fragment.RsNewsFragment
import com.zalvebex.youyou.ui.fragment.WzFragment
import com.zalvebex.youyou.ui.widgets.BonusDialog
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.ui.widgets.seekbar.BubbleUtils
import kotlinx.android.synthetic.main.activity_wrapper.*

class WrapperActivity : BaseActivity(), View.OnClickListener {

    // initFragment handles only the values 0, 2, 3 and 4, and each one picks both the header setup
    // and the fragment.
    private var wrapperType = 0

    // This is a field so the dialog's button listener, which is created before the dialog is
    // assigned, can reach the dialog later to dismiss it.
    private var dialog: BonusDialog? = null
    // This is the fragment placed in flWrapper, and showRulesDialog reads it back to get the rule
    // text.
    private var currentFragment: Fragment? = null

    override fun isToolbarVisible(): Boolean = false

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        // The opener's wrapper_type picks the page; without it the type stays 0, the news page.
        extras?.let {
            wrapperType = it.getInt("wrapper_type", 0)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_wrapper

    private fun bindLeftIcon() {
        iv_left_icon.setOnClickListener(this)
    }

    // The view is nullable, so a null id matches no branch and the click does nothing.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tv_right_subtitle -> {
                showRulesDialog()
            }
        }
    }

    override fun initViews() {
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        initFragment()
        bindLeftIcon()
    }

    private fun initFragment() {
        when (wrapperType) {
            0 -> {
                // INVISIBLE keeps the header's space, cut to a 30 dp strip, above the page. Type 4
                // uses GONE instead, which takes the header out of the layout entirely.
                layoutWrapper.visibility = View.INVISIBLE
                layoutWrapper.layoutParams.height = BubbleUtils.dp2px(30)
                tv_title.text = "新闻"
                currentFragment = RsNewsFragment()
            }
            3 -> {
                tv_title.text = "来电秀"
                currentFragment = KuYinYueFragment()
            }
            4 -> {
                // With the header GONE, the fragment gets the space from the top of the layout.
                layoutWrapper.visibility = View.GONE
                currentFragment = WzFragment(true)
            }
            2 -> {
                // Only this type shows the right subtitle and wires its click, so only this type
                // can reach showRulesDialog.
                tv_right_subtitle.visibility = View.VISIBLE
                tv_right_subtitle.text = "玩法规则"
                tv_right_subtitle.setTextColor(ContextCompat.getColor(this, R.color.color_666))
                tv_right_subtitle.setOnClickListener(this)
                tv_title.text = "瓜分百万现金福利"
                currentFragment = FriendsFragment(true)
            }
        }
        // commitAllowingStateLoss does not throw if state has already been saved. In that case the
        // add may be missing after a restore. replace drops the fragment the manager restored after
        // a recreate, so only this one shows.
        if (!currentFragment!!.isAdded) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.flWrapper, currentFragment!!)
                    .commitAllowingStateLoss()
        }
    }

    // The cast to FriendsFragment holds because only type 2 makes the subtitle clickable. If there
    // is no hall message or no rules yet, nothing is shown. Each click builds a new dialog and
    // overwrites the field.
    private fun showRulesDialog() {
        currentFragment?.let {
            val bean = (it as FriendsFragment).getFriendHallMsg()
            if (bean?.rules != null) {
                dialog = BonusDialog(this, object : DialogListener {
                    override fun onClick(v: View) {
                        when (v.id) {
                            R.id.btn_submit -> {
                                // The dialog is not dismissed if the activity is already finishing
                                // or the dialog is no longer showing.
                                if (!isFinishing && dialog != null && dialog!!.isShowing) {
                                    dialog?.dismiss()
                                }
                            }
                        }
                    }
                })
                dialog?.setTitle("玩法规则")
                // rules was checked non-null just above, so this throw is reached only if a second
                // read of the property returns null.
                dialog?.setContent(bean.rules ?: throw NullPointerException())
                dialog?.setBtnStr("知道了")
                dialog?.show()
            }
        }
    }

}
