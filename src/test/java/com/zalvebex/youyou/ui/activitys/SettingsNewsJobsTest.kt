/*
 * Runs the news reward, share page, settings, feedback, about and web screens under Robolectric
 * against the shared Backend rule. login creates a server-side user with the given phone and
 * WeChat values and saves its bean in UserManager. opened pops the next activity start recorded
 * for a screen, so the result of each tap is checked in order. Settings rows are looked up by id
 * and read through their tv_right text view. Checks cover both what the screens show and what the
 * server records, such as coins and feedback reports.
 */
package com.zalvebex.youyou.ui.activitys

import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.waitFor
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import backend.State
import com.google.gson.Gson
import com.zalvebex.library.widgets.BrowserLayout
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.config2.ServiceUrls
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.ui.fragment.RsNewsFragment
import com.zalvebex.youyou.ui.fragment.WzFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import shared.lib.core.util.click.ClickFilter
import java.io.File
import java.util.concurrent.TimeUnit

/** News read reward, share-news page, settings, feedback, about and the web page, through the app's screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsNewsJobsTest {

    companion object {
        @ClassRule @JvmField val backend = Backend()
    }

    private val server get() = backend.server

    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = server.state()

    private fun login(mobile: String, wx: String = ""): State.User {
        // The WeChat name is set to the openid string, so the settings row can show it.
        val u = state.newUser().apply { this.mobile = mobile; wxOpenid = wx; wxName = wx }
        UserManager.getInstance().saveUserInfo(Gson().fromJson(state.userBean(u), UserBean::class.java))
        return u
    }


    /** A tap the screens' fast-click filter lets through. */
    private fun tap(v: View) {
        ClickFilter.isFastClick(0)
        v.performClick()
    }

    /**
     * Pops the next start recorded on the activity, or returns null when there is none.
     */
    private fun opened(a: Activity): Intent? = shadowOf(a).nextStartedActivity

    private fun row(a: Activity, id: Int) = a.findViewById<View>(id)

    /**
     * Each settings row holds its value in a child view with id tv_right.
     */
    private fun rowText(a: Activity, id: Int) = row(a, id).findViewById<TextView>(R.id.tv_right).text.toString()

    @Test
    fun aFinishedNewsReadIsRewardedOncePerItem() {
        val u = login("13900000001")
        // wrapper_type 0 shows RsNewsFragment, whose news list lives in a child fragment tagged
        // FRAGMENT_TAG_RSNEWS.
        val screen = Robolectric.buildActivity(WrapperActivity::class.java, Intent(app, WrapperActivity::class.java).putExtra("wrapper_type", 0)).setup().get()
        val news = screen.supportFragmentManager.fragments.filterIsInstance<RsNewsFragment>().single()
        val sdk = news.childFragmentManager.findFragmentByTag("FRAGMENT_TAG_RSNEWS")!!
        val list = sdk.requireView().let { it as android.view.ViewGroup }.getChildAt(0) as ListView
        list.performItemClick(null, 1, 1)
        // After 9 seconds of looper time nothing has been paid; the 10th second reaches the
        // reading time and 10 coins arrive.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        assertEquals(0, u.coin) // not read long enough yet
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitFor { u.coin == 10 }

        (sdk.requireView() as android.view.ViewGroup).getChildAt(0).performClick() // back to the list
        // Reading the same item again is refused with a toast, and the balance stays at 10.
        list.performItemClick(null, 1, 1)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        waitFor { ShadowToast.getTextOfLatestToast() == "该新闻已领取奖励" }
        assertEquals(10, u.coin)
    }

    @Test
    fun shareNewsPageShowsTheReadCoinTheNewsAndSharesToWechat() {
        login("13900000002")
        // The read coin value set in AppConfig appears in the page's hint text.
        AppConfig.shareNewsReadCoin = 50
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With true, the page hides wzLayout and embeds the news list under the tag
        // FRAGMENT_TAG_WZNEWS.
        val page = WzFragment(true)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val root = page.requireView()
        assertEquals(View.GONE, root.findViewById<View>(R.id.wzLayout).visibility)
        assertEquals("好友每阅读一篇你分享的新闻，你可获得50金币", root.findViewById<TextView>(R.id.tv_wz_coin).text.toString())
        assertTrue(page.childFragmentManager.findFragmentByTag("FRAGMENT_TAG_WZNEWS")!!.isAdded)
        tap(root.findViewById(R.id.btn_wz_share))
        waitFor { ShadowToast.getTextOfLatestToast() == "分享成功" }
    }

    @Test
    fun settingsRowsOpenTheirPagesAndClearTheCache() {
        // When logged out, the switch button is hidden and the phone row leads to WeChat login.
        UserManager.getInstance().logout()
        // A 2048-byte file makes the cache size read 2.0KB; clearing it removes every file in the
        // cache directory.
        File(app.cacheDir, "page.bin").writeBytes(ByteArray(2048))
        var a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(View.GONE, a.findViewById<View>(R.id.btn_switch).visibility)
        assertEquals("未绑定", rowText(a, R.id.item_phone))
        tap(row(a, R.id.item_phone))
        assertEquals(WxLoginActivity::class.java.name, opened(a)!!.component!!.className)
        // Each agreement row opens WebActivity with its string title and the matching URL from
        // ServiceUrls.
        for ((item, title, url) in listOf(Triple(R.id.item_userAgree, R.string.register_name, ServiceUrls.registerUrl),
                Triple(R.id.item_privacyAgree, R.string.privacy_name, ServiceUrls.privacyUrl))) {
            tap(row(a, item))
            val web = opened(a)!!
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            assertEquals(app.getString(title), web.getStringExtra("web_title"))
            assertEquals(url, web.getStringExtra("web_url"))
        }
        tap(row(a, R.id.item_aboutUs))
        assertEquals(AboutusActivity::class.java.name, opened(a)!!.component!!.className)
        tap(row(a, R.id.item_feedBack))
        assertEquals(FeedbackActivity::class.java.name, opened(a)!!.component!!.className)
        tap(row(a, R.id.item_invitedCode))
        val invite = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(invite.findViewById<EditText>(R.id.et_input)!!.isShown)
        // Confirming an empty invite code is refused with a toast once the looper has run.
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast())

        assertEquals("2.0KB", rowText(a, R.id.item_cleanCache))
        tap(row(a, R.id.item_cleanCache))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        assertEquals("0KB", rowText(a, R.id.item_cleanCache))
        assertEquals(0, app.cacheDir.listFiles()!!.size)

        login("", "wx-settings-1") // signed in by WeChat only: the phone row binds a phone
        a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("wx-settings-1", rowText(a, R.id.item_wechat))
        tap(row(a, R.id.item_phone))
        assertEquals(BindMobileActivity::class.java.name, opened(a)!!.component!!.className)
    }

    @Test
    fun settingsAuthorisesAndBindsWechatThenLogsOut() {
        val u = login("13900000003")
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("13900000003", rowText(a, R.id.item_phone))
        assertEquals("未授权", rowText(a, R.id.item_wechat))
        tap(row(a, R.id.item_wechat))
        // WeChat authorisation sets the openid on the server, after which the row shows wxName.
        waitFor { u.wxOpenid.isNotEmpty() && rowText(a, R.id.item_wechat) == u.wxName }
        assertEquals("微信授权成功", ShadowToast.getTextOfLatestToast())
        assertEquals(u.wxOpenid, UserManager.getInstance().wxOpenid)

        // The left button of the dialog confirms; the user id is cleared and the main screen
        // opens.
        tap(a.findViewById(R.id.btn_switch))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_left).performClick()
        assertEquals(MainActivity::class.java.name, opened(a)!!.component!!.className)
        assertEquals("", UserManager.getInstance().userID)
        assertFalse(UserManager.getInstance().isLogin)
    }

    @Test
    fun feedbackRefusesAnEmptyTextAndSendsOneToTheServer() {
        val u = login("13900000004")
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        tap(a.findViewById(R.id.btn_feedback_submit))
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertTrue(state.reports("feedback").isEmpty())

        // Surrounding spaces are trimmed before sending, and the advice radio button sets the
        // report's type.
        a.findViewById<EditText>(R.id.et_feedback_content).setText("  视频加载慢  ")
        tap(a.findViewById(R.id.rb_feedback_advice))
        tap(a.findViewById(R.id.btn_feedback_submit))
        waitFor { a.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val sent = state.reports("feedback").single()
        assertEquals("视频加载慢", sent.get("content").asString)
        assertEquals("意见建议", sent.get("type").asString)
        assertEquals(u.token, sent.get("userToken").asString)
    }

    @Test
    fun aboutShowsTheVersionAndTheChannelsOnALongPress() {
        // The long-press toast includes the ad code taken from AppConfig.
        AppConfig.adCodeKey = "ad-7"
        val a = Robolectric.buildActivity(AboutusActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.app_name) + " v1.0", a.findViewById<TextView>(R.id.tvAboutasVersion).text.toString())
        a.findViewById<ImageView>(R.id.ivAboutasIcon).performLongClick()
        assertEquals("自有渠道：youyou\n 广告代码位：ad-7\n 头条渠道：", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webPageLoadsItsUrlDownloadsApksAndHandsPayLinksOut() {
        val page = "http://127.0.0.1/yy-h5/help.html"
        var a = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)
            .putExtra("web_title", "帮助").putExtra("web_url", page)).setup().get()
        val web: WebView = a.findViewById<BrowserLayout>(R.id.browser_layout).webView!!
        assertEquals("帮助", a.findViewById<TextView>(R.id.tv_activity_title).text.toString())
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"))
        assertEquals("weixin://wap/pay?prepay=1", opened(a)!!.dataString)
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=1"))
        assertEquals(Intent.ACTION_VIEW, opened(a)!!.action)
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/yy-h5/next.html"))
        a.finish()

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The APK URL replaces the backend's ROOT path with /app-api/ on the same host; with
        // install permission allowed, loading it leads to an intent of the package-archive type,
        // shown under the default title.
        val apk = server.baseUrl().replace(BackendServer.ROOT, "/app-api/") + "apk/com.example.game.apk"
        a = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("web_url", apk)).setup().get()
        assertEquals("推荐", a.findViewById<TextView>(R.id.tv_activity_title).text.toString())
        var install: Intent? = null
        waitFor { install = install ?: opened(a); install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        a.finish()

        // Without a URL the screen shows an error toast, finishes at once and starts nothing.
        a = Robolectric.buildActivity(WebActivity::class.java).setup().get() // no URL
        assertEquals("获取URL地址失败", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
        assertNull(opened(a))
    }
}
