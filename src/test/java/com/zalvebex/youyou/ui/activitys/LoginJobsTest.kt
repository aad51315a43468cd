/*
 * Walks the login and account flows through real activities against the shared Backend rule: phone
 * login with input checks and a countdown, WeChat login, phone binding, account merging and WeChat
 * binding from settings. Users are created directly in the server state and logged in by
 * converting the server's user bean JSON into a UserBean for UserManager, so a test can set up
 * several accounts without going through screens. Taps go through tap, which calls the fast-click
 * filter first. Started screens are found with awaitStarted, which skips unrelated starts.
 * Server-side results are checked on the same State.User objects the server holds.
 */
package com.zalvebex.youyou.ui.activitys

import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.waitFor
import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.State
import com.google.gson.Gson
import com.zalvebex.youyou.R
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.ui.widgets.BindWxDialog
import shared.lib.core.util.click.ClickFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import java.util.concurrent.TimeUnit

/** Login and account jobs through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    companion object {
        @ClassRule @JvmField val backend = Backend()
    }

    private val server get() = backend.server

    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = server.state()

    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)


    /** A tap the screens' fast-click filter lets through (its last tap may be from an earlier test's clock). */
    private fun tap(v: View) {
        ClickFilter.isFastClick(0)
        v.performClick()
    }

    /**
     * Logs u in locally from the server's JSON for that user, without any request.
     */
    private fun logIn(u: State.User) =
        UserManager.getInstance().saveUserInfo(Gson().fromJson(state.userBean(u), UserBean::class.java))

    /**
     * With the defaults, the user has neither a phone nor a WeChat openid.
     */
    private fun user(mobile: String = "", openid: String = "") =
        state.newUser().apply { this.mobile = mobile; wxOpenid = openid }

    /** The next screen of this type the app opens (others opened before it are passed over). */
    private fun awaitStarted(type: Class<*>): Intent {
        // found is kept across polls: nextStartedActivity removes each intent it returns, so a
        // match taken in one round must not be lost in the next.
        var found: Intent? = null
        waitFor {
            // generateSequence stops at the first null, so one round drains only the starts
            // recorded so far.
            found = found ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            found != null
        }
        return found!!
    }

    @Test
    fun phoneLoginChecksInputCountsDownAndLogsInWithTheIssuedCode() {
        val a = Robolectric.buildActivity(MobileLoginActivity::class.java).setup().get()
        val phone = a.findViewById<EditText>(R.id.etLoginMobile)
        val code = a.findViewById<EditText>(R.id.etLoginCode)
        val send = a.findViewById<TextView>(R.id.tvLoginSendcode)
        tap(a.findViewById(R.id.tvLoginNext))
        // An empty phone is reported first; once a phone is entered, a missing code is reported.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        phone.setText("13400000008")
        tap(a.findViewById(R.id.tvLoginNext))
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())

        tap(send)
        // Sending the code disables the button while a countdown label ending in "）重新获取" runs.
        waitFor { !send.isEnabled }
        assertTrue(send.text.endsWith("）重新获取"))
        // The issued code is read from the server state rather than from an SMS.
        val issued = state.issuedCode("13400000008")!!
        code.setText(if (issued == "000000") "111111" else "000000")
        tap(a.findViewById(R.id.tvLoginNext))
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }

        code.setText(issued)
        tap(a.findViewById(R.id.tvLoginNext))
        waitFor { UserManager.getInstance().mobile == "13400000008" }
        awaitStarted(MainActivity::class.java)
        // 61 seconds of looper time are enough for the countdown to end, re-enabling the button
        // with its plain label.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals("重新获取", send.text.toString())
        assertTrue(send.isEnabled)
    }

    @Test
    fun weChatLoginSavesTheUserAndConsumerIdAndCloses() {
        val a = Robolectric.buildActivity(WxLoginActivity::class.java).setup().get()
        tap(a.findViewById(R.id.rlLoginWx))
        // The screen finishes on success; the server record found by the saved user id must carry
        // the same openid.
        waitFor { a.isFinishing }
        val u = state.user(UserManager.getInstance().userID)!!
        assertTrue(u.wxOpenid.isNotEmpty())
        assertEquals(u.wxOpenid, UserManager.getInstance().wxOpenid)
        val prefs = app.getSharedPreferences("consumer", Context.MODE_PRIVATE)
        // The consumer id is written to the "consumer" preferences asynchronously, so it is
        // polled.
        waitFor { prefs.getString("consumer_id", null) == u.id.toString() }
    }

    @Test
    fun bindPhoneBindsAndAnOwnedPhoneOpensTheMergeScreen() {
        val me = user()
        logIn(me)
        val owner = user(mobile = "13500000007")
        // The first number is free, so it binds and finishes the screen; the second belongs to
        // owner, so binding it opens the merge screen instead.
        for (mobile in listOf("13500000006", "13500000007")) {
            val a = Robolectric.buildActivity(BindMobileActivity::class.java).setup().get()
            a.findViewById<EditText>(R.id.etLoginMobile).setText(mobile)
            tap(a.findViewById(R.id.tvLoginSendcode))
            waitFor { state.issuedCode(mobile) != null }
            a.findViewById<EditText>(R.id.etLoginCode).setText(state.issuedCode(mobile))
            tap(a.findViewById(R.id.tvLoginNext))
            if (mobile.endsWith("6")) waitFor { a.isFinishing }
        }
        assertEquals("13500000006", me.mobile)
        val merge = awaitStarted(AccountMergeActivity::class.java)
        assertEquals("13500000007", merge.getStringExtra("merge_mobile"))
        // The merge key names a server-side merge that pairs the phone owner with the current
        // user, checked by identity.
        val m = state.merge(merge.getStringExtra("merge_key"))!!
        assertTrue(m.mobileUser === owner && m.wxUser === me)
    }

    @Test
    fun accountMergeShowsBothAndKeepsThePhoneAccount() {
        val phoneUser = user(mobile = "13600000005").apply { coin = 30 }
        val wxUser = user(openid = "oMerge").apply { wxName = "微信甲" }
        val key = state.newMerge(phoneUser, wxUser).key
        val a = Robolectric.buildActivity(AccountMergeActivity::class.java,
            Intent(app, AccountMergeActivity::class.java).putExtra("merge_key", key)).setup().get()
        waitFor { a.findViewById<TextView>(R.id.tv_name_left).text.toString() == "微信甲" }
        assertEquals("13600000005", a.findViewById<TextView>(R.id.tv_name_right).text.toString())
        assertEquals("金币 30", a.findViewById<TextView>(R.id.tv_coin_right).text.toString())

        tap(a.findViewById(R.id.btn_invite_right))
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm button is pressed only after 5 seconds of looper time have run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        dialog.findViewById<View>(R.id.dialog_btn_right).performClick()
        awaitStarted(MainActivity::class.java)
        // After keeping the phone account, it becomes the logged-in user and takes over the
        // openid, and the WeChat account is gone from the server.
        assertEquals(phoneUser.token, UserManager.getInstance().userID)
        assertEquals("oMerge", phoneUser.wxOpenid)
        assertNull(state.user(wxUser.token))
    }

    @Test
    fun accountMergeTellsOfANetworkFailure() {
        val key = state.newMerge(user(mobile = "13600000009"), user(openid = "oDown")).key
        // Port 1 on loopback has no listener, so the screen's request fails and some toast must
        // appear; finally restores the real URL for later tests.
        System.setProperty("youyou.api.baseUrl", "http://127.0.0.1:1/yy-api/") // no server answers there
        try {
            Robolectric.buildActivity(AccountMergeActivity::class.java,
                Intent(app, AccountMergeActivity::class.java).putExtra("merge_key", key)).setup()
            waitFor { !ShadowToast.getTextOfLatestToast().isNullOrEmpty() }
        } finally {
            System.setProperty("youyou.api.baseUrl", server.baseUrl())
        }
    }

    @Test
    fun bindWeChatFromDialogThenSettingsConflictOpensMerge() {
        // Clearing every openid lets the dialog bind WeChat to first without clashing with an
        // account from an earlier test.
        state.allUsers().forEach { it.wxOpenid = "" }
        val first = user(mobile = "13700000003")
        logIn(first)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val dialog = BindWxDialog(settings).apply { show() }
        tap(dialog.findViewById(R.id.btn_dialogper_next))
        waitFor { !dialog.isShowing }
        assertTrue(first.wxOpenid.isNotEmpty())
        assertEquals(first.wxOpenid, UserManager.getInstance().wxOpenid)

        val second = user(mobile = "13700000004")
        logIn(second)
        // When second taps the WeChat row, the WeChat identity is already bound to first, so a
        // merge opens and second stays unbound.
        tap(settings.findViewById(R.id.item_wechat))
        val merge = awaitStarted(AccountMergeActivity::class.java)
        val m = state.merge(merge.getStringExtra("merge_key"))!!
        assertTrue(m.mobileUser === second && m.wxUser === first)
        assertFalse(second.wxOpenid.isNotEmpty())
    }
}
