/*
 * Exercises the caller-show features under Robolectric against a Backend class rule whose server
 * serves both the API and the video files. It covers the tab screen hosted in WrapperActivity with
 * wrapper_type 3 and the set-as-ringtone flow of KylVideoActivity: that flow downloads a video,
 * plays a reward ad, then opens either PermissionActivity or DetailApplyActivity. It also covers
 * the permission checklist, PhoneListenService's reaction to call notifications, and the
 * VideoDbHelper content provider. Tests share state through the application's permissions and
 * settings, the content resolver and static AppConfig quotas. They wait with waitFor or explicit
 * polling wherever work finishes on another thread.
 */
package com.zalvebex.youyou.call

import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.waitFor
import android.Manifest
import android.app.Application
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.call.detail.DetailApplyActivity
import com.zalvebex.youyou.call.permission.PermissionActivity
import com.zalvebex.youyou.call.provider.VideoDbHelper
import com.zalvebex.youyou.call.service.PhoneListenService
import com.zalvebex.youyou.call.widget.FloatingView
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.ui.activitys.KylVideoActivity
import com.zalvebex.youyou.ui.activitys.WrapperActivity
import com.zalvebex.youyou.ui.fragment.KuYinYueFragment
import com.zalvebex.youyou.ui.fragment.KuYinYuePageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** The caller-show jobs: tabs and video grid, set as ringtone, the permission checklist, the incoming call, CallProvider. */
@RunWith(RobolectricTestRunner::class)
class CallShowJobsTest {

    companion object {
        @ClassRule @JvmField val backend = Backend()
    }

