/*
 * Opens a URL from the extras in one of three ways. Links containing .apk go to ApkUpdateManager
 * for download, and links containing pgyer go to an external viewer before this screen closes. Any
 * other link loads in the embedded BrowserLayout, whose client filters later navigations the same
 * way and also hands payment schemes to other apps. Back handling walks the page history before
 * closing. ApkUpdateManager resumes a pending install on each resume and is released on destroy.
 */
package com.zalvebex.youyou.ui.activitys

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.zalvebex.library.widgets.BrowserLayout
import com.zalvebex.youyou.R
import com.zalvebex.youyou.manager.ApkUpdateManager
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.utils.ActivityUtils

class WebActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled from the web_url extra; when the extra is absent it ends up empty, which sends
     * initViews to the error toast.
     */
    private var url: String? = null
    private var title: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    /**
     * With a null bundle both fields stay null; initViews then falls back to the default title and
     * the failure branch.
     */
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            title = it.getString("web_title", "推荐")
            url = it.getString("web_url", "")
        }
    }

    override fun initViews() {
        findViewById<ProgressBar>(R.id.pb_web).progress = 0
        // A null or empty title falls back to the same default label that readExtras uses.
        findViewById<TextView>(R.id.tv_activity_title).text = if (TextUtils.isEmpty(title)) {
            "推荐"
        } else {
            title
        }

        // The checks run in order, so a URL containing both .apk and pgyer is downloaded. The
        // download and external branches return before the back and quit listeners are set.
        if (!TextUtils.isEmpty(url) && url!!.contains(".apk")) {
            //下载apk
            ApkUpdateManager.download(this@WebActivity, url!!)
            return
        } else if (!TextUtils.isEmpty(url) && url!!.contains("pgyer")) {
            //用外部浏览器打开
            val uri = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            finish()
            return
        } else if (!TextUtils.isEmpty(url)) {
            // Returning true marks the link as handled here so the WebView does not load it; any
            // other URL falls through to the default client behaviour.
            findViewById<BrowserLayout>(R.id.browser_layout).webView?.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.contains(".apk")) {
                        //下载apk
                        ApkUpdateManager.download(this@WebActivity, url)

                        return true
                    } else if (url.contains("pgyer") || url.contains("weixin://wap/pay") || url.contains("alipays://platformapi/startApp")) {
                        //交给外部应用处理
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            findViewById<BrowserLayout>(R.id.browser_layout).loadUrl(url!!)
        } else {
            // The screen closes after the toast, but the listeners below are still set because
            // this branch does not return.
            showToast("获取URL地址失败")
            finish()
        }
        findViewById<ImageView>(R.id.tv_activity_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_activity_quit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The back icon steps back through page history and closes the screen only when there
            // is none; the quit icon always closes it.
            R.id.tv_activity_back -> if (findViewById<BrowserLayout>(R.id.browser_layout) != null && findViewById<BrowserLayout>(R.id.browser_layout).canGoBack()) {
                findViewById<BrowserLayout>(R.id.browser_layout).goBack()
            } else {
                finish()
            }
            R.id.iv_activity_quit -> finish()
        }
    }

    /**
     * Releases the download manager before the base teardown, then destroys the browser layout if
     * it is still found.
     */
    override fun onDestroy() {
        ApkUpdateManager.release()
        super.onDestroy()
        hideLoading()
        ActivityUtils.hideSoftInput(this)

        if (findViewById<BrowserLayout>(R.id.browser_layout) != null) {
            findViewById<BrowserLayout>(R.id.browser_layout).destroyDrawingCache()
            findViewById<BrowserLayout>(R.id.browser_layout).destroy()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // The back key is consumed while page history remains, so only a back press with no
        // history reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<BrowserLayout>(R.id.browser_layout).canGoBack()) {
            findViewById<BrowserLayout>(R.id.browser_layout).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        ApkUpdateManager.resumeInstall()

    }
}
