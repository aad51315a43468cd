/*
 * Robolectric tests of the home screens against the shared Backend rule's fake server: the money
 * tab's video and audio-book tabs, the home and channel feeds' watch countdowns, the blessing bag,
 * the first-run permission dialog and the two ad splash screens. Each test clears the ad counts
 * and the player callback and stores a 20 s video duration in Tray preferences; the class rule
 * also sets the server's videoNeedSeconds to 20, so both feeds count 20 s. Because Robolectric's
 * clock stands still, feed timers move only through idle(), which advances the main looper by
 * whole seconds. nextAward() and started() drain the started-activity queue to find the award
 * screens.
 */
package com.zalvebex.youyou.ui.fragment

import android.Manifest
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.State
import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.config2.ServiceUrls
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.MainActivity
import com.zalvebex.youyou.ui.activitys.SplashADActivity
import com.zalvebex.youyou.ui.activitys.SplashCsjADActivity
import com.zalvebex.youyou.ui.activitys.WebActivity
import com.zalvebex.youyou.ui.widgets.BindWxDialog
import com.zalvebex.youyou.ui.widgets.PowerDialog
import com.yilan.sdk.player.ylplayer.YLPlayerConfig
import net.grandcentrix.tray.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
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
import java.time.Clock
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The home jobs: the money tab's two tabs, the home and channel video rewards, the first-run dialog, the ad splashes. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    companion object {
        /**
         * One server per class: users and config changes carry over from test to test.
         */
        @ClassRule @JvmField val backend = Backend()

        /**
         * Runs once before any test, so every MainActivity reads the 20 s duration from the
         * server.
         */
        @BeforeClass @JvmStatic
        fun feedsCountTwentySeconds() {
            // both feeds count 20 s, as the timer reads the one stored duration
            backend.server.config().getAsJsonObject("home").addProperty("videoNeedSeconds", 20)
        }
    }

    private val server get() = backend.server

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new AppPreferences object per use; every one reads the same Tray store.
     */
    private val tray get() = AppPreferences(app)

    @Before
    fun reset() {
        // -1 until the app stores the server's counts, so waits for 20 see this test's load.
        AppConfig.csjCount = -1; AppConfig.ksCount = -1
        // Clears a callback left by an earlier test, so the listener checks see only this test's
        // fragments.
        YLPlayerConfig.config().unRegisterPlayerCallback()
        // The duration the timers read, set as the server would store it.
        tray.put("main_vedio_time", 20)
    }

    private fun login(wx: Boolean = false): State.User {
        val u = server.state().newUser()
        u.mobile = "13800138000"
        // A bound WeChat openid stops the bind dialog: with it, no BindWxDialog appears; without
        // it, the dialog shows.
        val openid = if (wx) "wx-" + u.token else ""
        // Gson accepts the unquoted names and single quotes; the bean holds the token and the
        // consumer's mobile and openid.
        UserManager.getInstance().saveUserInfo(Gson().fromJson("{token:'${u.token}',consumer:{mobile:'${u.mobile}',wxOpenid:'$openid'}}", UserBean::class.java))
        return u
    }

    private fun waitFor(cond: () -> Boolean) {
        // 20 s of real time at most.
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) {
            // Real time passes for other threads between looper runs.
            Thread.sleep(50)
            // the clock stands still, so the feeds and timers move only by idle()
            ShadowLooper.idleMainLooper()
        }
        // Fails if the condition doesn't hold at the deadline.
        assertTrue(cond())
    }

    /**
     * Advances the main looper's clock by the given seconds and runs what falls due.
     */
    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Exactly one fragment of the type in the activity's manager, or single() throws.
     */
    private inline fun <reified T : Fragment> MainActivity.frag(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * The home feed sits inside the money fragment's children.
     */
    private fun home(main: MainActivity): MainFragment =
        main.frag<MoneyFragment>().childFragmentManager.fragments.filterIsInstance<MainFragment>().single()

    /** The started screens up to the next award screen, which must come. */
    private fun nextAward(): Intent {
        // Skips every started screen until the award screen; an empty queue makes !! throw.
        while (true) {
            val intent = shadowOf(app).nextStartedActivity!!
            if (intent.component?.className == AwardActivity::class.java.name) return intent
        }
    }

    /**
     * Drains the whole started-activity queue and lists the class names.
     */
    private fun started(): List<String?> = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()

    private fun assertAward(type: String, coin: Int) {
        val intent = nextAward()
        assertEquals(type, intent.getStringExtra("main_carrier_type"))
        assertEquals(coin, intent.getIntExtra("main_cur_coin", 0))
    }

    /**
     * The coin value the server config gives for a reward type.
     */
    private fun reward(type: String) = server.config().getAsJsonObject("rewards").get(type).asInt

    /**
     * The visible red box marks the watch countdown as complete and the reward ready.
     */
    private fun redboxShown(root: View) = root.findViewById<View>(R.id.iv_count_down_redbox).visibility == View.VISIBLE

    @Test
    fun moneyTabSwitchesBetweenVideoAndAudioBooks() {
        // Set false in every test except the first-run dialog test.
        tray.put("loan_permission_flag", false)
        val money = main().frag<MoneyFragment>()
        val strip = money.requireView().findViewById<XTabLayout>(R.id.xtFragmentMoney).getChildAt(0) as ViewGroup
        // The two tab labels in strip order.
        assertEquals(listOf("视频", "听书"), (0..1).map { (strip.getChildAt(it) as TextView).text.toString() })
        // The single child fragment not hidden is the one shown.
        fun shown() = money.childFragmentManager.fragments.single { !it.isHidden }
        assertTrue(shown() is MainFragment)
        strip.getChildAt(1).performClick()
        // One second on the looper lets the tab switch go through.
        idle(1)
        assertTrue(shown() is XmlyFragment)
        strip.getChildAt(0).performClick()
        idle(1)
        assertTrue(shown() is MainFragment)
    }

    @Test
    fun homeFeedCountsNewVideosOnlyThenAwardsAndBlessingBagAwards() {
        tray.put("loan_permission_flag", false)
        val u = login(wx = true)
        // a bag opened 540 s ago: the next opens in 60 s
        server.state().clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofSeconds(-540))
        // The bag opened 540 s ago is recorded with the backdated clock, then the clock is
        // restored.
        server.state().addCoins(u, reward("BLESSINGBAG"), "BLESSINGBAG")
        server.state().clock = Clock.systemDefaultZone()
        // the duration an earlier run stored counts now; the server's 20 is stored for the next timer
        tray.put("main_vedio_time", 19)
        val main = main()
        // Waits until the server's 20 replaces the stored 19.
        waitFor { tray.getInt("main_vedio_time", 0) == 20 }
        // Per-network ad counts as the app stores them from the server.
        assertEquals(20, AppConfig.csjCount); assertEquals(20, AppConfig.ylhCount); assertEquals(5, AppConfig.ksCount); assertEquals(10, AppConfig.shCount)
        val ads = VideoAdManager.getInstance(main)
        // Reads the ad manager's private weights by reflection.
        assertEquals(listOf(30, 30, 5), listOf("csjWeight", "ylhWeight", "ksWeight").map { ads.javaClass.getDeclaredField(it).apply { isAccessible = true }.getInt(ads) })
        // The user has a WeChat openid, so no bind dialog.
        assertFalse(ShadowDialog.getLatestDialog() is BindWxDialog)

        val root = home(main).requireView()
        val bag = root.findViewById<View>(R.id.rl_fragment_main_redbox)
        // The bag is shown but can't be opened before its 60 s are up.
        assertEquals(View.VISIBLE, bag.visibility)
        assertFalse(bag.isClickable)
        // the first video plays 15 s and loops: only its first play counts
        idle(70)
        // After 70 s the bag can be opened, yet the red box stays hidden: the looping first video
        // counts only once.
        assertFalse(redboxShown(root))
        assertTrue(bag.isClickable)
        // The bag's label once it can be opened.
        assertEquals("可拆开", root.findViewById<TextView>(R.id.tv_fragment_main_redbox).text.toString())
        bag.performClick()
        assertAward("BLESSINGBAG", reward("BLESSINGBAG"))

        // the next video counts
        home(main).childFragmentManager.fragments.single().requireView().performClick()
        // Ten seconds of the next video on top of the counted first play bring the countdown to
        // its 20 s.
        idle(10)
        assertTrue(redboxShown(root))
        // Tapping the finished countdown claims the home video reward.
        root.findViewById<View>(R.id.cdvvYilanTime).performClick()
        assertAward("HOMEVEDIO", reward("HOMEVEDIO"))
    }

    @Test
    fun firstRunDialogLinksAsksPermissionsAndAwardsNewVisitorOnceButNotOnShareChannel() {
        // The app's own meta-data, changed in place so the next MainActivity reads the new
        // channel.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
        // On this channel the first-run dialog gives no visitor award.
        meta.putString("CHANNEL_NAME", "share_youyou")
        main()
        (ShadowDialog.getLatestDialog() as PowerDialog).findViewById<View>(R.id.btn_dialogper_next).performClick()
        // No award screen among all started screens.
        assertFalse(AwardActivity::class.java.name in started())

        meta.putString("CHANNEL_NAME", "youyou")
        // Both flags true, so the dialog and the visitor award run again.
        tray.put("loan_permission_flag", true)
        tray.put("first_visitor_flag", true)
        val main = main()
        // Waits for the home feed's bag, as the sign the home tab has loaded.
        waitFor { home(main).requireView().findViewById<View>(R.id.rl_fragment_main_redbox).visibility == View.VISIBLE }
        val dialog = ShadowDialog.getLatestDialog() as PowerDialog
        // Each link opens a web screen; its web_url extra is taken.
        val urls = listOf(R.id.tv_dialogper_agreement, R.id.tv_dialogper_policy).map {
            dialog.findViewById<View>(it).performClick()
            shadowOf(app).nextStartedActivity.getStringExtra("web_url")
        }
        // The agreement and policy links open the register and privacy pages.
        assertEquals(listOf(ServiceUrls.registerUrl, ServiceUrls.privacyUrl), urls)
        // Backing out is refused: the dialog stays and a toast asks for consent.
        dialog.findViewById<View>(R.id.btn_dialogper_back).performClick()
        assertTrue(dialog.isShowing)
        assertEquals("请您同意授权,否则将无法使用APP功能", ShadowToast.getTextOfLatestToast())
        // Agreeing closes the dialog and asks for permissions, phone state among them.
        dialog.findViewById<View>(R.id.btn_dialogper_next).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        // The award's coins equal the balance the server holds for the logged-in user.
        assertAward("CARRIER_NEW_VISITOR", server.state().user(UserManager.getInstance().userID).coin)

        // A second start shows no new dialog and no award: the visitor award comes once.
        main()
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        assertFalse(AwardActivity::class.java.name in started())

        // A user without a WeChat openid gets the bind dialog.
        login()
        main()
        waitFor { ShadowDialog.getLatestDialog() is BindWxDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun channelTabCountsToItsAwardHasItsBlessingBagAndLetsGoOfThePlayer() {
        tray.put("loan_permission_flag", false)
        // A bound user, so no bind dialog is in the way.
        login(wx = true)
        val main = main()
        // Waits until the server config is stored.
        waitFor { AppConfig.csjCount == 20 }
        // The second tab opens the channel feed.
        main.findViewById<View>(R.id.tab_rl_two).performClick()
        idle(1)
        val channel = main.frag<HorizonChannelFragment>()
        val root = channel.requireView()
        val bag = root.findViewById<View>(R.id.rl_fragment_main_redbox)
        // The channel's bag opens once it is clickable.
        waitFor { bag.isClickable }
        bag.performClick()
        assertAward("BLESSINGBAG", reward("BLESSINGBAG"))

        // 16 s alone doesn't complete the channel countdown.
        idle(16)
        assertFalse(redboxShown(root))
        // Tapping the feed's view goes on to the next video.
        channel.childFragmentManager.fragments.single().requireView().performClick()
        idle(12)
        // After 12 s more the countdown completes.
        assertTrue(redboxShown(root))
        root.findViewById<View>(R.id.cdvvYilanTime).performClick()
        // The channel claims its own reward type.
        assertAward("SMALLHOMEVEDIO", reward("SMALLHOMEVEDIO"))

        // the player reports to the shown feed only
        fun listener(tab: Int): Class<*>? {
            // Switches to the tab and returns the class enclosing the player callback, the
            // fragment that set it.
            main.findViewById<View>(tab).performClick()
            idle(1)
            // The callback is an inner or anonymous class, so its enclosing class names the feed
            // it reports to.
            return YLPlayerConfig.config().playerCallBack?.javaClass?.enclosingClass
        }
        // The fifth tab has no feed, so no callback.
        assertNull(listener(R.id.tab_rl_five))
        assertEquals(HorizonChannelFragment::class.java, listener(R.id.tab_rl_two))
        assertEquals(MainFragment::class.java, listener(R.id.tab_rl_one))
    }

    @Test
    fun channelTabLeftWhileItsRewardTipShows() {
        tray.put("loan_permission_flag", false)
        login(wx = true)
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits for the stored config, as in the channel test.
        waitFor { AppConfig.csjCount == 20 }
        ctl.get().findViewById<View>(R.id.tab_rl_two).performClick()
        idle(1)
        val channel = ctl.get().frag<HorizonChannelFragment>()
        val root = channel.requireView()
        // 16 s of the first video, as in the channel test.
        idle(16)
        channel.childFragmentManager.fragments.single().requireView().performClick()
        // Idles at most 12 s, stopping as soon as the red box shows.
        repeat(12) { if (!redboxShown(root)) idle(1) }
        // The reward tip shows along with the red box.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.vs_tips).visibility)
        // Destroys the activity while the tip shows.
        ctl.pause().stop().destroy()
        // Lets timers due after the destroy run; the test passes if none of them throws.
        idle(3)
    }

    @Test
    fun aStartAfterLeavingFromAnotherTabRunsTheHomeTab() {
        tray.put("loan_permission_flag", false)
        // A user without WeChat; the bind dialog doesn't stop the back keys.
        login()
        val left = main()
        // Leaves from the fifth tab, not the home tab.
        left.findViewById<View>(R.id.tab_rl_five).performClick()
        idle(1)
        // Two back presses finish the activity.
        repeat(2) { left.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        idle(1)
        assertTrue(left.isFinishing)
        // The callback left after the first activity finished.
        val before = YLPlayerConfig.config().playerCallBack
        // The process lives on: a start from the launcher.
        main() // the process lives on: a start from the launcher
        // the new home tab resumed whole: it follows the feed's player for its watch countdown
        val now = YLPlayerConfig.config().playerCallBack
        // A new callback owned by MainFragment shows that the new home tab set its own.
        assertTrue(now !== before && now?.javaClass?.enclosingClass == MainFragment::class.java)
    }

    @Test
    fun adSplashesShowTheirAdAndCloseWhenItEnds() {
        // Both splash types are checked the same way.
        for (type in listOf(SplashADActivity::class.java, SplashCsjADActivity::class.java)) {
            val splash = Robolectric.buildActivity(type).setup().get()
            idle(1)
            // After 1 s the ad is in the container.
            assertEquals(1, splash.findViewById<ViewGroup>(R.id.splash_container).childCount)
            assertFalse(splash.isFinishing)
            idle(3)
            // 3 s later the ad has ended and the splash finishes.
            assertTrue(splash.isFinishing)
        }
    }
}
