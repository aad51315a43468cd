/*
 * Drives the audio-book screens against the Backend class rule: category tabs on the main screen,
 * album pages with refresh and load-more, the album player with locked episodes and listening
 * reports, and the ad page used for unlocking. Each test signs in a fresh server user through
 * UserManager, builds real activities, and waits on conditions while the server's replies arrive.
 * Three tests check the opposite path instead: a screen is left while its requests are still out,
 * and the test passes if nothing throws once those replies land. AppConfig.xmlyExpressAdReady is
 * shared static state that the tests both wait on and check, so it is cleared before each test.
 */
package com.zalvebex.youyou.ui.activitys

import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.waitFor
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.State
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.category.CategoryList
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config.ExpressAdPreloader
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.ui.fragment.MoneyFragment
import com.zalvebex.youyou.ui.fragment.XmlyFragment
import com.zalvebex.youyou.ui.fragment.XmlyPageFragment
import com.zalvebex.youyou.ui.widgets.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import shared.lib.core.util.click.ClickFilter
import java.util.concurrent.TimeUnit

/** The audio-book jobs: category tabs and album pages, the album player with unlock, the unlock interstitial. */
@RunWith(RobolectricTestRunner::class)
class XmlyJobsTest {

    companion object {
        @ClassRule @JvmField val backend = Backend()
    }

    private val server get() = backend.server

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test; ClickFilter.isFastClick(0) is also called before each repeated click
     * on one control below.
     */
    @Before
    fun fresh() {
        AppConfig.xmlyExpressAdReady = false
        ClickFilter.isFastClick(0)
    }

    private fun login(): State.User {
        val u = server.state().newUser()
        u.mobile = "13800138000"
        // The JSON has unquoted keys and single quotes, which Gson's reader accepts here; it
        // carries only the token and mobile.
        UserManager.getInstance().saveUserInfo(Gson().fromJson("{token:'${u.token}',consumer:{mobile:'${u.mobile}'}}", UserBean::class.java))
        return u
    }


