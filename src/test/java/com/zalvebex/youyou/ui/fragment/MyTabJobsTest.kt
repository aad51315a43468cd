/*
 * Robolectric tests that drive MainActivity's My tab against a fake backend shared by the class,
 * seeding server state and then checking what the tab shows, which screens it starts and what the
 * server recorded. Each test creates its own account with login, opens the tab with myTab, and
 * drains intents started so far with started. It then taps views through click or task and reads
 * results with next and waitFor. Because the backend outlives each test, tests that change server
 * config, the clock or static AppConfig fields restore them in finally blocks or overwrite them
 * before reading.
 */
package com.zalvebex.youyou.ui.fragment

import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.waitFor
import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.State
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.CoinRecordActivity
import com.zalvebex.youyou.ui.activitys.DrawcashActivity
import com.zalvebex.youyou.ui.activitys.EraseActivity
import com.zalvebex.youyou.ui.activitys.MainActivity
import com.zalvebex.youyou.ui.activitys.SettingsActivity
import com.zalvebex.youyou.ui.activitys.TaskCpdActivity
import com.zalvebex.youyou.ui.activitys.WebActivity
import com.zalvebex.youyou.ui.activitys.WrapperActivity
import com.zalvebex.youyou.ui.activitys.WxLoginActivity
import com.zalvebex.youyou.ui.widgets.ShareDialog
import com.zalvebex.youyou.ui.widgets.SignView
import org.junit.Assert.assertEquals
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
import java.time.Clock
import java.time.Duration
import java.time.LocalDate

/** The My tab: profile and coins, the sign-in card, the promo grid, the daily task list, the links and awards. */
@RunWith(RobolectricTestRunner::class)
class MyTabJobsTest {

    companion object {
        /**
         * One rule instance serves every test in the class, so users and config edits persist
         * between tests; this is why each test logs in with its own mobile number.
         */
        @ClassRule @JvmField val backend = Backend()
    }

    /**
     * A getter, so every use reads backend.server at that moment rather than at construction.
     */
    private val server get() = backend.server

    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = server.state()
    /**
     * The date comes from the server state's clock, so daily keys such as "$today:signin" move
     * forward with it when a test shifts that clock by a day.
     */
    private val today get() = LocalDate.now(state.clock).toString()

    /**
     * A new account signed in on the device; the new-user gift counts as given and today's sign-in
     * as done unless asked for, so that no award screen of theirs comes between a test's screens.
     */
    private fun login(mobile: String = "", wx: String = "", coin: Int = 0, gift: Boolean = false, signed: Boolean = true): State.User {
        val u = state.newUser()
        u.mobile = mobile
        u.wxOpenid = wx
        u.wxName = wx
        // Recording the gift as already paid keeps its 3000-coin award screen from opening; gift =
        // true leaves it unpaid.
        if (!gift) u.paidRewards.add("CARRIER_NEW_USER")
        // A value of 1 under today's signin key counts today's sign-in as done, so no sign-in
        // award opens.
        if (signed) u.daily["$today:signin"] = 1L
        // Coins go through addCoins with a WALK_STEP record rather than a direct balance change.
        if (coin > 0) state.addCoins(u, coin, "WALK_STEP")
        // The local session is built from the server's own bean JSON, so the app sends this user's
        // token.
        UserManager.getInstance().saveUserInfo(Gson().fromJson(state.userBean(u), UserBean::class.java))
        return u
    }


