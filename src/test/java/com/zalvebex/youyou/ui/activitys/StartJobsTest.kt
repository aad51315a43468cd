/*
 * Drives the app's start-up screens under Robolectric, with a shared Backend class rule: splash to
 * guide to main on a fresh install, tab switching with the volume and back keys on the main
 * screen, and the loading dialog shown while feedback is sent. Each test builds real activities,
 * clicks their views, and runs the main looper so that posted work happens before any check.
 * Launches are read back from the shadow application's queue of started intents, one entry per
 * call, so the reads must follow the order in which activities were started.
 */
package com.zalvebex.youyou.ui.activitys

import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.zalvebex.youyou.Backend
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ui.fragment.FriendsFragment
import com.zalvebex.youyou.ui.fragment.HorizonChannelFragment
import com.zalvebex.youyou.ui.fragment.MoneyFragment
import com.zalvebex.youyou.ui.fragment.MyFragment
import com.zalvebex.youyou.ui.fragment.TurnTableFragment
import com.zalvebex.youyou.ui.widgets.LoadingDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The start jobs through the app's own screens: first launch, the main screen's tabs and back key, a loading dialog. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    companion object {
        @ClassRule @JvmField val backend = Backend()
    }

    private val server get() = backend.server

    /**
     * Re-read on each access, since the property has a getter and no stored value.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Pops the next started intent and returns its target class name, or null when none is queued;
     * each call uses up one entry.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun freshInstallGoesThroughGuideThenStraightToMain() {
        Robolectric.buildActivity(SplashYlhActivity::class.java).setup()
        // Runs 4 seconds of virtual time so that work the splash posted within that span takes
        // place; a fresh install must lead to the guide.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(GuideActivity::class.java.name, nextStarted())

        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // The start button must both launch MainActivity and finish the guide.
        guide.findViewById<View>(R.id.btn_guide_start).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted())
        assertTrue(guide.isFinishing)

        // A second splash in the same test goes straight to MainActivity, so passing through the
        // guide must leave something the splash reads on its next start.
        Robolectric.buildActivity(SplashYlhActivity::class.java).setup()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, nextStarted())
    }

    @Test
    fun mainTabsSwitchFragmentsVolumeKeysAndBackTwiceExits() {
        // Kept open so the final check can show that the double back press finishes other
        // activities, not only MainActivity.
        val other = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tab_rl_two).visibility)
        assertTrue(shown(main) is MoneyFragment)
        // Each entry holds the tab to click, the fragment type expected after the click, and the
        // icon that should be selected; the third tab has 0, which matches no icon id, so all four
        // icons must then be unselected. The list ends on tab one, leaving the default tab shown.
        val tabs = listOf(
            Triple(R.id.tab_rl_two, HorizonChannelFragment::class.java, R.id.tab_iv_two),
            Triple(R.id.tab_rl_three, TurnTableFragment::class.java, 0),
            Triple(R.id.tab_rl_four, FriendsFragment::class.java, R.id.tab_iv_four),
            Triple(R.id.tab_rl_five, MyFragment::class.java, R.id.tab_iv_five),
            Triple(R.id.tab_rl_one, MoneyFragment::class.java, R.id.tab_iv_one))
        for ((tab, type, icon) in tabs) {
            main.findViewById<View>(tab).performClick()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertTrue(type.isInstance(shown(main)))
            for (id in listOf(R.id.tab_iv_one, R.id.tab_iv_two, R.id.tab_iv_four, R.id.tab_iv_five)) {
                // Only the clicked tab's icon is selected.
                assertEquals(id == icon, main.findViewById<View>(id).isSelected)
            }
        }

        val audio = main.getSystemService(AudioManager::class.java)
        // From volume 5, one volume-up key handled by the activity must raise the music stream by
        // exactly one step, to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Idling lets the toast post before it is read; the first press only warns and leaves the
        // activity open.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再次点击退出"))
        assertFalse(main.isFinishing)
        // A second press at the same virtual instant finishes both activities.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
        assertTrue(other.isFinishing)
    }

    /**
     * single() fails if no fragment or several fragments in the content container are visible, so
     * switching tabs must hide the others.
     */
    private fun shown(main: MainActivity): Fragment =
        main.supportFragmentManager.fragments.single { it.id == R.id.content_layout && !it.isHidden }

    @Test
    fun loadingDialogShowsBlocksBackAndHides() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("播放卡顿")
        feedback.findViewById<View>(R.id.btn_feedback_submit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        // Both the down and the up of back reach the dialog, and it must stay shown.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)

        // The reply comes from outside the main looper, so this loop waits up to 20 real seconds
        // and idles the looper every 50 ms; it stops once the activity finishes, after which the
        // dialog must be gone.
        val end = System.currentTimeMillis() + 20000
        while (!feedback.isFinishing && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(feedback.isFinishing)
        assertFalse(dialog.isShowing)
    }
}
