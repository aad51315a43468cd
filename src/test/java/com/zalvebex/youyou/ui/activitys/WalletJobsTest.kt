/*
 * Drives the wallet screens against the Backend class rule: withdrawing coins, the checks that
 * refuse a withdrawal, the withdrawal history and the coin records. Each test creates an account
 * directly in the server's state, saves it through UserManager as the device's user, then opens
 * real activities and clicks through them. Server replies arrive asynchronously, so waitFor polls
 * a condition while it advances the main looper and sleeps in real time. Lists have no window to
 * lay them out, so layOut measures them by hand before their rows are read.
 */
package com.zalvebex.youyou.ui.activitys

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.State
import com.google.gson.Gson
import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.ui.widgets.DrawcashVideoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Clock
import java.time.Duration

/** The wallet jobs through the app's own screens: withdraw with its checks and videos, withdraw history, coin records. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {

    companion object {
        @ClassRule @JvmField val backend = Backend()
    }

    private val server get() = backend.server

    /**
     * Read through the getter, so each access reaches the server's current state object.
     */
    private val state get() = server.state()

    @Test
    fun goodWithdrawsAfterTheVideosLowerTheBalanceAndShowInTheHistory() {
        // 20000 coins show as 约2.00元, so 10000 coins make one yuan; the first 0.3 yuan withdrawal
        // takes 3000, leaving 17000, shown as 1.70.
        val user = login("13800000001", "wx-1", 20000)
        val screen = drawcash()
        assertEquals("约2.00元", text(screen, R.id.tvDrawcashGoldabout))
        screen.findViewById<View>(R.id.tvDrawcashNext).performClick() // 0.3 yuan, chosen first, needs no video
        waitFor { text(screen, R.id.tvDrawcashGoldabout) == "约1.70元" }
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast())

        // All other ad quotas are set to zero, so that ylhCount alone has a view left.
        AppConfig.csjCount = 0; AppConfig.sdhzCount = 0; AppConfig.flCount = 0; AppConfig.shCount = 0
        AppConfig.csjFullCount = 0; AppConfig.ksCount = 0
        AppConfig.ylhCount = 1 // only a YLH view left today, as MainFragment sets the quotas
        pick(screen, 1) // 1 yuan needs one video
        screen.findViewById<View>(R.id.tvDrawcashNext).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DrawcashVideoDialog
        assertTrue(dialog.isShowing)
        val button = dialog.findViewById<TextView>(R.id.tvDrawcashVideoBtn)
        button.performClick()
        // The button's text changes once the video is done, and the second click then submits.
        waitFor { button.text == "去提现" }
        button.performClick()
        // 17000 less 10000 for 1 yuan, plus the 10 coins, gives 7010; 7010/10000 shows as 0.70.
        waitFor { user.coin == 7010 && text(screen, R.id.tvDrawcashGoldabout) == "约0.70元" } // the video paid 10 coins
        assertEquals(0, AppConfig.ylhCount) // the page left the day's quota as it was

        screen.findViewById<View>(R.id.tv_right_subtitle).performClick()
        // Robolectric only records the launch, so the history screen is built separately below.
        assertEquals(DrawcashRecordActivity::class.java.name, shadowOf(screen.application).nextStartedActivity.component!!.className)
        val history = Robolectric.buildActivity(DrawcashRecordActivity::class.java).setup().get()
        waitFor { rows(history).size == 2 }
        // Newest first: the 1 yuan request sits above the 0.3 yuan one.
        assertEquals(listOf("￥1.00元", "￥0.30元"), rows(history).map { it.findViewById<TextView>(R.id.tv_drawcashrecord_money).text.toString() })
        assertEquals("处理中", rows(history)[0].findViewById<TextView>(R.id.tv_drawcashrecord_status).text.toString())
    }

    @Test
    fun eachCheckStopsTheWithdrawWithItsMessage() {
        val app = RuntimeEnvironment.getApplication()
        login("", "", 5000) // a visitor
        drawcash().findViewById<View>(R.id.tvDrawcashNext).performClick()
        assertEquals(WxLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A WeChat id but no mobile leads to mobile binding rather than WeChat login.
        login("", "wx-2", 5000)
        drawcash().findViewById<View>(R.id.tvDrawcashNext).performClick()
        assertEquals(BindMobileActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The remaining refusals are toasts: a mobile with no WeChat id, and 2000 coins, which is
        // 0.2 yuan and below the default 0.3.
        for ((mobile, wx, coin, message) in listOf(
                Quad("13800000003", "", 5000, "微信未授权"), Quad("13800000004", "wx-4", 2000, "金币不足，快去做任务吧"))) {
            login(mobile, wx, coin)
            drawcash().findViewById<View>(R.id.tvDrawcashNext).performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }

        // 600000 coins make 60 yuan, so the balance does not stop the choices below.
        val rich = login("13800000005", "wx-5", 600000)
        state.addCashout(rich, 0.3, "WECHAT") // today's cap of 50 yuan is now 49.7
        val screen = drawcash()
        // Position 4 is refused with the rest of the day's cap in the message, while position 3
        // opens the video dialog with a 0/5 count.
        pick(screen, 4)
        screen.findViewById<View>(R.id.tvDrawcashNext).performClick()
        assertEquals("请先提现49.7元", ShadowToast.getTextOfLatestToast())
        pick(screen, 3)
        screen.findViewById<View>(R.id.tvDrawcashNext).performClick()
        assertEquals("下载并打开体验后可立即提现（0/5）", (ShadowDialog.getLatestDialog() as DrawcashVideoDialog)
            .findViewById<TextView>(R.id.tvDrawcashVideoContent).text.toString())
        // No refused or pending step has taken coins.
        assertEquals(600000, rich.coin)
    }

    @Test
    fun coinRecordsListNewestFirstWithDayHeaders() {
        val user = login("13800000006", "wx-6", 0)
        val now = state.clock
        // Offsetting the state's clock by minus one day dates the 20 coin record yesterday; the
        // clock is restored for the other two records.
        state.clock = Clock.offset(now, Duration.ofDays(-1))
        state.addCoins(user, 20, "WATER")
        state.clock = now
        state.addCoins(user, 30, "WALK_STEP")
        state.addCoins(user, -30, "CASHOUT")
        val screen = Robolectric.buildActivity(CoinRecordActivity::class.java).setup().get()
        waitFor { rows(screen).size == 3 }
        // The date view is included only where it is visible, so a date shows once for each day,
        // on that day's newest row.
        val shown = rows(screen).map { row ->
            listOf(R.id.tv_goldrecord_date, R.id.tv_goldrecord_content, R.id.tv_goldrecord_cash)
                .map { row.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }
        }
        assertEquals(listOf("今天 提现 -30", "走路奖励 +30", "昨天 喝水打卡 +20"), shown)
    }

    /**
     * Holds the four values of each refusal case so the loop can destructure them.
     */
    private data class Quad(val mobile: String, val wx: String, val coin: Int, val message: String)

    /** A new account on the server, signed in on the device. */
    private fun login(mobile: String, wx: String, coin: Int): State.User {
        val user = state.newUser()
        user.mobile = mobile
        user.wxOpenid = wx
        user.wxName = wx
        /**
         * Coins are added only when the amount is positive, as a WALK_STEP record, so an account
         * made with 0 starts with no records.
         */
        if (coin > 0) state.addCoins(user, coin, "WALK_STEP")
        /**
         * The server's own JSON for the user is parsed into a UserBean, so the device holds the
         * same token and fields as the server.
         */
        UserManager.getInstance().saveUserInfo(Gson().fromJson(state.userBean(user), UserBean::class.java))
        return user
    }

    private fun drawcash(): DrawcashActivity {
        val screen = Robolectric.buildActivity(DrawcashActivity::class.java).setup().get()
        // Waits for the balance text to be filled, so later clicks act on a loaded screen.
        waitFor { text(screen, R.id.tvDrawcashGoldabout).isNotEmpty() }
        return screen
    }

    private fun pick(screen: Activity, position: Int) {
        val list = layOut(screen, R.id.rvCash)
        // The !! fails the test if the row at that position was not laid out.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.llDrawItem).performClick()
    }

    /**
     * Keeps only children that hold a withdrawal or coin record amount view; both record screens
     * use the rvRecord list id.
     */
    private fun rows(screen: Activity): List<View> {
        val list = layOut(screen, R.id.rvRecord)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.tv_drawcashrecord_money) != null || it.findViewById<View>(R.id.tv_goldrecord_cash) != null }
    }

    private fun layOut(screen: Activity, id: Int): RecyclerView {
        val list = screen.findViewById<RecyclerView>(id)
        // Measures at 720 by 2560 and lays out, so the RecyclerView binds rows; without a window
        // nothing else would.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2560)
        return list
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Polls for up to 10 real seconds; each round runs 100 ms of main-looper time and sleeps 20 ms
     * for background replies, and the final assert fails if the condition still does not hold.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(done())
    }
}