    /** Main with the My tab shown and its task list loaded; the screens started so far are drained. */
    private fun myTab(before: () -> Unit = {}): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs after the activity is set up but before the My tab is chosen, letting a test log in
        // once the home tab has started loading.
        before()
        main.findViewById<View>(R.id.tab_rl_five).performClick()
        ShadowLooper.idleMainLooper()
        // single() fails if the My fragment is missing or added twice.
        val root = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single().requireView()
        // Task rows and the promo grid's adapter both arrive asynchronously, so the helper waits
        // for both before returning.
        waitFor { rows(root).isNotEmpty() && root.findViewById<ViewPager>(R.id.vp_grid).adapter != null }
        return main to root
    }

    /**
     * Pops started intents until the queue is empty and returns them in start order; tests call it
     * to discard screens they don't check.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Waits until some start is queued and pops only that one, leaving any later starts for the
     * next call.
     */
    private fun next(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * component!! throws for implicit intents, so the settings request is checked by its action
     * instead.
     */
    private fun Intent.screen() = component!!.className

    private fun click(v: View) {
        // Called with 0 before every tap made here, as the links test does once before its own
        // taps.
        ClickFilter.isFastClick(0)
        v.performClick()
        // Idling the main looper runs work the click posted before the caller asserts.
        ShadowLooper.idleMainLooper()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun rows(root: View): List<View> {
        val list = root.findViewById<RecyclerView>(R.id.recy_my)
        // The RecyclerView has no children until it is measured and laid out; a fixed 720 by 4000
        // box lays out the rows, and only rows that fit in it are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * first() throws if no laid-out row has this title.
     */
    private fun row(root: View, title: String) = rows(root).first { it.findViewById<TextView>(R.id.item_task_title).text == title }

    /** The task row whose title is given, its button pressed. */
    private fun task(root: View, title: String) = click(row(root, title).findViewById(R.id.item_task_click))

    /** A task row's progress text and button text. */
    private fun rowTexts(root: View, title: String) = row(root, title).let {
        // For example, "0/300" to "领取" for a claimable video-scroll row.
        it.findViewById<TextView>(R.id.item_task_progress).text.toString() to it.findViewById<TextView>(R.id.item_task_click).text.toString()
    }

    private fun pull(root: View) {
        val srl = root.findViewById<SmartRefreshLayout>(R.id.srl_my)
        // A down at y 0, then a move and an up at y 1000, drag the refresh layout 1000 px down,
        // which starts its reload of the tab.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1000f, MotionEvent.ACTION_UP to 1000f))
            srl.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
    }

    /**
     * Builds a daily-map entry keyed "<today>:status:<type>:<key>"; with the default empty key the
     * type is followed by a trailing colon, as in "$today:status:HIGH_ACTIVITY:".
     */
    private fun status(type: String, value: Long, key: String = "") = "$today:status:$type:$key" to value

    /** Runs with only one video network weighted by the server, as getHallBaseMsg answers. */
    private fun onlyWeighted(rule: String, run: () -> Unit) {
        val rules = server.config().getAsJsonObject("vedioRules")
        val saved = rules.deepCopy()
        // Only entries that are JSON objects get a rate: 10 for the chosen rule and 0 for every
        // other.
        for (r in saved.keySet().filter { rules[it].isJsonObject }) rules.getAsJsonObject(r).addProperty("rate", if (r == rule) 10 else 0)
        try {
            run()
        } finally {
            // Every saved key, object or not, is put back from the deep copy even if run throws,
            // because the config is shared by later tests.
            for (r in saved.keySet()) rules.add(r, saved[r])
        }
    }

    @Test
    fun profileShowsGuestPhoneOrWeChatNameWithCoinsAndRefreshReloads() {
        val guest = login(coin = 12345)
        val (_, root) = myTab()
        // The guest label is a fixed prefix, the token's last ten characters and a login hint.
        assertEquals("游客" + guest.token.takeLast(10) + " 去登录", text(root, R.id.item_title_id))
        // 12345 coins show as about 1.23 yuan; after 10000 more, 22345 show as 2.23.
        assertEquals("约1.23元", text(root, R.id.item_title_gold_about))
        started()
        click(root.findViewById(R.id.ll_my_login))
        assertEquals(WxLoginActivity::class.java.name, next().screen())

        // The change is made on the server only, so it appears only after the pull-to-refresh
        // reload.
        state.addCoins(guest, 10000, "WALK_STEP")
        pull(root)
        waitFor { text(root, R.id.item_title_gold_about) == "约2.23元" }

        login("13812345678")
        // A phone-only account shows the number with its middle four digits masked.
        assertEquals("手机:138****5678", text(myTab().second, R.id.item_title_id))
        login("13812345678", "wx-name")
        val (_, wx) = myTab()
        assertEquals("wx-name", text(wx, R.id.item_title_id))
        started()
        click(wx.findViewById(R.id.ll_my_login))
        // Once a WeChat name is set, tapping the login area starts nothing.
        assertEquals(emptyList<Intent>(), started())
    }

    @Test
    fun signInCardSignsTodayDoublesByVideoAndAdvancesADayAtATime() {
        val u = login("13800000001", signed = false)
        val yesterday = LocalDate.now(state.clock).minusDays(1)
        // With a count of 2 for yesterday, today's sign-in makes a streak of 3 and pays 100 coins.
        u.daily["$yesterday:signin"] = 2L
        val (_, root) = myTab()
        val award = next()
        assertEquals(AwardActivity::class.java.name, award.screen())
        assertEquals("SIGNIN_HOMEPAGE_AWARD", award.getStringExtra("main_carrier_type"))
        assertEquals(100, award.getIntExtra("main_cur_coin", 0))
        assertEquals(100, u.coin)
        waitFor { text(root, R.id.item_clock_signday) == "  已连续签到 3 天" }

        val card = root.findViewById<SignView>(R.id.item_clock_signview)
        // Tapping child 2, the card's third cell, opens the video doubling of today's 100 into
        // 200.
        click(card.getChildAt(2))
        val double = next()
        assertEquals("SIGNIN_HOMEPAGE_CARD", double.getStringExtra("main_carrier_type"))
        assertEquals(200, double.getIntExtra("main_cur_coin", 0))

        // The offset clock also moves today forward by one day, so myTab signs the user in again:
        // a streak of 4 paying 150.
        state.clock = Clock.offset(state.clock, Duration.ofDays(1))
        try {
            val (_, nextDay) = myTab() // a day away may also bring offline income's award
            val awards = mutableListOf<Intent>()
            // Awards gathered across polls are kept, since started() drains the queue each time.
            waitFor { awards.addAll(started()); awards.any { it.getStringExtra("main_carrier_type") == "SIGNIN_HOMEPAGE_AWARD" } }
            assertEquals(150, awards.single { it.getStringExtra("main_carrier_type") == "SIGNIN_HOMEPAGE_AWARD" }.getIntExtra("main_cur_coin", 0))
            waitFor { text(nextDay, R.id.item_clock_signday) == "  已连续签到 4 天" }
        } finally {
            // The clock is reset to the system default zone whatever it was before the test.
            state.clock = Clock.systemDefaultZone()
        }
    }

    @Test
    fun promoGridOpensWhatEachItemRoutesTo() {
        login("13800000002")
        val (_, root) = myTab()
        val pager = root.findViewById<ViewPager>(R.id.vp_grid)
        started()
        // Item i sits on page i / 8 at position i % 8; the ViewPager also keeps neighbouring pages
        // as children, so the right grid is the one whose first item id is i / 8 * 8 (item 9: page
        // 1, grid starting at id 8, position 1).
        val opened = server.config().getAsJsonArray("hotActivity").mapIndexed { i, item ->
            pager.currentItem = i / 8
            ShadowLooper.idleMainLooper()
            val grid = (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<GridView>()
                .single { it.adapter.getItemId(0) == i / 8 * 8L }
            grid.performItemClick(grid, i % 8, 0)
            val intent = next()
            // Each result is the simple class name plus wrapper_type when present, otherwise the
            // web_url, otherwise nothing, e.g. "WrapperActivity4".
            item.asJsonObject["toUrl"].asString to (intent.screen().substringAfterLast('.') +
                (intent.extras?.let { e -> e.getInt("wrapper_type", -1).takeIf { it >= 0 } ?: e.getString("web_url") } ?: ""))
        }.toMap()
        assertEquals(mapOf(
            "water" to "WaterActivity", "walk" to "WalkActivity", "eat" to "FoodSubsidyActivity",
            "morningclock" to "MorningClockActivity", "card" to "EraseActivity", "TO_CPD" to "TaskCpdActivity",
            "TO_SHARE_NEWS" to "WrapperActivity4", "TO_RUISHI" to "WrapperActivity0", "TO_CALLSHOW" to "WrapperActivity3",
            "help" to "WebActivityhttps://api.service.example/app-api/help.html"), opened)

        // EraseActivity is built directly to check that it loads and shows its coin amount.
        val erase = Robolectric.buildActivity(EraseActivity::class.java).setup().get()
        waitFor { erase.findViewById<TextView>(R.id.tvEraseCoin).text.endsWith("金币") }
    }

    @Test
    fun taskClaimsOpenTheAwardScreenWithTheirCarrierType() {
        val u = login("13800000003")
        for (type in listOf("MINIVEDIO_CHALLENGE", "HOMEVEDIO_CHALLENGE", "XMLY_CHALLENGE", "SHARE_NEWS", "CHALLENGE_SHAREFRIEND", "HIGH_ACTIVITY", "RuiShiNews_CHALLANGE"))
            // Status 1 under each type marks that task claimable for today.
            u.daily += status(type, 1)
        // The download task's status is keyed by its download id, which then comes back in the
        // claim's extra id.
        u.daily += status("FIRSTDOWNLOADS", 1, "dl-1")
        val (_, root) = myTab()
        started()
        assertEquals("0/300" to "领取", rowTexts(root, "刷小视频")) // set claimable by the day's state
        assertEquals("0/10" to "去观看", rowTexts(root, "看视频赚金币"))
        val claims = listOf("刷小视频", "看视频", "听书", "分享资讯", "邀请好友", "高额试玩", "下载试玩", "看新闻").map { title ->
            task(root, title)
            val award = next()
            assertEquals(AwardActivity::class.java.name, award.screen())
            Triple(award.getStringExtra("main_carrier_type"), award.getIntExtra("main_cur_coin", 0), award.getStringExtra("main_extra_id"))
        }
        // The share-friend claim carries "100" as its extra id, and each claim pays the coin shown
        // in this list.
        assertEquals(listOf(Triple("MINIVEDIO_CHALLENGE", 80, null), Triple("HOMEVEDIO_CHALLENGE", 80, null),
            Triple("XMLY_CHALLENGE", 80, null), Triple("SHARE_NEWS", 60, null), Triple("CHALLENGE_SHAREFRIEND", 100, "100"),
            Triple("HIGH_ACTIVITY", 500, null), Triple("FIRSTDOWNLOADS", 300, "dl-1"),
            Triple("RuiShiNews_CHALLANGE", 80, null)), claims)

        // The video task was not seeded claimable, so its button plays a video whose reward opens
        // a 50-coin award.
        task(root, "看视频赚金币")
        val video = next()
        assertEquals("CHALLENGE_VEDIO" to 50, video.getStringExtra("main_carrier_type") to video.getIntExtra("main_cur_coin", 0))
    }

    @Test
    fun csjAndCoralVideosCreditTheVideoTaskThroughTheirServerCallbackOnce() {
        // Each network runs alone with all the weight, and each gets its own user.
        for ((rule, mobile) in listOf("CSJ_VEDIO" to "13800000008", "CORAL_VIDEO" to "13800000009")) onlyWeighted(rule) {
            val u = login(mobile)
            val (_, root) = myTab()
            started()
            task(root, "看视频赚金币")
            val award = next()
            assertEquals("CHALLENGE_VEDIO" to 50, award.getStringExtra("main_carrier_type") to award.getIntExtra("main_cur_coin", 0))
            // Exactly one successful ad call is reported for this user, with the rule's prefix
            // before the underscore as its source, e.g. "CSJ".
            assertEquals(listOf(rule.substringBefore('_')), state.reports("adCall").filter { it["userToken"].asString == u.token && it["code"].asString == "0" }.map { it["source"].asString })
            // The video reward left one paid-reward entry besides the gift marker, and its id is
            // the tid used in the replay.
            val tid = u.paidRewards.single { it != "CARRIER_NEW_USER" }
            // Replaying the server callback with the same tid returns false, and only one 50-coin
            // record remains.
            assertEquals(false, TTRewardVideoAd.rewardCallback(u.token, """{"tid":"$tid","carrierType":"CHALLENGE_VEDIO","coin":50}"""))
            assertEquals(listOf(50), u.coinRecords.filter { it.title == "CHALLENGE_VEDIO" }.map { it.coin })
        }
    }

    @Test
    fun aVideoShownLowersItsNetworksQuotaAtTheNextLoad() = onlyWeighted("CSJ_VEDIO") {
        login("13800000010")
        val (_, root) = myTab()
        // Quotas of 20 and 10 come from the server's config at load.
        assertEquals(20 to 10, AppConfig.csjCount to AppConfig.csjFullCount)
        task(root, "看视频赚金币")
        next()
        // Setting -1 marks the value as stale, so the wait below can see when the reload rewrites
        // it.
        AppConfig.csjCount = -1
        pull(root)
        waitFor { AppConfig.csjCount != -1 }
        assertEquals(19 to 10, AppConfig.csjCount to AppConfig.csjFullCount) // CSJFULL's quota is its own
    }

    @Test
    fun aShareFromTheShareNewsPageMakesItsTaskClaimableAndTheClaimPays() {
        val u = login("13800000011", "wx-11")
        val (_, root) = myTab()
        started()
        task(root, "分享资讯")
        // The share page is started from the intent that was opened, so it gets the same wrapper
        // type and extras.
        val page = Robolectric.buildActivity(WrapperActivity::class.java, next()).setup().get()
        click(page.supportFragmentManager.fragments.filterIsInstance<WzFragment>().single().requireView().findViewById(R.id.btn_wz_share))
        // The share is credited on the server as well as shown in a toast.
        waitFor { ShadowToast.showedToast("分享成功") && u.daily["$today:time:SHARE_NEWS"] == 1L }
        pull(root)
        waitFor { rowTexts(root, "分享资讯") == "1/1" to "领取" }
        task(root, "分享资讯")
        val claim = next()
        assertEquals("SHARE_NEWS", claim.getStringExtra("main_carrier_type"))
        // Building the award screen from the claim intent is what reports the claim; the 60-coin
        // record follows.
        Robolectric.buildActivity(AwardActivity::class.java, claim).setup()
        waitFor { u.coinRecords.any { it.title == "SHARE_NEWS" } }
        assertEquals(60, u.coinRecords.single { it.title == "SHARE_NEWS" }.coin)
        pull(root)
        waitFor { rowTexts(root, "分享资讯") == "1/1" to "已完成" }
    }

    @Test
    fun aShareNewsTaskWithoutItsConfigLeavesItsRowStillAndTheGridOpensThePageWithTheDefaultCoin() {
        login("13800000012")
        val task = server.config().getAsJsonArray("tasks").map { it.asJsonObject }.single { it["taskId"].asString == "TO_SHARE_NEWS" }
        // With otherConfig set to false the share-news row does nothing; the finally block removes
        // the property again.
        task.addProperty("otherConfig", false)
        try {
            val (_, root) = myTab()
            started()
            task(root, "分享资讯")
            assertEquals(emptyList<Intent>(), started())
            val grid = root.findViewById<ViewPager>(R.id.vp_grid).let { p -> (0 until p.childCount).map { p.getChildAt(it) } }
                .filterIsInstance<GridView>().single { it.adapter.getItemId(0) == 0L }
            // The share-news item's index in hotActivity is used directly as its position on the
            // first grid page.
            grid.performItemClick(grid, server.config().getAsJsonArray("hotActivity").indexOfFirst { it.asJsonObject["toUrl"].asString == "TO_SHARE_NEWS" }, 0)
            assertEquals(4, next().getIntExtra("wrapper_type", -1))
            // With the task's config disabled, the grid route falls back to a read coin of 300.
            assertEquals(300, AppConfig.shareNewsReadCoin)
        } finally {
            task.remove("otherConfig")
        }
    }

    @Test
    fun taskActionsOpenTheirScreensAndTabsAndClaimTheContribution() {
        // 3000 coins earned today reach the contribution target, so the contribution row pays 10.
        val u = login("13800000004", coin = 3000) // the day's coins reach the contribution target
        val (_, root) = myTab()
        started()
        task(root, "试玩赚钱")
        assertEquals(TaskCpdActivity::class.java.name, next().screen())
        task(root, "分享资讯")
        assertEquals(4, next().getIntExtra("wrapper_type", -1))
        assertEquals(10, AppConfig.shareNewsReadCoin) // the read coin the share page shows
        task(root, "看新闻")
        assertEquals(0, next().getIntExtra("wrapper_type", -1))
        task(root, "领贡献值")
        waitFor { ShadowToast.getTextOfLatestToast() == "贡献值+10" }
        assertEquals(10, u.contribution)
        for ((title, tab) in listOf("刷小视频" to 1, "看视频" to 0, "听书" to 0)) {
            // The tab is reset to 4 before each row so the check below sees the tab that row
            // switches to: 1 for the video-scroll row, 0 for the others.
            AppConfig.currentTab = 4
            task(root, title)
            assertEquals(tab, AppConfig.currentTab)
        }
    }

    @Test
    fun downloadShareAndHighValueTrialReportTheirProgress() {
        val u = login("13800000005", "wx-5")
        val (_, root) = myTab()
        started()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false) // other tests allow it
        task(root, "下载试玩") // the stand-in's apk downloads, then installing is asked for
        // This start is an implicit settings request, so it is matched by action rather than by
        // screen.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next().action)
        // The install broadcast, sent only to this app, marks the download task with status 1
        // under its id.
        app.sendBroadcast(Intent("com.zalvebex.youyou.updateInstallPkg").putExtra("pkg", "com.example.trial").setPackage(app.packageName))
        waitFor { u.daily["$today:status:FIRSTDOWNLOADS:dl-1"] == 1L }

        task(root, "邀请好友")
        val explain = ShadowDialog.getLatestDialog()
        // The invite row first shows an explaining dialog whose right button opens the share
        // dialog.
        click(explain.findViewById(R.id.dialog_btn_right))
        val share = ShadowDialog.getLatestDialog() as ShareDialog
        // The row stays at 0/1 until the share is reported.
        assertEquals("0/1" to "去邀请", rowTexts(root, "邀请好友"))
        click(share.findViewById(R.id.tvShareWechat))
        waitFor { u.daily["$today:time:CHALLENGE_SHAREFRIEND"] == 1L }
        waitFor { rowTexts(root, "邀请好友") == "1/1" to "领取" } // the list reloads after the report

        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With usage-stats access ignored, the high-value trial shows the permission dialog
        // instead of starting.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        task(root, "高额试玩")
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("该任务需要【应用使用记录】权限", ask.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        ask.dismiss()
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        task(root, "高额试玩")
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right))
        app.sendBroadcast(Intent("com.zalvebex.youyou.updateInstallPkg").putExtra("pkg", "com.example.game").setPackage(app.packageName))
        // Installing the game after confirming sets that task's status to 3 under the empty key.
        waitFor { u.daily["$today:status:HIGH_ACTIVITY:"] == 3L }
    }

    @Test
    fun linksOpenSettingsWithdrawCoinRecordsStrategyAndFriends() {
        login("13800000006")
        val (_, root) = myTab()
        started()
        ClickFilter.isFastClick(0)
        val opened = listOf(R.id.iv_right_icon, R.id.btn_withdraw, R.id.btn_coinRecord, R.id.tv_left_subtitle, R.id.item_title_friends).map {
            root.findViewById<View>(it).performClick() // one tap after another, each on its own view
            next()
        }
        assertEquals(listOf(SettingsActivity::class.java, DrawcashActivity::class.java, CoinRecordActivity::class.java,
            WebActivity::class.java, WrapperActivity::class.java).map { it.name }, opened.map { it.screen() })
        // The friends entry opens the wrapper screen with type 2.
        assertEquals(2, opened[4].getIntExtra("wrapper_type", -1))
    }

    @Test
    fun newUserGiftThenOfflineIncomeOpenTheirAwards() {
        lateinit var u: State.User
        // Clearing channel lets the wait below tell when the home tab's hall has loaded.
        AppConfig.channel = null
        val (_, root) = myTab { // the home tab has had its hall, then signed in, then the My tab
            waitFor { AppConfig.channel != null }
            // gift = true leaves the new-user gift unpaid, so its award opens once the My tab
            // loads.
            u = login("13800000007", gift = true)
        }
        val awards = mutableListOf<Intent>()
        waitFor { awards.addAll(started()); awards.any { it.getStringExtra("main_carrier_type") == "CARRIER_NEW_USER" } }
        assertEquals(3000, awards.single { it.getStringExtra("main_carrier_type") == "CARRIER_NEW_USER" }.getIntExtra("main_cur_coin", 0))

        // Three hours offline pays 300 coins here, shown as a doubling award after the reload.
        u.lastOffline = state.clock.millis() - Duration.ofHours(3).toMillis()
        pull(root)
        waitFor { awards.addAll(started()); awards.any { it.getStringExtra("main_carrier_type") == "OFFLINE_DOUBLE" } }
        assertEquals(300, awards.single { it.getStringExtra("main_carrier_type") == "OFFLINE_DOUBLE" }.getIntExtra("main_cur_coin", 0))
    }
}
