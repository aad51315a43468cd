/*
 * Robolectric tests for the turntable tab and the web turntable fragment, run against a fake
 * backend shared by the class. login creates a server user and saves a minimal local session
 * holding only its token and mobile, and turnTab opens the third tab, waits for the spin-count
 * text and drains screens started so far. The tests tap the wheel and the bottom grid and then
 * compare started intents, the wheel's rotation and the server's per-day spin and extra records.
 * The web test calls the page's JavaScript bridge method by reflection and checks where each call
 * leads.
 */
package com.zalvebex.youyou.ui.fragment

import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.waitFor
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import backend.State
import com.google.gson.Gson
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.MainActivity
import com.zalvebex.youyou.ui.activitys.TaskCpdActivity
import com.zalvebex.youyou.ui.activitys.WrapperActivity
import com.zalvebex.youyou.ui.widgets.wheelsruf.view.WheelSurfView
import com.sunfusheng.marqueeview.MarqueeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/** The turntable jobs: the wheel and its spins, the marquee, the bottom grid, the web turntable's JS calls. */
@RunWith(RobolectricTestRunner::class)
class TurnTableJobsTest {

    companion object {
        @ClassRule @JvmField val backend = Backend()
    }

    private val server get() = backend.server

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The date is read from the server state's clock so it matches the keys of the server's daily
     * records.
     */
    private val today get() = LocalDate.now(server.state().clock).toString()

    private fun login(): State.User {
        val u = server.state().newUser()
        u.mobile = "13800138000"
        // Gson reads this loosely quoted JSON into a bean that holds only the token and mobile.
        UserManager.getInstance().saveUserInfo(Gson().fromJson("{token:'${u.token}',consumer:{mobile:'${u.mobile}'}}", UserBean::class.java))
        return u
    }


