/*
 * Drives the award screen and the daily task screens under Robolectric against a shared Backend
 * rule, checking both the text the screens show and the coins and records the server stores.
 * Before each test a fresh visitor logs in, and the ad quotas are set so that only the YLH count
 * is nonzero, with fixed weights. A test can pin the server clock to a given hour with at.
 * Asynchronous work is awaited by waitUntil, which advances the main looper while it polls, and
 * started screens are read back from the shadow application.
 */
package com.zalvebex.youyou.ui.activitys

import android.app.Activity
import android.app.AppOpsManager
import android.os.Process
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.State
import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.service.AppInstallService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId
import java.time.Duration

/** The award screen and the daily tasks (water, walk, morning clock, meal) through their own screens. */
@RunWith(RobolectricTestRunner::class)
class AwardJobsTest {

    companion object {
        /**
         * The class rule provides one backend for every test in the class.
         */
        @ClassRule @JvmField val backend = Backend()
    }

    /**
     * A getter, so the server is always read from the rule after the rule has started it.
     */
    private val server get() = backend.server

    private lateinit var user: State.User

    @Before
    fun login() {
        // A device id made unique with nanoTime gives each test its own new visitor, whose coin
        // balance starts at zero.
        val login = ZalvebexApplication.getInstance().apiService
            .visitorLogin(mapOf<String, Any>("device" to "award-" + System.nanoTime())).toBlocking().first().data
        UserManager.getInstance().saveUserInfo(login)
        // Keeps the server's own record of this user, so tests can read its coins and daily
        // counters live.
        user = server.state().user(login.token)
        // only YLH has views left today, as MainFragment copies the quotas
        AppConfig.csjCount = 0; AppConfig.ylhCount = 5; AppConfig.sdhzCount = 0; AppConfig.shCount = 0
        AppConfig.csjFullCount = 0; AppConfig.ksCount = 0; AppConfig.flCount = 0; AppConfig.flVideoEnabled = false
        // the server's weights, as MainFragment passes them on
        VideoAdManager.getInstance(Robolectric.buildActivity(Activity::class.java).get()).setWeights(30, 30, 5, 10, 10, 10, 5)
    }

    private fun at(hour: Int) {
        val zone = ZoneId.systemDefault()
        // Pins the server clock to today at the given hour in the system zone, so at(7) fixes
        // 07:00; the time-window tasks depend on this hour.
        server.state().clock = Clock.fixed(LocalDate.now(zone).atTime(hour, 0).atZone(zone).toInstant(), zone)
    }

