/*
 * Robolectric tests that drive the app-trial task screen (TaskCpdActivity with its wall and
 * history fragments) against the fake server held by the shared Backend rule. Each test makes a
 * fresh server user, stores its token in UserManager and allows usage-stats access and package
 * installs. wall() then writes task counts and order into the server's "cpd" config, builds the
 * activity and waits for the expected rows or the empty image. installed() registers a launchable
 * package, installPackageAfterDownload() walks from a download click to the package-added
 * broadcast, and played() sets a backdated opening time and foreground events, which the screen
 * sees after a pause and resume. tracked() reads only the tracking reports sent since setUp.
 */
package com.zalvebex.youyou.ui.fragment

import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.waitFor
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.State
import com.google.gson.Gson
import com.scwang.smart.refresh.header.ClassicsHeader
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalvebex.youyou.R
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.service.AppInstallService
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.TaskCpdActivity
import com.zalvebex.youyou.ui.widgets.CustomDialogAsApple
import com.zalvebex.youyou.ui.widgets.DownloadProgressDialog
import com.zalvebex.youyou.ui.widgets.MyViewPager
import com.zalvebex.youyou.ui.widgets.TaskCpdDialog
import com.zalvebex.youyou.ui.widgets.TaskDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The app-trial (CPD) jobs: the wall, a task from download to reopening, trial timing and claim, the history tab, leaving. */
@RunWith(RobolectricTestRunner::class)
class CpdJobsTest {

    /**
     * The rule and the snapshot live once per class, so all tests share one server whose state and
     * config carry over from test to test.
     */
    companion object {
        /**
         * cpd = true is handed to Backend for this class; every test's user, config change and
         * report goes to this one server.
         */
        @ClassRule @JvmField val backend = Backend(cpd = true)
        /**
         * Snapshot of the class-start syd materials, so config() can put them back after a test
         * replaces them (the wallLoads test stores an empty array).
         */
        private lateinit var sydMaterials: JsonArray

        @BeforeClass @JvmStatic
        fun keepSydMaterials() {
            // Taken once before any test has touched the config, so the snapshot is the rule's
            // starting list.
            sydMaterials = backend.server.config().getAsJsonObject("cpd").getAsJsonArray("syd")
        }
    }

    /**
     * A getter, so each use reads the rule's current server.
     */
    private val server get() = backend.server

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null until wall() builds the activity; tearDown acts only when it was set.
     */
    private var screen: ActivityController<TaskCpdActivity>? = null
    private lateinit var user: State.User
    /**
     * Count of cpdTrack reports that existed before this test; tracked() drops that many, because
     * the shared server keeps reports from earlier tests.
     */
    private var trackedBefore = 0

    @Before
    fun setUp() {
        // A new server user per test, so coins and install reports of other tests don't show in
        // this one.
        user = server.state().newUser()
        // The JSON uses an unquoted name and single quotes, which Gson's fromJson accepts; only
        // the token is filled, enough for the app's calls to act as this user.
        UserManager.getInstance().saveUserInfo(Gson().fromJson("{token:'${user.token}'}", UserBean::class.java))
        // Usage access allowed, so the foreground events that played() adds can be read for the
        // trial time.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Lets the download path go on to the system installer screen that
        // installPackageAfterDownload() waits for.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Read before the test acts, so tracked() sees only this test's events.
        trackedBefore = server.state().reports("cpdTrack").size
        // FileProvider keeps each authority's roots across tests, and every test has its own files dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun tearDown() {
        // Safe calls skip tests that never built a screen; pause, stop and destroy go in lifecycle
        // order so the activity ends like a real one.
        screen?.pause()?.stop()?.destroy()
    }

