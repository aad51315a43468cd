/*
 * Robolectric tests of the friends bonus page and friends list against the fake server of the
 * shared Backend rule. user() builds server users linked into inviter chains and can date their
 * coins days back by moving the server state's clock around addCoins. login() stores the server's
 * user bean in UserManager, and hall() opens the page the way callers do, through WrapperActivity
 * with wrapper_type 2. shown() lays out a ViewPager and reads the names on the page it shows,
 * pull() drags a refresh layout, and waitFor() advances the main looper until a condition holds or
 * 10 s of real time pass.
 */
package com.zalvebex.youyou.ui.fragment

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.State
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.R
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.ui.activitys.DrawcashActivity
import com.zalvebex.youyou.ui.activitys.FriendsActivity
import com.zalvebex.youyou.ui.activitys.WrapperActivity
import com.zalvebex.youyou.ui.activitys.WxLoginActivity
import com.zalvebex.youyou.ui.widgets.BonusDialog
import com.zalvebex.youyou.ui.widgets.CustomDialogAsApple
import com.zalvebex.youyou.ui.widgets.ProgressLayout
import com.zalvebex.youyou.ui.widgets.ShareDialog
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

/** The friends jobs: bonus card and invite boxes, the three boards, the dividend, inviting, the friends lists, the wrapper page. */
@RunWith(RobolectricTestRunner::class)
class FriendsJobsTest {

    companion object {
        /**
         * One server per class: users and records from earlier tests stay on it.
         */
        @ClassRule @JvmField val backend = Backend()
    }

    private val server get() = backend.server

    /**
     * A getter, so each use reads the server's current state.
     */
    private val state get() = server.state()
    private val app get() = RuntimeEnvironment.getApplication()

    /** A user on the server, invited by inviter, with coins earned daysAgo days back. */
    private fun user(name: String, inviter: State.User? = null, coin: Int = 0, daysAgo: Long = 0): State.User {
        // Each call makes a new server user, so every test builds its own friend tree.
        val u = state.newUser()
        // The mobile number is built from the id, e.g. id 5 gives 13910000005.
        u.mobile = "139" + (10000000 + u.id)
        u.wxName = name
        // Sets the inviter and raises its count of sons, so the inviter sees one more direct
        // friend.
        if (inviter != null) { u.inviter = inviter; inviter.sons++ }
        val now = state.clock
        // Moves the server clock back daysAgo days for addCoins only; daysAgo 0 gives a zero
        // offset, i.e. today.
        state.clock = Clock.offset(now, Duration.ofDays(-daysAgo))
        // No coin record is made when coin is 0.
        if (coin > 0) state.addCoins(u, coin, "WALK_STEP")
        // Restores the clock the state had, so later calls are dated normally.
        state.clock = now
        return u
    }

    /**
     * The bean comes from the server state for this user, so token and profile match the server's.
     */
    private fun login(u: State.User) = UserManager.getInstance().saveUserInfo(Gson().fromJson(state.userBean(u), UserBean::class.java))

