/*
 * Shows the About screen: initViews fills the version line and the custom title bar and adds a
 * long-press on the icon that shows build channel data in a toast. Clicks on the back arrow and on
 * the two agreement links all reach onClick, which either finishes or opens WebActivity with a
 * title and an address.
 */
package com.zalvebex.youyou.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.config2.ServiceUrls
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.utils.ToastUtils
import framework.base.app.common.AppVersion
import common.util.android.meta.MetaDataUtils

@SuppressLint("SetTextI18n")
class AboutusActivity : BaseActivity(), View.OnClickListener {
    private fun setListeners() {
        val ivLeftIcon = findViewById(R.id.iv_left_icon) as ImageView
        ivLeftIcon.setOnClickListener(this)
        val tvAboutasService = findViewById(R.id.tvAboutasService) as TextView
        tvAboutasService.setOnClickListener(this)
        val tvAboutasPolicy = findViewById(R.id.tvAboutasPolicy) as TextView
        tvAboutasPolicy.setOnClickListener(this)
    }

    /**
     * Returns false so the base toolbar stays hidden, because this layout draws its own title bar
     * with tv_title and iv_left_icon.
     */
    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_aboutus
    }

    override fun onClick(v: View?) {
        // Both link branches pass the page title and address to WebActivity under the keys
        // web_title and web_url; the back arrow does not use the bundle.
        val args = Bundle()
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tvAboutasPolicy -> {
                args.putString("web_title", getString(R.string.privacy_name))
                args.putString("web_url", ServiceUrls.privacyUrl)
                openActivity(WebActivity::class.java, args)
            }
            R.id.tvAboutasService -> {
                args.putString("web_title", getString(R.string.register_name))
                args.putString("web_url", ServiceUrls.registerUrl)
                openActivity(WebActivity::class.java, args)
            }
        }
    }

    override fun initViews() {
        val tvAboutasVersion = findViewById(R.id.tvAboutasVersion) as TextView
        // Shows the app name, " v" and the version name, for example "name v1.2.0" when the
        // version name is 1.2.0.
        tvAboutasVersion.text = getString(R.string.app_name) + " v" + AppVersion.getVersionName(activityContext)

        val tvTitle = findViewById(R.id.tv_title) as TextView
        tvTitle.text = "关于我们"

        val ivLeftIcon = findViewById(R.id.iv_left_icon) as ImageView
        ivLeftIcon.visibility = View.VISIBLE
        ivLeftIcon.setImageResource(R.mipmap.ic_arrow_back)

        val ivAboutasIcon = findViewById(R.id.ivAboutasIcon) as ImageView
        // A long press shows three lines: the CHANNEL_NAME manifest meta-data, AppConfig.adCodeKey
        // and the channel that the SDK reports.
        ivAboutasIcon.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                ToastUtils.show(
                    ZalvebexApplication.getInstance(), "自有渠道："
                            + MetaDataUtils.getMetaData(
                        ZalvebexApplication.getInstance(),
                        "CHANNEL_NAME"
                    )
                            + "\n 广告代码位："
                            + AppConfig.adCodeKey
                            + "\n 头条渠道："
                            + com.bytedance.hume.readapk.HumeSDK.getChannel(activityContext)
                )
                // Returning true consumes the long press, so no ordinary click fires when the
                // finger is lifted.
                return true
            }

        })
        // Click listeners are added after the views are set up, so the back arrow is already
        // visible when it becomes clickable.
        setListeners()
    }
}
