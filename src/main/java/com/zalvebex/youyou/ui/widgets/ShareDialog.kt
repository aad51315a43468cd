/*
 * Shows a bottom sheet that previews a share (avatar, title, content, optional tips) and sends it
 * as a text share through ShareSDK to one of three platform names. The setters only store fields,
 * and onCreate copies them into the views, so they must be called before the dialog is first
 * shown. A share tap registers this dialog as the platform's action listener, so the result comes
 * back to onComplete, onError or onCancel. Of those three, only onComplete closes the dialog and
 * calls the OnShareCompleteListener.
 */
package com.zalvebex.youyou.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.zalvebex.youyou.R
import common.ui.image.util.ImageLoader

/**
 * 分享弹窗：头像、标题、内容，分享到微信好友、朋友圈或微信收藏（可隐藏），分享完成回调 OnShareCompleteListener。
 */
class ShareDialog(private val activity: Activity) : Dialog(activity), PlatformActionListener {

    interface OnShareCompleteListener {
        fun onShareComplete()
    }

    private var listener: OnShareCompleteListener? = null
    private var avatar: String? = null
    private var title: String = ""
    private var content: CharSequence = ""
    private var tips: String? = null
    private var noFavorite = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_share)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Skipped for a null or empty avatar, so the layout's own image stays.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.load(activity, avatar, findViewById<ImageView>(R.id.ivShareAvatar), R.mipmap.ic_my, R.mipmap.ic_my)
        }
        findViewById<TextView>(R.id.tvShareTitle).text = title
        findViewById<TextView>(R.id.tvShareContent).text = content
        // The tips view is filled and shown only after setShareTips; otherwise it keeps the
        // layout's visibility.
        tips?.let {
            findViewById<TextView>(R.id.tvShareTips).text = it
            findViewById<View>(R.id.tvShareTips).visibility = View.VISIBLE
        }
        // Hidden only; its click listener is still set below.
        if (noFavorite) findViewById<View>(R.id.tvShareFavorite).visibility = View.GONE
        findViewById<View>(R.id.tvShareWechat).setOnClickListener { share(Wechat.NAME) }
        findViewById<View>(R.id.tvShareMoments).setOnClickListener { share("WechatMoments") }
        findViewById<View>(R.id.tvShareFavorite).setOnClickListener { share("WechatFavorite") }
        findViewById<View>(R.id.tvShareCancel).setOnClickListener { dismiss() }
    }

    fun setOnShareCompleteListener(listener: OnShareCompleteListener) {
        this.listener = listener
    }

    fun setShareAvatar(avatar: String?) {
        this.avatar = avatar
    }

    fun setShareTitle(title: String) {
        this.title = title
    }

    fun setShareContent(content: CharSequence) {
        this.content = content
    }

    fun setShareTips(tips: String) {
        this.tips = tips
    }

    fun setShareWithNoWechatFavoiter(noFavorite: Boolean) {
        this.noFavorite = noFavorite
    }

    private fun share(platformName: String) {
        val platform = ShareSDK.getPlatform(platformName)
        // A null platform, or one whose client app is not usable, stops here with a toast asking
        // to install the app, and nothing is sent.
        if (platform == null || !platform.isClientValid) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val params = Platform.ShareParams()
        params.setShareType(Platform.SHARE_TEXT)
        params.setTitle(title)
        params.setText(content.toString())
        // The avatar doubles as the share image and is sent only when non-empty, while the share
        // type stays SHARE_TEXT.
        if (!TextUtils.isEmpty(avatar)) params.setImageUrl(avatar)
        // Set before share so that this dialog receives the result callbacks.
        platform.setPlatformActionListener(this)
        platform.share(params)
    }

    override fun onComplete(platform: Platform, action: Int, result: HashMap<String, Any>) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show()
        // The dialog closes first, then the caller is told.
        dismiss()
        listener?.onShareComplete()
    }

    override fun onError(platform: Platform, action: Int, throwable: Throwable) {
        // A failure leaves the dialog open so another target can be tried.
        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * A cancelled share shows nothing and leaves the dialog open.
     */
    override fun onCancel(platform: Platform, action: Int) {
    }
}
