/*
 * Shows a news list supplied by XRNewsManager and lets the user share a text invite to WeChat.
 * initViews fills the reward line from AppConfig and wires the share button. initData adds the
 * news fragment into flWzNews under the current user's id. This fragment receives both the news
 * callbacks and the ShareSDK share result. A completed share reports a SHARE_NEWS carrier type to
 * the server, an error only shows a toast, and a cancel does nothing.
 */
package com.zalvebex.youyou.ui.fragment

import android.view.View
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.xr.xrsdk.FinishReadNewsCallBack
import com.xr.xrsdk.XRNewsManager
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.presenter.LoginPresenter
import com.zalvebex.youyou.ui.fragment.base.BaseFragment
import java.util.HashMap

/**
 * 新闻分享: the news to share, the coins each friend's read earns (AppConfig.shareNewsReadCoin holds
 * shareNews.readCoin) and the share to WeChat. hideLayout hides the page's own title bar.
 */
class WzFragment(private val hideLayout: Boolean = false) : BaseFragment(), FinishReadNewsCallBack, PlatformActionListener {

    override fun getLayoutId(): Int = R.layout.fragment_wz

    override fun initViews() {
        val root = requireView()
        // GONE rather than INVISIBLE, so with hideLayout true the block takes no space at all.
        root.findViewById<View>(R.id.wzLayout).visibility = if (hideLayout) View.GONE else View.VISIBLE
        root.findViewById<TextView>(R.id.tv_wz_coin).text = "好友每阅读一篇你分享的新闻，你可获得${AppConfig.shareNewsReadCoin}金币"
        root.findViewById<View>(R.id.btn_wz_share).setOnClickListener { shareToWechat() }
    }

    override fun initData() {
        // The news list is added through childFragmentManager, so it lives inside this fragment's
        // view and goes away with it.
        XRNewsManager.getInstance()
            .addNewsFragment(childFragmentManager, R.id.flWzNews, "FRAGMENT_TAG_WZNEWS", UserManager.getInstance().userID, this)
    }

    private fun shareToWechat() {
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        // Checks that the WeChat client is installed before building the share, so a phone without
        // it gets a toast instead of a failed share.
        if (!wechat.isClientValid) {
            showToast("请先安装微信")
            return
        }
        val params = Platform.ShareParams()
        // A plain-text share: only the title and a sentence with the app name and the user's
        // invite code are sent.
        params.setShareType(Platform.SHARE_TEXT)
        params.setTitle("新闻分享")
        params.setText("我在" + getString(R.string.app_name) + "看新闻领金币，填写邀请码" + UserManager.getInstance().inviteCode + "一起来吧")
        // The listener is set before share() so that onComplete, onError or onCancel come back to
        // this fragment.
        wechat.setPlatformActionListener(this)
        wechat.share(params)
    }

    /** A share counts toward the SHARE_NEWS task, as MyPresenter.onShareSuccess counts the invite share. */
    override fun onComplete(platform: Platform, action: Int, result: HashMap<String, Any>) {
        showToast("分享成功")
        val params: MutableMap<String, Any> = HashMap()
        params["carrierType"] = "SHARE_NEWS"
        // Sent fire-and-forget to an empty callback: the success toast is already shown, whatever
        // the server answers.
        ApiManager.getInstance(baseApplication).request(baseApplication.apiService.addCarrierTypeTime(params), LoginPresenter.EmptyCallback())
    }

    override fun onError(platform: Platform, action: Int, throwable: Throwable) {
        showToast("分享失败")
    }

    override fun onCancel(platform: Platform, action: Int) {
    }

    override fun finishRead(id: String, position: Int) {
    }

    override fun onNewsTabSelected(position: Int, id: Int, dsl: Int) {
    }
}