    /** Main with the turntable tab shown and loaded; started activities so far are drained. */
    private fun turnTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_rl_three).performClick()
        ShadowLooper.idleMainLooper()
        val root = main.supportFragmentManager.fragments.filterIsInstance<TurnTableFragment>().single().requireView()
        // The spin-count text contains its fixed phrase only once the server's answer has been
        // shown.
        waitFor { root.findViewById<TextView>(R.id.tvTurnTimes).text.contains("次机会") }
        // Empties the started-activity queue so tests see only starts caused by their own taps.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return main to root
    }

    /**
     * Child 1 of the wheel view is its start control; child 0 is the disc that rotates.
     */
    private fun go(root: View) = root.findViewById<WheelSurfView>(R.id.turnTableView).getChildAt(1).performClick()

    @Test
    fun spinAsksServerTurnsToPrizeAndOpensAward() {
        val u = login()
        val (_, root) = turnTab()
        // A fresh user starts each day with 10 spins.
        assertEquals("本轮抽奖将剩余10次机会", root.findViewById<TextView>(R.id.tvTurnTimes).text.toString())
        go(root)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val award = shadowOf(app).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, award.component!!.className)
        assertEquals("CHALLENGE_TURN", award.getStringExtra("main_carrier_type"))
        val coin = award.getIntExtra("main_cur_coin", -1)
        assertEquals("CHALLENGE_TURN" to coin, u.coinRecords.last().let { it.title to it.coin })
        // The wheel stopped with the drawn prize's slice (1-based index i of 8) under the pointer.
        val i = server.config().getAsJsonObject("turn").getAsJsonArray("prizes").indexOfFirst { it.asJsonObject["coin"].asInt == coin } + 1
        // With 45 degrees per slice, slice 1 stops at (9 - 1) * 45 % 360 = 0 and slice 3 at 6 * 45
        // = 270.
        assertEquals(((9 - i) * 45 % 360).toFloat(), root.findViewById<WheelSurfView>(R.id.turnTableView).getChildAt(0).rotation)
        // The server counts one spin for today.
        assertEquals(1, u.turnSpins[today])
    }

    @Test
    fun noSpinsLeftOrOfflineSaysSoAndAsksNothing() {
        val u = login()
        // Recording 10 spins for today leaves none, so the tap only shows a toast.
        u.turnSpins[today] = 10
        val (_, root) = turnTab()
        go(root)
        assertEquals("抽奖次数已用完", ShadowToast.getTextOfLatestToast())
        // With no active network the tap reports the network error before asking the server.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        go(root)
        assertEquals("网络异常,请检测网络", ShadowToast.getTextOfLatestToast())
        // Idling a further second gives delayed work time to run, yet nothing starts and the
        // server count stays at 10.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(10, u.turnSpins[today])
    }

    @Test
    fun marqueeShowsWithdrawRecords() {
        val rich = server.state().newUser()
        rich.wxName = "小明"
        // A cashout by another user with a WeChat name supplies the name and amount shown in the
        // marquee line.
        server.state().addCashout(rich, 12.5, "wx")
        login()
        val (_, root) = turnTab()
        val marquee = root.findViewById<MarqueeView>(R.id.marqueeView)
        waitFor { marquee.childCount > 0 }
        val lines = (0 until marquee.childCount).map { (marquee.getChildAt(it) as TextView).text.toString() }
        assertTrue(lines.toString(), "恭喜小明申请提现12.5元" in lines)
    }

    @Test
    fun bottomGridOpensItsScreensAndReportsRewardedOnes() {
        val u = login()
        val (main, root) = turnTab()
        val grid = root.findViewById<GridView>(R.id.gvTurnTable)
        val opened = (0..3).map {
            // Positions 0 to 3 are tapped in turn; each maps to a class name plus wrapper_type, -1
            // when the extra is absent, or to null when nothing starts.
            grid.performItemClick(null, it, 0)
            shadowOf(app).nextStartedActivity?.let { i -> i.component!!.className + i.getIntExtra("wrapper_type", -1) }
        }
        assertEquals(listOf(WrapperActivity::class.java.name + 4, TaskCpdActivity::class.java.name + -1,
            WrapperActivity::class.java.name + 2, null), opened)
        // Taps on positions 0 to 2 are recorded on the server as "<today>:<position>"; position 3
        // records nothing.
        waitFor { u.turnExtra == setOf("$today:0", "$today:1", "$today:2") }
        root.findViewById<View>(R.id.tvTurnMore).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The more link switches the content area to the My tab.
        assertTrue(main.supportFragmentManager.fragments.single { it.id == R.id.content_layout && !it.isHidden } is MyFragment)
    }

    @Test
    fun webTurntableLoadsServedPageAndItsJsCallsReachHandlers() {
        val u = login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The current tab is set to 2 before PanFragment is added by hand to the content area.
        AppConfig.currentTab = 2
        main.supportFragmentManager.beginTransaction().add(R.id.content_layout, PanFragment()).commitNow()
        val web = main.findViewById<ViewGroup>(R.id.blTurntableWebview)
        val url = shadowOf(web as android.webkit.WebView).lastLoadedUrl
        // The page is served from the app-api path rather than yy-api and ends with this user's
        // token.
        assertTrue(url, url.startsWith(server.baseUrl().replace("/yy-api/", "/app-api/")) && url.endsWith("token=" + u.token))
        // The page is fetched over HTTP to check that it names both bridge calls.
        val page = (URL(url).openConnection() as HttpURLConnection).inputStream.reader().readText()
        assertTrue(page.contains("getTurnResult") && page.contains("actionPageForType"))
        while (shadowOf(app).nextStartedActivity != null) Unit

        val js = shadowOf(web).getJavascriptInterface("_jsBridge")
        // send is looked up by its three String parameters and made accessible before being
        // invoked through reflection.
        val send = js.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java).apply { isAccessible = true }
        // A turn result of 30 coins with key k1 opens an award carrying k1 as its extra id.
        send.invoke(js, "getTurnResult", "{\"coin\":30,\"key\":\"k1\"}", "")
        ShadowLooper.idleMainLooper()
        val award = shadowOf(app).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, award.component!!.className)
        assertEquals(30, award.getIntExtra("main_cur_coin", 0))
        assertEquals("k1", award.getStringExtra("main_extra_id"))
        // Action type 0 opens the share-news wrapper (type 4) and sets its read coin from the
        // call's 25.
        send.invoke(js, "actionPageForType", "{\"actionType\":0,\"coin\":25}", "")
        ShadowLooper.idleMainLooper()
        assertEquals(4, shadowOf(app).nextStartedActivity.getIntExtra("wrapper_type", -1))
        assertEquals(25, AppConfig.shareNewsReadCoin) // the read coin the share-news page shows
        send.invoke(js, "actionPageForType", "{\"actionType\":1,\"coin\":0}", "")
        ShadowLooper.idleMainLooper()
        assertEquals(TaskCpdActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Action type 4 shows the My tab; PanFragment is excluded in the check because it shares
        // the same container.
        send.invoke(js, "actionPageForType", "{\"actionType\":4,\"coin\":0}", "")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(main.supportFragmentManager.fragments.single { it.id == R.id.content_layout && !it.isHidden && it !is PanFragment } is MyFragment)
    }
}