    private fun waitUntil(done: () -> Boolean) {
        // Polls for at most 10 seconds. Each round runs 100 ms of main-looper time so posted UI
        // work proceeds, then sleeps 20 ms of real time. The final assert fails the test on
        // timeout.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The next started screen, which must be the award screen: its carrier type and coins. */
    private fun nextAward(): Intent {
        // nextStartedActivity consumes the recorded start, so two calls check two different
        // starts.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, intent.component!!.className)
        return intent
    }

    /**
     * Builds AwardActivity through setup() with the three extras the screen reads; extraId
     * defaults to empty.
     */
    private fun award(coin: Int, type: String, extraId: String = ""): AwardActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AwardActivity::class.java)
            .putExtra("main_cur_coin", coin).putExtra("main_carrier_type", type).putExtra("main_extra_id", extraId)
        return Robolectric.buildActivity(AwardActivity::class.java, intent).setup().get()
    }

    @Test
    fun awardShowsCoinsAndYuanAndDoubleByVideoPaysTheDouble() {
        // 12345 coins appear as 1.23 yuan, i.e. coins divided by 10000 and shown to two decimals.
        server.state().addCoins(user, 12345, "OFFLINE")
        val award = award(30, "OFFLINE_DOUBLE")
        waitUntil { text(award, R.id.tvAwardCash).isNotEmpty() }
        assertEquals("离线收益奖励30金币", text(award, R.id.tvAwardContent))
        assertEquals("我的金币12345≈1.23元", text(award, R.id.tvAwardCash))

        // The click pays the offered 30 coins, so the balance becomes 12345 + 30 = 12375, and the
        // button is then hidden.
        award.findViewById<View>(R.id.tvAwardNext).performClick()
        waitUntil { user.coin == 12345 + 30 }
        assertEquals("奖励金币已发放", text(award, R.id.tvAwardContent))
        assertEquals(View.GONE, award.findViewById<View>(R.id.tvAwardNext).visibility)
    }

    @Test
    fun newVisitorAwardSendsToWeChatLogin() {
        val award = award(500, "CARRIER_NEW_VISITOR")
        waitUntil { text(award, R.id.tvAwardHint) == "500金币已到账" }
        // For a new visitor, the next button leads to the WeChat login screen.
        award.findViewById<View>(R.id.tvAwardNext).performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WxLoginActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun waterClaimOpensAwardAndCounterAdvances() {
        // At 09:00 a water claim pays 20 coins, moves the counter from 0/8 to 1/8, opens the award
        // screen and disables the button.
        at(9)
        val water = Robolectric.buildActivity(WaterActivity::class.java).setup().get()
        waitUntil { text(water, R.id.tvStepProgress) == "0/8" }
        water.findViewById<View>(R.id.tvStepDrinkBtn).performClick()
        waitUntil { text(water, R.id.tvStepProgress) == "1/8" }
        val intent = nextAward()
        assertEquals("HOMEWATER", intent.getStringExtra("main_carrier_type"))
        assertEquals(20, intent.getIntExtra("main_cur_coin", 0))
        assertEquals(20, user.coin)
        assertFalse(water.findViewById<View>(R.id.tvStepDrinkBtn).isEnabled)
    }

    @Test
    fun walkClaimAndBubbleOpenAwardAndStepsAdvance() {
        at(9)
        val walk = Robolectric.buildActivity(WalkActivity::class.java).setup().get()
        waitUntil { text(walk, R.id.tvStepProgress) == "0/6000" }
        walk.findViewById<View>(R.id.tvStepDrinkBtn).performClick()
        // One walk claim adds 1000 steps toward 6000 and pays 30 coins; the bubble then opens a
        // separate 20-coin award.
        waitUntil { text(walk, R.id.tvStepProgress) == "1000/6000" }
        assertEquals("WALK", nextAward().getStringExtra("main_carrier_type"))
        assertEquals(30, user.coin)

        walk.findViewById<View>(R.id.tvStepBubble1).performClick()
        val bubble = nextAward()
        assertEquals("WALK_BUBBLE", bubble.getStringExtra("main_carrier_type"))
        assertEquals(20, bubble.getIntExtra("main_cur_coin", 0))
    }

    @Test
    fun morningCheckInPlaysVideoOpensAwardAndPaysOncePerDay() {
        // At 07:00 the check-in is open, and the streak text shows day 1 for a new user.
        at(7)
        val clock = Robolectric.buildActivity(MorningClockActivity::class.java).setup().get()
        waitUntil { text(clock, R.id.tvMorningClockClick) == "立即打卡" }
        assertEquals("打卡领金币    已连续打卡1天", text(clock, R.id.tvMorningClockDay))
        clock.findViewById<View>(R.id.tvMorningClockClick).performClick()
        // The test waits for the MORNING_CLOCK_TARGET coin record on the server before it looks
        // for the award screen.
        waitUntil { user.coinRecords.any { it.title == "MORNING_CLOCK_TARGET" } }
        val intent = nextAward()
        assertEquals("MORNING_CLOCK", intent.getStringExtra("main_carrier_type"))
        assertEquals(100, intent.getIntExtra("main_cur_coin", 0))

        val again = Robolectric.buildActivity(MorningClockActivity::class.java).setup().get()
        waitUntil { text(again, R.id.tvMorningClockClick) == "今日已打卡" }
        assertFalse(again.findViewById<View>(R.id.tvMorningClockClick).isEnabled)
        val coins = user.coin
        // A direct second check-in on the same day is refused with 400 and leaves the balance
        // unchanged.
        val second = ZalvebexApplication.getInstance().apiService
            .getUpEarlyClickButton(mutableMapOf<String, Any>("adSource" to "YLH_VEDIO_AD")).toBlocking().first()
        assertEquals(400, second.status)
        assertEquals(coins, user.coin)
    }

    @Test
    fun mealSubsidyClaimOpensAwardThatPaysTheMeal() {
        // At 12:00 the lunch subsidy can be claimed. The claim itself only opens the award screen
        // with 100 coins; the coins are paid once that award screen is built from the same intent,
        // after which the subsidy shows as claimed.
        at(12)
        val meal = Robolectric.buildActivity(FoodSubsidyActivity::class.java).setup().get()
        waitUntil { text(meal, R.id.tvStepDrinkBtn) == "领取午餐补贴" }
        meal.findViewById<View>(R.id.tvStepDrinkBtn).performClick()
        val intent = nextAward()
        assertEquals("EATMEAL", intent.getStringExtra("main_carrier_type"))
        assertEquals(100, intent.getIntExtra("main_cur_coin", 0))

        Robolectric.buildActivity(AwardActivity::class.java, intent).setup()
        waitUntil { user.coin == 100 }
        val again = Robolectric.buildActivity(FoodSubsidyActivity::class.java).setup().get()
        waitUntil { text(again, R.id.tvStepDrinkBtn) == "午餐补贴已领取" }
    }

    @Test
    fun superDoubleAsksUsagePermissionThenWatchesTheInstall() {
        // Extra id 80 is the super-double amount: the base 40 is paid after permission is granted,
        // and the second tap pays 80 on top.
        val controller = Robolectric.buildActivity(AwardActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AwardActivity::class.java)
            .putExtra("main_cur_coin", 40).putExtra("main_carrier_type", "BLESSINGBAG").putExtra("main_extra_id", "80")).setup()
        val award = controller.get()
        waitUntil { text(award, R.id.tvAwardHigh) == "超级加倍领取" }
        award.findViewById<View>(R.id.tvAwardHigh).performClick()
        // Without usage-stats access, the first tap only shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val app = RuntimeEnvironment.getApplication()
        // Setting the app-ops mode to allowed acts as the user granting usage access.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        waitUntil { user.coin == 40 }
        award.findViewById<View>(R.id.tvAwardHigh).performClick()
        waitUntil { user.coin == 40 + 80 }
        // generateSequence drains every recorded service start until null; AppInstallService must
        // be among them.
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(AppInstallService::class.java.name in services)

        // Broadcasting the app's install action for a package moves today's HIGH_ACTIVITY status
        // on the server to 3.
        app.sendBroadcast(Intent("com.zalvebex.youyou.updateInstallPkg").putExtra("pkg", "com.example.game").setPackage(app.packageName))
        // Daily counters are keyed by the date from the server clock, followed by
        // ":status:HIGH_ACTIVITY:".
        val status = java.time.LocalDate.now(server.state().clock).toString() + ":status:HIGH_ACTIVITY:"
        waitUntil { user.daily[status] == 3L }
        // Pausing and resuming makes the screen refresh its button to the open-app step with 500
        // coins.
        controller.pause().resume()
        waitUntil { text(award, R.id.tvAwardHigh) == "打开APP领取500金币" }
    }
}