    private val server get() = backend.server

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Video files come from the same server under /app-api/ instead of /yy-api/. For example,
     * ".../yy-api/" becomes ".../app-api/", and a preview URL is files + "video/h8.mp4".
     */
    private val files get() = server.baseUrl().replace("/yy-api/", "/app-api/")
    /**
     * Order matters: the set-as-ringtone test compares the requested names as a list against this
     * array.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Three entries, which is why the permission results below are built as IntArray(3).
     */
    private val phone = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS)


    /**
     * Writes the secure setting that lists enabled notification listeners. On gives a single
     * "package/service class" entry naming PhoneListenService; off gives an empty string.
     */
    private fun listenerEnabled(on: Boolean) = Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
        if (on) "${app.packageName}/${PhoneListenService::class.java.name}" else "")

    @Test
    fun tabsLoadAndEachPageShowsSixVideosWithLoadMoreAndOpensThePreview() {
        val host = Robolectric.buildActivity(WrapperActivity::class.java,
            Intent(app, WrapperActivity::class.java).putExtra("wrapper_type", 3)).setup()
        val wrapper = host.get()
        // single() checks that wrapper_type 3 produced exactly one tab fragment.
        val tabs = wrapper.supportFragmentManager.fragments.filterIsInstance<KuYinYueFragment>().single()
        waitFor { tabs.requireView().findViewById<XTabLayout>(R.id.xtFragmentKyl).visibility == View.VISIBLE }
        val strip = tabs.requireView().findViewById<XTabLayout>(R.id.xtFragmentKyl)
        // The strip's first child holds one TextView per tab; their texts must match the backend's
        // two category titles in order.
        assertEquals(listOf("热门", "搞笑"), (strip.getChildAt(0) as ViewGroup).run { (0 until childCount).map { (getChildAt(it) as TextView).text.toString() } })

        // The page currently shown is the one whose userVisibleHint is true.
        val page = tabs.childFragmentManager.fragments.filterIsInstance<KuYinYuePageFragment>().first { it.userVisibleHint }
        val grid = page.requireView().findViewById<RecyclerView>(R.id.rvPageKyl)
        // The first page holds six videos and load-more adds two, giving the 8 waited for next.
        waitFor { grid.adapter!!.itemCount == 6 }
        page.onLoadMore(page.requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl))
        waitFor { grid.adapter!!.itemCount == 8 }
        // Measuring and laying out creates the view holders; without it
        // findViewHolderForAdapterPosition would return null. Position 7 is the eighth video, h8.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        grid.findViewHolderForAdapterPosition(7)!!.itemView.performClick()
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(KylVideoActivity::class.java.name, preview.component!!.className)
        // Compares URL and id together as one pair, so a failure shows both.
        assertEquals(files + "video/h8.mp4" to "h8", preview.getStringExtra("video_url") to preview.getStringExtra("video_id"))
        host.pause().stop().destroy()
    }

    @Test
    fun aRefreshedGridScrolledBeforeItsPageComesAndARecreatedScreenKeepTheirTabs() {
        val host = Robolectric.buildActivity(WrapperActivity::class.java,
            Intent(app, WrapperActivity::class.java).putExtra("wrapper_type", 3)).setup()
        val tabs = host.get().supportFragmentManager.fragments.filterIsInstance<KuYinYueFragment>().single()
        waitFor { tabs.requireView().findViewById<XTabLayout>(R.id.xtFragmentKyl).visibility == View.VISIBLE }
        val page = tabs.childFragmentManager.fragments.filterIsInstance<KuYinYuePageFragment>().first { it.userVisibleHint }
        val grid = page.requireView().findViewById<RecyclerView>(R.id.rvPageKyl)
        waitFor { grid.adapter!!.itemCount == 6 }
        // Only 50 px tall, so the six items overflow and the 400 px scroll actually moves the
        // list.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 50)
        page.onRefresh(page.requireView().findViewById<SmartRefreshLayout>(R.id.srl_kyl))
        grid.scrollBy(0, 400) // before the refreshed page comes
        // After the refresh the grid is back to a single page of six.
        waitFor { grid.adapter!!.itemCount == 6 }

        host.recreate() // the tab pages are made again from the saved state
        // any() because the recreated activity holds new fragment instances.
        waitFor { host.get().supportFragmentManager.fragments.filterIsInstance<KuYinYueFragment>()
            .any { it.view?.findViewById<XTabLayout>(R.id.xtFragmentKyl)?.visibility == View.VISIBLE } }
        host.pause().stop().destroy()
    }

    @Test
    fun tabsLeftWithinHalfASecondOfTheirList() {
        val host = Robolectric.buildActivity(WrapperActivity::class.java,
            Intent(app, WrapperActivity::class.java).putExtra("wrapper_type", 3)).create().start().resume() // the list is asked for
        // Created without setup(), so the activity runs only through create, start and resume.
        val tabs = host.get().supportFragmentManager.fragments.filterIsInstance<KuYinYueFragment>().single()
        waitFor { tabs.requireView().findViewById<ViewPager>(R.id.vpFragmentKyl).adapter != null }
        Thread.sleep(1000) // the tab strip's show is due
        host.pause().stop().destroy()
        // Runs what was posted for the destroyed screen; the test passes if none of it throws.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun setAsRingtoneAsksStorageDownloadsPlaysTheVideoThenSetsItOrAsksPermissions() {
        // Only YLH has quota, so the reward video played during the download must be YLH's.
        AppConfig.csjCount = 0; AppConfig.ylhCount = 5; AppConfig.sdhzCount = 0; AppConfig.shCount = 0
        AppConfig.csjFullCount = 0; AppConfig.ksCount = 0; AppConfig.flCount = 0; AppConfig.flVideoEnabled = false
        val bare = Robolectric.buildActivity(KylVideoActivity::class.java).setup()
        // Without a video_url extra the screen finishes at once.
        assertTrue(bare.get().isFinishing) // no video to show
        bare.destroy()
        val intent = Intent(app, KylVideoActivity::class.java).putExtra("video_url", files + "video/h1.mp4").putExtra("video_id", "h1")
        val screen = Robolectric.buildActivity(KylVideoActivity::class.java, intent).setup()
        // Only YLH weighted, matching the quotas above.
        VideoAdManager.getInstance(screen.get()).setWeights(0, 10, 0, 0, 0, 0, 0)
        screen.get().findViewById<View>(R.id.ivSetting).performClick()
        val ask = shadowOf(app).nextStartedActivity
        // Robolectric records the permission request as a started activity whose extra lists the
        // names asked for.
        assertEquals(storage.toList(), ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())

        shadowOf(app).grantPermissions(*storage)
        screen.get().findViewById<View>(R.id.ivSetting).performClick()
        // the download ends first: the clock stands still meanwhile, so the reward video can't end before it
        val done = KylVideoActivity::class.java.getDeclaredField("downloadDone").apply { isAccessible = true }
        // Polls the private downloadDone flag for up to 20 s real time, idling the main looper
        // each round so the download's completion can be delivered.
        val end = System.currentTimeMillis() + 20000
        while (!done.getBoolean(screen.get()) && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Phone permissions, overlay and notification access are still missing, so the flow ends
        // in the checklist.
        assertEquals(PermissionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The YLH quota went from 5 to 4.
        assertEquals(4, AppConfig.ylhCount) // the reward video was played

        // With every requirement granted, the next tap skips the checklist.
        shadowOf(app).grantPermissions(*phone)
        ShadowSettings.setCanDrawOverlays(true)
        listenerEnabled(true)
        screen.get().findViewById<View>(R.id.ivSetting).performClick() // downloaded: straight on
        val apply = shadowOf(app).nextStartedActivity
        assertEquals(DetailApplyActivity::class.java.name, apply.component!!.className)
        val path = apply.getStringExtra("video_path")!!
        // The server's file body ends with its own name, so this proves the saved file holds what
        // was served for h1.
        assertTrue(File(path).readBytes().decodeToString().endsWith("h1.mp4"))
        // Sorting by _id descending puts the newest row first; it must carry the same path handed
        // to DetailApplyActivity.
        app.contentResolver.query(VideoDbHelper.CONTENT_URI, null, null, null, "_id DESC")!!.use {
            assertTrue(it.moveToFirst()); assertEquals(path, it.getString(it.getColumnIndexOrThrow(VideoDbHelper.COLUMN_PATH)))
        }

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        val detail = Robolectric.buildActivity(DetailApplyActivity::class.java, apply).setup().get()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ringtone_apply_tv).visibility)
        // The last insert recorded by the resolver went to the media provider and is flagged as a
        // ringtone. The default ringtone URI points under that inserted row.
        val row = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals("media", row.uri.authority)
        assertEquals(true, row.contentValues.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE))
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString().startsWith(row.uri.toString()))
        screen.pause().stop().destroy()
    }

    @Test
    fun aSecondSetTapWaitsForItsOwnDownloadNotTheFirstOne() {
        val held = CountDownLatch(1)
        val asked = AtomicInteger()
        // Loopback server on a free port; a cached pool lets the held second request block without
        // stopping others.
        val source = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        source.executor = Executors.newCachedThreadPool()
        source.createContext("/v.mp4") { ex -> // the first download is served at once, the second is held
            if (asked.incrementAndGet() > 1) held.await()
            val body = "video v.mp4".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        source.start()
        try {
            shadowOf(app).grantPermissions(*storage)
            val intent = Intent(app, KylVideoActivity::class.java).putExtra("video_url", "http://127.0.0.1:${source.address.port}/v.mp4").putExtra("video_id", "v")
            val screen = Robolectric.buildActivity(KylVideoActivity::class.java, intent).setup()
            // Reads the private field afresh on each call, so it sees the value the activity holds
            // at that moment.
            fun field(name: String) = KylVideoActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(screen.get())
            screen.get().findViewById<View>(R.id.ivSetting).performClick()
            // videoPath at this point names the first download's file.
            val first = File(field("videoPath") as String)
            val end = System.currentTimeMillis() + 20000
            // Polls the file system, not the flag, because the completion message sits unrun on
            // the still main looper.
            while (!first.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
            Thread.sleep(200) // its end is told on the main looper, which stands still until the second tap
            screen.get().findViewById<View>(R.id.ivSetting).performClick()
            ShadowLooper.idleMainLooper()
            assertTrue(first.exists())
            // idleMainLooper has just delivered the first download's end. The flag staying false
            // shows it was not credited to the second tap.
            assertFalse(field("downloadDone") as Boolean) // the second file is still being written
            held.countDown()
            waitFor { field("downloadDone") as Boolean }
            // The path now names the second download, whose body arrives only after the latch
            // opens.
            assertEquals("video v.mp4", File(field("videoPath") as String).readText())
            screen.pause().stop().destroy()
        } finally {
            // Counted down again here so a failed assertion cannot leave a server thread blocked;
            // stop(0) closes without waiting.
            held.countDown()
            source.stop(0)
        }
    }

    @Test
    fun permissionChecklistShowsEachRowAndAsksForThem() {
        ShadowSettings.setCanDrawOverlays(false)
        listenerEnabled(false)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // A row counts as granted when its icon was loaded from R.mipmap.get_permission; rows are
        // storage, phone, overlay and notification access.
        fun rows() = listOf(R.id.sdcard_iv, R.id.phone_iv, R.id.float_iv, R.id.notification_iv)
            .map { shadowOf(screen.findViewById<ImageView>(it).drawable).createdFromResId == R.mipmap.get_permission }
        assertEquals(listOf(false, false, false, false), rows())
        // The last child of the content view's root is tapped to ask for everything.
        screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { it as ViewGroup }.run { getChildAt(childCount - 1) }.performClick()
        // Compared as sets because the request's order is not under test.
        assertEquals((phone + storage).toSet(), shadowOf(screen).lastRequestedPermission.requestedPermissions.toSet())

        shadowOf(app).grantPermissions(*phone, *storage)
        ShadowSettings.setCanDrawOverlays(true)
        // An IntArray of zeros means every result is PERMISSION_GRANTED. Notification access is
        // still off, so the fourth row stays false and the screen stays open.
        screen.onRequestPermissionsResult(0, phone, IntArray(3))
        assertEquals(listOf(true, true, true, false), rows())
        assertFalse(screen.isFinishing)
        listenerEnabled(true)
        // The same callback after enabling the listener finds all four rows granted.
        screen.onRequestPermissionsResult(0, phone, IntArray(3))
        assertTrue(screen.isFinishing) // all granted: the checklist closes
    }

    @Test
    fun permissionsRefusedWithARationaleAreAskedForOnceAndTheSettingsScreensWait() {
        ShadowSettings.setCanDrawOverlays(false)
        listenerEnabled(false)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // With a rationale available, the denied phone permissions may be asked for again.
        phone.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        screen.onRequestPermissionsResult(0, phone, IntArray(3) { PackageManager.PERMISSION_DENIED })
        // Drains every started activity until none is left. Exactly one permission request and no
        // settings screen must appear.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(listOf(PackageManager.ACTION_REQUEST_PERMISSIONS), started.map { it.action })
    }

    @Test
    fun postedCallNotificationShowsTheCallShowVideoAndRemovedOneHidesIt() {
        val path = File(app.filesDir, "show.mp4").path
        // A row with number "unknown" supplies the video for this call.
        app.contentResolver.insert(VideoDbHelper.CONTENT_URI, ContentValues().apply { put(VideoDbHelper.COLUMN_NUMBER, "unknown"); put(VideoDbHelper.COLUMN_PATH, path) })
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING)
        // The phone is ringing and locked, the conditions under which the service shows the
        // floating video and posts its own notice.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val controller = Robolectric.buildService(PhoneListenService::class.java).create()
        val call = Notification.Builder(app, "c").setCategory(Notification.CATEGORY_CALL).build()
        // A call-category notification from another package, built the way the system would hand
        // it to a listener.
        val sbn = StatusBarNotification("com.android.dialer", "com.android.dialer", 1, null, 0, 0, 0, call, Process.myUserHandle(), 0)
        controller.get().onNotificationPosted(sbn)

        // The floating views currently attached to the window manager.
        fun shown() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.filterIsInstance<FloatingView>()
        assertEquals(path, shadowOf(shown().single().findViewById<VideoView>(R.id.call_video)).videoPath)
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf(Notification.CATEGORY_CALL), notes.map { it.category }) // locked: the notifier tells of the call
        controller.get().onNotificationRemoved(sbn)
        // Removing the same notification takes the floating view down.
        assertTrue(shown().isEmpty())
        controller.destroy()
    }

    @Test
    fun theAppsOwnCallNoticeIsNotTakenForAnotherRing() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val controller = Robolectric.buildService(PhoneListenService::class.java).create()
        val call = Notification.Builder(app, "c").setCategory(Notification.CATEGORY_CALL).build()
        controller.get().onNotificationPosted(StatusBarNotification("com.android.dialer", "com.android.dialer", 1, null, 0, 0, 0, call, Process.myUserHandle(), 0))
        val manager = app.getSystemService(NotificationManager::class.java)
        // The service's own notice, posted while handling the dialer's ring.
        val notice = shadowOf(manager).allNotifications.single()
        manager.cancelAll()
        // the listener hears the app's own notice too
        controller.get().onNotificationPosted(StatusBarNotification(app.packageName, app.packageName, 1001, null, 0, 0, 0, notice, Process.myUserHandle(), 0))
        assertEquals(0, shadowOf(manager).allNotifications.size)
        controller.destroy()
    }

    @Test
    fun callProviderInsertsQueriesAndDeletesRows() {
        val resolver = app.contentResolver
        val row = resolver.insert(VideoDbHelper.CONTENT_URI, ContentValues().apply { put(VideoDbHelper.COLUMN_NUMBER, "10086"); put(VideoDbHelper.COLUMN_PATH, "/v/a.mp4") })!!
        resolver.insert(VideoDbHelper.CONTENT_URI, ContentValues().apply { put(VideoDbHelper.COLUMN_NUMBER, "unknown"); put(VideoDbHelper.COLUMN_PATH, "/v/b.mp4") })
        // Id 1 shows the table starts empty in this test.
        assertEquals(ContentUris.withAppendedId(VideoDbHelper.CONTENT_URI, 1), row)
        resolver.query(VideoDbHelper.CONTENT_URI, arrayOf(VideoDbHelper.COLUMN_PATH), "number=?", arrayOf("10086"), null)!!.use {
            assertEquals(1, it.count); it.moveToFirst(); assertEquals("/v/a.mp4", it.getString(0))
        }
        // Deletes only the matching row and returns the count 1; the "unknown" row remains.
        assertEquals(1, resolver.delete(VideoDbHelper.CONTENT_URI, "number=?", arrayOf("10086")))
        resolver.query(VideoDbHelper.CONTENT_URI, null, null, null, null)!!.use { assertEquals(1, it.count) }
    }
}