    @Test
    fun wallLoadsInServersOrderWithoutInstalledOrDuplicateApps() {
        // Installed before the wall loads, so the weather task offered by the syd materials is
        // filtered out.
        installed("com.standin.weather")
        // coral 1 and syd 2 with CPD_SYD order: the two syd answers share weather and notes, so
        // after dropping the installed and duplicate app the wall holds notes and one coral task,
        // 2 rows.
        val frag = wall(coral = 1, syd = 2, order = "CPD_SYD", shown = 2)
        // Exactly one show report, for notes: the filtered-out weather app is never reported as
        // shown.
        waitFor { tracked("show") == listOf("com.standin.notes") } // the filtered list is shown
        // Two syd answers both offer weather (installed) and notes: notes once, then the coral app.
        assertEquals(listOf("便签", "+150金币", "立即下载"), cells(frag)[0])
        // The second row is the coral task, paying 200 against the syd app's 150.
        assertTrue(cells(frag)[1].toString(), cells(frag)[1][0].startsWith("试玩应用") && cells(frag)[1][1] == "+200金币")
        assertEquals(2, rows(frag).size)

        // Changes only the server config; the loaded wall keeps its rows until the pull below
        // makes it load again.
        config(coral = 1, syd = 1, order = "CPD_SH")
        // The header is read right after release, while the refresh runs.
        val header = pull(frag)
        // The header text back at its idle wording marks the refresh as finished.
        waitFor { text(header) == "下拉可以刷新" }
        assertEquals(2, rows(frag).size)
        // With CPD_SH order the coral task comes first and notes second, the reverse of the first
        // load.
        assertEquals("便签", cells(frag)[1][0])
        assertTrue(cells(frag)[0][0].startsWith("试玩应用"))

        // An unfilled syd answer still ends the load and the refresh: the coral task alone is shown.
        server.config().getAsJsonObject("cpd").add("syd", JsonArray())
        // The empty syd array set just above stays in the config until the next config() call
        // restores the snapshot.
        pull(frag)
        waitFor { text(header) == "下拉可以刷新" }
        assertEquals(1, rows(frag).size)
        assertTrue(cells(frag)[0][0].startsWith("试玩应用"))
    }