    /** The bonus page as callers open it (WrapperActivity, wrapper_type 2), loaded. */
    private fun hall(): View {
        // wrapper_type 2 opens the friends page.
        val screen = Robolectric.buildActivity(WrapperActivity::class.java,
            Intent(app, WrapperActivity::class.java).putExtra("wrapper_type", 2)).setup().get()
        // The page is the single FriendsFragment in the wrapper.
        val root = screen.supportFragmentManager.fragments.filterIsInstance<FriendsFragment>().single().requireView()
        // Logged in, waits for the bonus date as the sign the page has loaded; logged out, returns
        // at once.
        if (UserManager.getInstance().isLogin()) waitFor { text(root, R.id.tv_bonus_date).isNotEmpty() }
        return root
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /** The names on the page the pager shows. */
    private fun shown(pager: ViewPager): List<String> {
        // Lays the pager out at 720 × 2000 px so its pages and their rows exist.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 720, 2000)
        // The shown page is the RecyclerView whose left edge equals the pager's scroll, e.g. page
        // 1 at left 720 when scrollX is 720.
        val list = (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<RecyclerView>().single { it.left == pager.scrollX }
        // Rows without a name view are skipped.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.item_invited_tv_name)?.text?.toString() }
    }

    /** A finger pulling the list down from its top. */
    private fun pull(layout: SmartRefreshLayout) {
        // One down time for the whole gesture.
        val t = SystemClock.uptimeMillis()
        // Down at y 0, two moves to 300 and 600, up at 600: a 600 px pull from the top.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        }
    }

    /**
     * 10 s of real time at most.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            // Each round moves the main looper's clock on 100 ms, then sleeps 20 ms so other
            // threads, such as the server's, can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Fails if the condition still doesn't hold at the deadline.
        assertTrue(done())
    }

    @Test
    fun bonusCardAndInviteBoxesFillFromServerAndBoxTapsShowTheirDialogs() {
        // The page owner; the friend below is invited by this user.
        val me = user("我")
        state.addCashout(user("小一", me, 20000), 1.0, "WECHAT") // one friend who withdrew 1 yuan completes stage 1
        login(me)
        val root = hall()
        // One invited friend is counted.
        waitFor { text(root, R.id.tv_invited_info) == "您已邀请1人" }
        assertEquals("2000", text(root, R.id.tv_today_bonus)) // 10% of the friend's 20000 coins today
        assertTrue(text(root, R.id.tv_bonus_sum).startsWith("今日奖池 "))
        // The boxes are the children of the progress layout's first child.
        val boxes = (root.findViewById<ProgressLayout>(R.id.progress_layout).getChildAt(0) as ViewGroup)
        // Four boxes, one per stage.
        assertEquals(4, boxes.childCount)
        boxes.getChildAt(0).performClick()
        // The first box pays its stage, as the friend who withdrew fulfils it.
        assertEquals("恭喜您，已获得0.5元奖励（已转为金币存入您的账户）", dialogText(R.id.tv_content))
        assertEquals(5000, me.coin) // the stage's 0.5 yuan
        boxes.getChildAt(1).performClick()
        // The second stage is not reached and its dialog says how many more friends it needs.
        assertEquals("您还需邀请2位好友才可领取2.0元奖励", dialogText(R.id.tv_content))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_submit).performClick() // "邀请好友" leads into inviting
        // The invite button leads to the confirmation dialog, as the btn_invite tap does in the
        // inviting test.
        assertTrue(ShadowDialog.getLatestDialog() is CustomDialogAsApple)
    }

    @Test
    fun theThreeBoardsLoadOnTheirPagesAndOnRefresh() {
        // Three generations: me, a son with 100000 coins yesterday, a grandson with 40000 today.
        val me = user("榜主")
        val son = user("昨日好友", me, 100000, daysAgo = 1)
        user("今日好友", son, 40000)
        login(me)
        val root = hall()
        val pager = root.findViewById<ViewPager>(R.id.view_pager_friends)
        // The first board lists the owner.
        waitFor { "榜主" in shown(pager) }
        pager.setCurrentItem(1, false)
        // The second board lists today's friend of a friend.
        waitFor { shown(pager) == listOf("今日好友") } // 5% of a friend's friend's coins today
        pager.setCurrentItem(2, false)
        // The third board lists yesterday's direct friend.
        waitFor { shown(pager) == listOf("昨日好友") }
        // Added after the board loaded: it shows only after the refresh below.
        user("新好友", me, 90000, daysAgo = 1)
        // The pull on srl_my reloads the board the pager shows.
        pull(root.findViewById(R.id.srl_my))
        // Both direct friends with coins yesterday are listed, the older first.
        waitFor { shown(pager) == listOf("昨日好友", "新好友") }
    }

    @Test
    fun dividendIsClaimedAfterSharingElseRulesOrToast() {
        val me = user("分红人")
        // A friend with 200000 coins yesterday gives the owner a dividend to claim.
        user("贡献者", me, 200000, daysAgo = 1)
        login(me)
        var root = hall()
        // The label shows the dividend can be claimed.
        assertEquals("领取分红", text(root, R.id.btn_get_bonus))
        root.findViewById<View>(R.id.btn_get_bonus).performClick()
        // Claiming starts with sharing.
        val share = ShadowDialog.getLatestDialog() as ShareDialog
        // Sharing to moments is what triggers the claim.
        share.findViewById<View>(R.id.tvShareMoments).performClick()
        waitFor { ShadowDialog.getLatestDialog() is BonusDialog }
        // The dividend is paid once the share is made.
        assertEquals("收益已领取成功", dialogText(R.id.tv_content))
        // The payment is the user's latest coin record.
        assertTrue(me.coinRecords.last().title == "FRIEND_DIVIDEND")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_submit).performClick()
        // The dialog's button leads to the withdraw screen.
        assertEquals(DrawcashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Opening the page again reads the claimed state from the server.
        root = hall()
        assertEquals("已领取", text(root, R.id.btn_get_bonus))
        root.findViewById<View>(R.id.btn_get_bonus).performClick()
        // A second claim on the same page only gives a toast.
        assertEquals("您的贡献值未达到提现要求", ShadowToast.getTextOfLatestToast())
        // A new user with no friends has no dividend.
        login(user("新人"))
        root = hall()
        // Without a dividend the button shows another label and its tap shows the rules.
        assertEquals("戳我分红", text(root, R.id.btn_get_bonus))
        val rules = server.config().getAsJsonObject("friends")["rules"].asString
        root.findViewById<View>(R.id.btn_get_bonus).performClick()
        // The rules dialog shows the server's configured text.
        assertEquals(rules, dialogText(R.id.tv_content))
        ShadowDialog.getLatestDialog().dismiss()
        root.rootView.findViewById<View>(R.id.tv_right_subtitle).performClick() // the wrapper's "玩法规则"
        // The wrapper's title-bar action opens the same rules.
        assertTrue(ShadowDialog.getLatestDialog().isShowing && dialogText(R.id.tv_content) == rules)
    }

    @Test
    fun invitingAsksLoginThenExplainsOnceThenShares() {
        // Logged out, the invite button goes to the WeChat login screen.
        UserManager.getInstance().logout()
        hall().findViewById<View>(R.id.btn_invite).performClick()
        assertEquals(WxLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A logged-in user named 邀请人 for the share title.
        login(user("邀请人"))
        val root = hall()
        // The first invite tap shows an explanation dialog; its right button goes on to the share
        // dialog.
        root.findViewById<View>(R.id.btn_invite).performClick()
        (ShadowDialog.getLatestDialog() as CustomDialogAsApple).findViewById<View>(R.id.dialog_btn_right).performClick()
        // The share title carries the user's name.
        assertEquals("Hi,我是邀请人", dialogText(R.id.tvShareTitle))
        ShadowDialog.getLatestDialog().dismiss()
        // The second tap opens the share dialog directly: the explanation shows once.
        root.findViewById<View>(R.id.btn_invite).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun friendsListShowsDirectAndIndirectFriendsWithRefresh() {
        val me = user("团长")
        // Direct friend of me.
        val son = user("直接A", me)
        // Friend of the direct friend: indirect for me.
        user("间接B", son)
        login(me)
        val screen = Robolectric.buildActivity(FriendsActivity::class.java).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.view_pager_friends)
        // The first page lists direct friends.
        waitFor { shown(pager) == listOf("直接A") }
        pager.setCurrentItem(1, false)
        // The second page lists indirect friends.
        waitFor { shown(pager) == listOf("间接B") }
        // Added after load: shown only after the pull refresh.
        user("间接C", son)
        pull(screen.findViewById(R.id.srl_my))
        waitFor { shown(pager) == listOf("间接B", "间接C") }
    }

    @Test
    fun wrapperOpensTheFragmentItsCallerAskedFor() {
        // Builds one wrapper per type and records its fragment class and title.
        val opened = listOf(2, 3).map { type ->
            val screen = Robolectric.buildActivity(WrapperActivity::class.java,
                Intent(app, WrapperActivity::class.java).putExtra("wrapper_type", type)).setup().get()
            screen.supportFragmentManager.findFragmentById(R.id.flWrapper)!!.javaClass to text(screen.window.decorView, R.id.tv_title)
        }
        // Type 2 opens the friends page, type 3 the ringtone page, each with its title.
        assertEquals(listOf(FriendsFragment::class.java to "瓜分百万现金福利", KuYinYueFragment::class.java to "来电秀"), opened)
    }

    @Test
    fun wrapperRecreatedShowsOnePage() {
        val screen = Robolectric.buildActivity(WrapperActivity::class.java,
            Intent(app, WrapperActivity::class.java).putExtra("wrapper_type", 2)).setup()
        // A recreate restores the fragments the manager saved.
        screen.recreate()
        // One view and one FriendsFragment: the restored page is not added a second time.
        assertEquals(1, screen.get().findViewById<ViewGroup>(R.id.flWrapper).childCount)
        assertEquals(1, screen.get().supportFragmentManager.fragments.filterIsInstance<FriendsFragment>().size)
        screen.pause().stop().destroy()
    }
}