    /**
     * Measures and lays out at 720 by 4000 so rows exist to be read, then returns the same list
     * for chaining.
     */
    private fun layOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 4000)
    }

    /** The player screen of album 30001, its first episodes served as sounds of 10 s. */
    private fun playerScreen(episodes: Int): ActivityController<XmlyPlayActivity> {
        // Episode files sit at the server's base URL with /yy-api/ replaced by /app-api/audio/,
        // named 3000100 plus the episode number; for example, episode 2 is 3000102.wav. Each is
        // registered with ShadowMediaPlayer as 10000 ms long, with no preparation delay.
        val files = server.baseUrl().replace("/yy-api/", "/app-api/audio/")
        for (i in 1..episodes) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + (3000100 + i) + ".wav"), ShadowMediaPlayer.MediaInfo(10000, 0))
        // Opens album 30001 in category 3.
        val intent = Intent(app, XmlyPlayActivity::class.java).putExtra("album_id", 30001L).putExtra("category_id", 3L)
        return Robolectric.buildActivity(XmlyPlayActivity::class.java, intent).setup()
    }

    @Test
    fun categoriesBecomeTabsAndAnAlbumPagePagesAndOpensThePlayer() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.showMoneyAudiobookTab()
        ShadowLooper.idleMainLooper()
        // single() fails unless exactly one MoneyFragment holds exactly one XmlyFragment.
        val xmly = main.supportFragmentManager.fragments.filterIsInstance<MoneyFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<XmlyFragment>().single()
        waitFor { xmly.requireView().findViewById<View>(R.id.xtFragmentXmly).visibility == View.VISIBLE }
        val tabs = xmly.requireView().findViewById<ViewPager>(R.id.vpFragmentXmly).adapter!!
        assertEquals(18, tabs.count) // 19 categories, at most 18 tabs
        // The strip is laid out at 720 by 96 so that label widths can be measured; its first child
        // holds one TextView per tab.
        val strip = xmly.requireView().findViewById<ViewGroup>(R.id.xtFragmentXmly).apply {
            measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY))
            layout(0, 0, 720, 96)
        }.getChildAt(0) as ViewGroup
        val labels = (0 until strip.childCount).map { strip.getChildAt(it) as TextView }
        assertTrue(labels.all { it.width >= it.paint.measureText(it.text.toString()) + it.totalPaddingLeft + it.totalPaddingRight })
        assertTrue(strip.width > 720) // each label shows whole, and the strip scrolls
        assertEquals("有声书", tabs.getPageTitle(0))
        // No loading dialog is left showing once the categories are in.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().none { it.isShowing })

        // The page with userVisibleHint set is the one the pager shows.
        val page = xmly.childFragmentManager.fragments.filterIsInstance<XmlyPageFragment>().single { it.userVisibleHint }
        val grid = page.requireView().findViewById<RecyclerView>(R.id.xmlyPageVip)
        val srl = page.requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly)
        // The first page holds 10 albums; load more appends 2, and a refresh brings back the first
        // 10.
        waitFor { grid.adapter!!.itemCount == 10 }
        page.onLoadMore(srl)
        waitFor { layOut(grid).childCount == 12 } // the appended rows are laid out
        page.onRefresh(srl)
        waitFor { layOut(grid).childCount == 10 }
        // Drains the queue of started intents, so the next read sees only the launch caused by the
        // click.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // The second album must pass its own id, 30002, and the category 3 to the player.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val player = shadowOf(app).nextStartedActivity
        assertEquals(XmlyPlayActivity::class.java.name, player.component!!.className)
        assertEquals(30002L to 3L, player.getLongExtra("album_id", 0) to player.getLongExtra("category_id", 0))
    }

    /** The main screen on the audio-book tab, its categories loaded. */
    private fun audioBooks(): Pair<ActivityController<MainActivity>, XmlyFragment> {
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        ctl.get().showMoneyAudiobookTab()
        ShadowLooper.idleMainLooper()
        val xmly = ctl.get().supportFragmentManager.fragments.filterIsInstance<MoneyFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<XmlyFragment>().single()
        return ctl to xmly
    }

    /** Waits for a request put to the catalogue after the screen's own, so that those have answered. */
    private fun catalogueAnswered() {
        // done is set on success and on error alike, so only the arrival of the reply matters.
        var done = false
        CommonRequest.getCategories(HashMap(), object : IDataCallBack<CategoryList> {
            override fun onSuccess(data: CategoryList?) { done = true }
            override fun onError(code: Int, message: String?) { done = true }
        })
        waitFor { done }
    }

    @Test
    fun audioBookTabLeftBeforeItsCategoriesOrWithinItsFirstSecond() {
        login()
        CommonRequest.release() // the catalogue is read again: the screen is left first
        val (early, _) = audioBooks()
        early.pause().stop().destroy() // before the categories come
        // The early screen's reply then arrives after it was destroyed, while the test is still
        // running.
        catalogueAnswered()

        val (late, xmly) = audioBooks()
        // Waits for the pager's adapter; the sleep is in real time, and after the teardown the
        // looper is idled, so the strip's posted work runs against a destroyed screen.
        waitFor { xmly.requireView().findViewById<ViewPager>(R.id.vpFragmentXmly).adapter != null }
        Thread.sleep(1500) // the tab strip's show is due
        late.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun albumPageRefreshedThenScrolledOrLeftBeforeAnEmptyPageComes() {
        login()
        val (ctl, xmly) = audioBooks()
        waitFor { xmly.requireView().findViewById<View>(R.id.xtFragmentXmly).visibility == View.VISIBLE }
        val page = xmly.childFragmentManager.fragments.filterIsInstance<XmlyPageFragment>().single { it.userVisibleHint }
        val grid = page.requireView().findViewById<RecyclerView>(R.id.xmlyPageVip)
        val srl = page.requireView().findViewById<SmartRefreshLayout>(R.id.srl_xmly)
        waitFor { grid.adapter!!.itemCount == 10 }
        // At 50 pixels high the grid can scroll 400 pixels while the refresh is still out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 720, 50)
        page.onRefresh(srl)
        grid.scrollBy(0, 400) // before the refreshed page comes
        waitFor { grid.adapter!!.itemCount == 10 }

        // Twelve means the two further albums were appended.
        page.onLoadMore(srl)
        waitFor { grid.adapter!!.itemCount == 12 }
        page.onLoadMore(srl) // a page past the end comes back empty, after the screen is left
        ctl.pause().stop().destroy()
        // Holds the test until the empty reply reaches the destroyed screen.
        catalogueAnswered()
    }

    @Test
    fun playerPagesTracksFollowsThePlayerUnlocksAndReportsListening() {
        val u = login()
        // Twenty-one episodes are registered, one more than the first page of 20.
        val ctl = playerScreen(21)
        val a = ctl.get()
        val list = a.findViewById<RecyclerView>(R.id.xmlyPageVip)
        waitFor { list.adapter!!.itemCount == 20 && AppConfig.xmlyExpressAdReady }
        assertEquals("有声书 一 [00.00/10:12]", a.findViewById<TextView>(R.id.tv_title).text.toString() + " " + a.findViewById<TextView>(R.id.time).text)
        // Load more brings in the 21st episode.
        a.onLoadMore(a.findViewById<SmartRefreshLayout>(R.id.srl_xmly))
        waitFor { list.adapter!!.itemCount == 21 }
        // lock(i) lays the list out, then returns the resource id that row i's lock icon was
        // created from.
        val lock = { i: Int -> shadowOf(layOut(list).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<ImageView>(R.id.iv_islock).drawable).createdFromResId }
        waitFor { lock(0) == R.mipmap.icon_unlock } // the server's free first episode
        assertEquals(R.mipmap.icon_lock, lock(1))

        // The SDK player singleton is checked directly, alongside the screen's button icon.
        val player = XmPlayerManager.getInstance(a)
        val play = a.findViewById<ImageView>(R.id.play_or_pause)
        val icon = { shadowOf(play.drawable).createdFromResId }
        val title = { (player.currSound as Track).trackTitle }
        // Play, pause, then play again; the icon must follow the player's state each time.
        play.performClick()
        waitFor { player.isPlaying && icon() == R.mipmap.widget_pause_normal }
        ClickFilter.isFastClick(0)
        play.performClick()
        assertFalse(player.isPlaying)
        assertEquals(R.mipmap.widget_play_normal, icon())
        ClickFilter.isFastClick(0)
        play.performClick()
        waitFor { player.isPlaying }

        a.findViewById<View>(R.id.next_sound).performClick() // episode 2 is locked
        // The player stays on the first episode after the refusal.
        assertEquals("第2条尚未解锁，点击即可解锁", ShadowToast.getTextOfLatestToast())
        assertEquals("第一集", title())
        // Drains earlier launches so the next read is the ad page.
        while (shadowOf(app).nextStartedActivity != null) Unit
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // unlock: ad page, then the server
        assertEquals(XmlyAwardActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The server records the unlock as album 30001 to the set {2}; after that, next plays
        // episode 2, and the message view shows its title.
        waitFor { u.xmlyUnlocked["30001"] == setOf("2") }
        ClickFilter.isFastClick(0)
        a.findViewById<View>(R.id.next_sound).performClick()
        waitFor { player.isPlaying && title() == "第二集" && a.findViewById<TextView>(R.id.message).text == "第二集" }
        a.findViewById<View>(R.id.pre_sound).performClick()
        waitFor { player.isPlaying && title() == "第一集" }

        val seek = a.findViewById<SeekBar>(R.id.seek_bar)
        seek.progress = 50
        // Ending the touch at progress 50 seeks; after 1 second of looper time the label may read
        // 5 or 6 of the 10 seconds.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(a.findViewById<TextView>(R.id.time).text.matches(Regex("\\[00:0[56]/00:10]")))

        // Earlier tests' reports stay on the shared server, so the count before leaving is what
        // tells a new report apart.
        val before = server.state().reports("carrierTime").size
        a.finish()
        waitFor { server.state().reports("carrierTime").size > before }
        val report = server.state().reports("carrierTime").last()
        // The newest report names XMLY as carrier type and carries this user's token.
        assertEquals("XMLY" to u.token, report["carrierType"].asString to report["userToken"].asString)
        ctl.destroy()
    }

    @Test
    fun listeningTimeCoversEachEpisodeAcrossASwitch() {
        val u = login()
        // Episode 2 is unlocked on the server before the screen opens, so next can play it at
        // once.
        u.xmlyUnlocked["30001"] = hashSetOf("2")
        val ctl = playerScreen(2)
        val a = ctl.get()
        val list = a.findViewById<RecyclerView>(R.id.xmlyPageVip)
        waitFor { list.adapter!!.itemCount == 20 &&
            shadowOf(layOut(list).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.iv_islock).drawable).createdFromResId == R.mipmap.icon_unlock }
        val player = XmPlayerManager.getInstance(a)
        a.findViewById<View>(R.id.play_or_pause).performClick()
        waitFor { player.isPlaying }
        // The sleeps are real time; the reported time must include the span on each side of the
        // switch.
        Thread.sleep(1500)
        ClickFilter.isFastClick(0)
        a.findViewById<View>(R.id.next_sound).performClick()
        waitFor { player.isPlaying && (player.currSound as Track).trackTitle == "第二集" }
        Thread.sleep(1500)

        val before = server.state().reports("carrierTime").size
        a.finish()
        waitFor { server.state().reports("carrierTime").size > before }
        assertTrue(server.state().reports("carrierTime").last()["time"].asInt >= 3) // both episodes' 1.5 s
        ctl.destroy()
    }

    @Test
    fun unlockPageShowsTheAdCountsDownAndSwallowsBack() {
        // Loads the shared express ad and waits for its ready flag before the page opens.
        ExpressAdPreloader.getInstance().loadAd()
        waitFor { AppConfig.xmlyExpressAdReady }
        val ctl = Robolectric.buildActivity(XmlyAwardActivity::class.java).setup()
        val a = ctl.get()
        // The page shows the preloader's own layout object; assertSame checks the instance, not
        // just an equal copy.
        assertSame(ExpressAdPreloader.getInstance().layout, a.findViewById<FrameLayout>(R.id.flAwardXmlyAd).getChildAt(0))
        // Back is sent as both down and up, and the page must stay open.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(a.isFinishing)
        val back = a.findViewById<View>(R.id.ivAwardBack)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // the seconds left show, truncated
        assertTrue(back.visibility == View.GONE && a.findViewById<TextView>(R.id.tvAwardBack).text.toString() in setOf("0", "1"))
        // One more second ends the count-down: the back image shows and the count text hides.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE to View.GONE, back.visibility to a.findViewById<View>(R.id.tvAwardBack).visibility)
        back.performClick()
        assertTrue(a.isFinishing)
        ctl.destroy()
        // Once the page is destroyed, the ready flag reads false.
        assertFalse(AppConfig.xmlyExpressAdReady)
    }
}