    @Test
    fun coralTaskDownloadsInstallsAndReopensItsApp() {
        // Only the coral task is on the wall, so it is row 0.
        val frag = wall(coral = 1, syd = 0, order = "CPD_SH", shown = 1)
        button(frag, 0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TaskDialog
        // The dialog spells out the three steps, with the 30 s trial and the 200-coin reward.
        assertEquals("1.下载并安装应用\n2.打开应用试玩30秒\n3.返回领取200金币", text(dialog.findViewById(R.id.tv_task_steps)))
        // In this dialog the ad container is what starts the download.
        val pkg = installPackageAfterDownload { dialog.findViewById<View>(R.id.ad_container).performClick() }
        assertFalse(dialog.isShowing)
        // Once the package is installed, the row's button turns to playing the trial.
        assertEquals("去试玩", text(button(frag, 0)))
        // The install report must carry both the package and this user's token, so the server can
        // tie the install to the user.
        waitFor { server.state().reports("install").any { it["pkg"].asString == pkg && it["userToken"].asString == user.token } }

        button(frag, 0).performClick()
        // The button launches the installed app by its package.
        assertEquals(pkg, shadowOf(app).nextStartedActivity.`package`)
        // Foreground from 90 s to 50 s ago: 40 s of play, more than the 30 s the steps ask for.
        played(pkg, 90, 50)
        // Pausing and resuming the screen, as when the user returns from the app, makes it re-read
        // the trial time.
        screen!!.pause().resume()
        assertEquals("立即领取", text(button(frag, 0)))
        button(frag, 0).performClick()
        val award = shadowOf(app).nextStartedActivity
        // The award screen gets carrier type CPD and the 200 coins shown in the steps.
        assertEquals(listOf(AwardActivity::class.java.name, "CPD", "200"),
            listOf(award.component!!.className, award.getStringExtra("main_carrier_type"), award.getIntExtra("main_cur_coin", 0).toString()))
        // Claiming also finishes the task screen.
        assertTrue(screen!!.get().isFinishing)
    }

    @Test
    fun sydTrialTooShortGivesZeroAwardThenLongEnoughClaimsCpdSyd() {
        // coral 0 and syd 1 still give 2 rows, as the syd materials offer weather and notes and
        // neither is installed in this test.
        val frag = wall(coral = 0, syd = 1, order = "CPD_SYD", shown = 2)
        // Both rows are reported as shown before any click.
        waitFor { tracked("show").size == 2 } // the filtered list is shown
        // Row 1 is the notes task, as the title check below confirms.
        button(frag, 1).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TaskCpdDialog
        assertEquals("便签", text(dialog.findViewById(R.id.tv_task_title)))
        val pkg = installPackageAfterDownload { dialog.findViewById<View>(R.id.btn_task_download).performClick() }
        assertEquals("com.standin.notes", pkg)
        button(frag, 1).performClick()
        // Consumes the launch intent, so the next nextStartedActivity is the one raised after the
        // trial.
        shadowOf(app).nextStartedActivity

        // 90 s to 81 s ago: 9 s of play, short of 30 s.
        played(pkg, 90, 81)
        screen!!.pause().resume()
        // A short trial leaves the task open to play again and starts an award screen on its own.
        assertEquals("继续试玩", text(button(frag, 1)))
        val zero = shadowOf(app).nextStartedActivity
        // Zero coins on the award screen is how a failed trial is shown.
        assertEquals("CPD" to 0, zero.getStringExtra("main_carrier_type") to zero.getIntExtra("main_cur_coin", -1))
        // Building that award screen with the same intent shows the too-short message.
        val award = Robolectric.buildActivity(AwardActivity::class.java, zero).setup()
        assertEquals("很遗憾,试玩时间不足", text(award.get().findViewById(R.id.tvAwardContent)))
        award.pause().stop().destroy()

        // Playing again launches the same package.
        button(frag, 1).performClick()
        assertEquals(pkg, shadowOf(app).nextStartedActivity.`package`)
        // 50 s to 5 s ago: 45 s of play, now enough to claim.
        played(pkg, 50, 5)
        screen!!.pause().resume()
        assertEquals("立即领取", text(button(frag, 1)))
        button(frag, 1).performClick()
        val claim = shadowOf(app).nextStartedActivity
        // A syd task is claimed under CPD_SYD with its 150 coins, not under CPD as the coral task
        // is.
        assertEquals("CPD_SYD" to 150, claim.getStringExtra("main_carrier_type") to claim.getIntExtra("main_cur_coin", 0))
        // Each tracker once (show for both rows), in any order as they are sent apart.
        waitFor { tracked().sorted() == listOf("activation", "clikc", "download_finish", "download_start", "install_finish", "install_start", "show", "show") }
        // The activation report names the installed package.
        assertEquals(listOf(pkg), tracked("activation"))
        // Opening the award screen with the claim intent is what credits the coins on the server.
        val paid = Robolectric.buildActivity(AwardActivity::class.java, claim).setup()
        // The user started with 0 coins, so the balance equals the reward.
        waitFor { user.coin == 150 }
        paid.pause().stop().destroy()
    }

    @Test
    fun historyTabListsInstalledTrialAppsWithStatesAndSeconds() {
        // Installs reported to the server for this user, without any download on the device.
        for (pkg in listOf("com.standin.weather", "com.standin.ledger")) {
            // Each report holds the package and this user's token, the pair the coral test sees
            // the app send.
            server.state().report("install", JsonObject().apply { addProperty("pkg", pkg); addProperty("userToken", user.token) })
        }
        // Only weather is on the device, so only weather should appear in the history.
        installed("com.standin.weather")
        // No wall tasks at all: wall() waits for the empty image instead of rows.
        wall(coral = 0, syd = 0, order = "CPD_SYD", shown = 0)
        // The tab strip is shown even though the wall is empty.
        assertEquals(View.VISIBLE, screen!!.get().findViewById<View>(R.id.xtTaskCpd).visibility)
        assertEquals(1, screen!!.get().findViewById<MyViewPager>(R.id.vpTaskCpd).currentItem) // nothing on the wall: the history tab opens
        val history = screen!!.get().supportFragmentManager.fragments.filterIsInstance<TaskCpdHistoryFragment>().single()
        // Of the two reported installs only the installed weather app is listed.
        waitFor { rows(history).size == 1 }
        // Title, reward, instruction and button text of the single history row.
        assertEquals(listOf("天气助手", "+100金币", "打开应用体验30秒，返回领取", "去试玩"),
            listOf(R.id.item_tv_title, R.id.item_tv_coin, R.id.item_tv_text, R.id.item_btn_submit).map { text(rows(history)[0].findViewById(it)) })

        // The history button launches the app, as the wall's does.
        button(history, 0).performClick()
        assertEquals("com.standin.weather", shadowOf(app).nextStartedActivity.`package`)
        // 90 s to 40 s ago: 50 s of play.
        played("com.standin.weather", 90, 40)
        screen!!.pause().resume()
        assertEquals("立即领取", text(button(history, 0)))
        button(history, 0).performClick()
        val award = shadowOf(app).nextStartedActivity
        // History claims go under CPD_USEAPP with the task's aid as an extra.
        assertEquals(listOf("CPD_USEAPP", "100", "a1"),
            listOf(award.getStringExtra("main_carrier_type"), award.getIntExtra("main_cur_coin", 0).toString(), award.getStringExtra("main_aid")))
        // After the claim, a second tap only shows the finished-task toast.
        button(history, 0).performClick()
        assertEquals("当前任务已完成，试试其他任务吧！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingAsksForConfirmation() {
        // An empty wall is enough: leaving doesn't depend on tasks.
        wall(coral = 0, syd = 0, order = "CPD_SYD", shown = 0)
        val activity = screen!!.get()
        // The system back goes through the same confirmation as the title bar's back icon below.
        activity.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog() as CustomDialogAsApple
        assertTrue(dialog.isShowing)
        // The left button cancels: dialog closed and activity still open.
        dialog.findViewById<View>(R.id.dialog_btn_left).performClick()
        assertFalse(activity.isFinishing || dialog.isShowing)
        // The title bar's back icon raises a new confirmation dialog.
        activity.findViewById<View>(R.id.iv_left_icon).performClick()
        dialog = ShadowDialog.getLatestDialog() as CustomDialogAsApple
        // The right button confirms and finishes the activity.
        dialog.findViewById<View>(R.id.dialog_btn_right).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Writes the coral count, the syd count and the order into the server's "cpd" config, and puts
     * the snapshot syd list back so each wall starts from the class-start materials.
     */
    private fun config(coral: Int, syd: Int, order: String) = server.config().getAsJsonObject("cpd").run {
        addProperty("cpd", coral); addProperty("CPD_SYD", syd); addProperty("cpdOrder", order); add("syd", sydMaterials)
    }

    /** The task wall with the given counts and order, loaded. */
    private fun wall(coral: Int, syd: Int, order: String, shown: Int): TaskCpdFragment {
        // Config first: the activity's load reads the server as soon as it is built.
        config(coral, syd, order)
        screen = Robolectric.buildActivity(TaskCpdActivity::class.java).setup()
        // The wall is the single TaskCpdFragment among the activity's fragments.
        val frag = screen!!.get().supportFragmentManager.fragments.filterIsInstance<TaskCpdFragment>().single()
        // shown == 0 waits for the empty image, since no rows ever appear; any other count waits
        // for exactly that many rows.
        waitFor { if (shown == 0) frag.requireView().findViewById<View>(R.id.iv_empty).visibility == View.VISIBLE else rows(frag).size == shown }
        return frag
    }

    /** Pulls the list down past the header, which starts a refresh; returns the header. */
    private fun pull(frag: Fragment): TextView {
        // The refresh layout around the task list.
        val srl = frag.requireView().findViewById<ViewGroup>(R.id.srl_task)
        // Down at y 0, move to 2000 and up there: a drag far longer than the header, so releasing
        // starts a refresh.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 2000f, MotionEvent.ACTION_UP to 2000f)) {
            // Events go to onTouchEvent directly; each MotionEvent is made at time 0.
            srl.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
        }
        // The header is the single ClassicsHeader among the layout's children.
        val header = (0 until srl.childCount).map { srl.getChildAt(it) }.filterIsInstance<ClassicsHeader>().single()
        // Right after release the header shows its refreshing text.
        assertEquals("正在刷新...", text(header))
        return header
    }

    /** An app on the device with a launcher activity. */
    private fun installed(pkg: String) {
        // The launcher activity is named after the package, e.g. com.standin.weather.Main.
        val main = ComponentName(pkg, "$pkg.Main")
        // Registers the package with its ApplicationInfo on the shadow package manager.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        // A MAIN/LAUNCHER filter on that activity, so the package has a launch entry to start.
        shadowOf(app.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * Starts the download with [click], waits for the progress dialog and the installer, then
     * installs the package, which AppInstallService announces; returns the package.
     */
    private fun installPackageAfterDownload(click: () -> Unit): String {
        // The click starts the download; the checks below follow it step by step.
        click()
        // The progress dialog shows as soon as the download starts.
        assertTrue(ShadowDialog.getLatestDialog() is DownloadProgressDialog)
        // Drains every started service and requires AppInstallService among them.
        assertTrue(AppInstallService::class.java.name in generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className })
        // Waits for the installer intent without taking it off the queue.
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val installer = shadowOf(app).nextStartedActivity
        // The installer gets the APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The package name is taken from the APK file name in the intent's URI, e.g. a last path
        // segment com.standin.notes.apk gives com.standin.notes.
        val pkg = installer.data!!.lastPathSegment!!.removeSuffix(".apk")
        // By the time the installer opens, the progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The service is created before the broadcast, so it exists when the package-added intent
        // is sent.
        val service = Robolectric.buildService(AppInstallService::class.java).create()
        // The package goes on the device before the broadcast announces it.
        installed(pkg)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        // Runs the main looper, so the broadcast is handled before the service is destroyed.
        ShadowLooper.idleMainLooper()
        service.destroy()
        return pkg
    }

    /**
     * The app was opened 100 s ago and was in the foreground from [from] to [to] seconds ago (the
     * opening time is set back, as the test cannot wait for the trial).
     */
    private fun played(pkg: String, from: Int, to: Int) {
        // The opening time and the usage events are set from one reading of the clock.
        val now = System.currentTimeMillis()
        // The opening time stored under the package is set back 100 s, so every interval from 0 to
        // 100 s ago falls after the app was opened.
        app.getSharedPreferences("app_try_play", 0).edit().putLong(pkg, now - 100_000).commit()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // e.g. played(pkg, 90, 50) adds foreground at now - 90 s and background at now - 50 s: 40
        // s in the foreground.
        usage.addEvent(pkg, now - from * 1000L, UsageEvents.Event.MOVE_TO_FOREGROUND)
        usage.addEvent(pkg, now - to * 1000L, UsageEvents.Event.MOVE_TO_BACKGROUND)
    }

    /**
     * Skips the reports counted in setUp; with no event it lists event names, and with an event it
     * lists the package of each matching report.
     */
    private fun tracked(event: String? = null) = server.state().reports("cpdTrack").drop(trackedBefore)
        .filter { event == null || it["e"].asString == event }.map { if (event == null) it["e"].asString else it["pkg"].asString }

    private fun rows(frag: Fragment): List<View> {
        val list = frag.requireView().findViewById<RecyclerView>(R.id.recy_task)
        // Measures and lays the list out at 720 × 2560 px so it has child views; rows() returns
        // only the children laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2560)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Per row, the texts of title, coin and button, in that order.
     */
    private fun cells(frag: Fragment) =
        rows(frag).map { row -> listOf(R.id.item_tv_title, R.id.item_tv_coin, R.id.item_btn_submit).map { text(row.findViewById(it)) } }

    /**
     * The submit button of the i-th laid-out row; rows() lays the list out again on each call.
     */
    private fun button(frag: Fragment, i: Int) = rows(frag)[i].findViewById<TextView>(R.id.item_btn_submit)

    private fun text(v: TextView) = v.text.toString()

}
