/*
 * Checks the two ways feed and express ads are prepared before a screen shows them.
 * PreLoadExpressManager.INSTANCE fills its own container, choosing among three flow-ad weights;
 * AdPreloader's shared instance builds a layout for an ad code. Each test loads, pumps the main
 * looper until the holder has a child view, then moves that view into a screen's FrameLayout as
 * AwardActivity or WaterActivity would. Afterwards it destroys or releases the holder, because
 * both holders persist across tests.
 */
package com.zalvebex.youyou.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsLoadManager;
import com.zalvebex.youyou.manager.AdCodeIds;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feed and express ads filling the containers the screens give them, through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ExpressAdTest {

    @Test
    public void feedAdFillsTheAwardScreensSlot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout flAwardAd = new FrameLayout(activity);
        // the server's flow-ad weights, as MainFragment passes them on
        PreLoadExpressManager.INSTANCE.setWeights(50, 30, 20);

        FrameLayout shared = PreLoadExpressManager.INSTANCE.getContainer(); // an earlier test's screen may hold it
        // A view can have only one parent, so addView below would throw IllegalStateException if
        // the shared container were still attached.
        if (shared != null && shared.getParent() != null) ((ViewGroup) shared.getParent()).removeView(shared);
        PreLoadExpressManager.INSTANCE.loadAd();
        waitUntil(() -> PreLoadExpressManager.INSTANCE.getContainer().getChildCount() > 0);
        // AwardActivity.addAdView
        flAwardAd.removeAllViews();
        flAwardAd.addView(PreLoadExpressManager.INSTANCE.getContainer());

        // The container itself is moved into the slot, not copied.
        assertSame(flAwardAd, PreLoadExpressManager.INSTANCE.getContainer().getParent());
        assertEquals(1, PreLoadExpressManager.INSTANCE.getContainer().getChildCount());
        flAwardAd.removeAllViews();
        PreLoadExpressManager.INSTANCE.destroy();
    }

    @Test
    public void preloadedExpressAdFillsTheWaterScreensSlot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout flWaterAd = new FrameLayout(activity);

        // Remembered so the wait below does not accept a layout left from before this preload.
        FrameLayout earlier = AdPreloader.getInstance().getLayout(); // another screen's, if any
        AdPreloader.getInstance().preload(AdCodeIds.WATER);
        waitUntil(() -> AdPreloader.getInstance().getLayout() != null && AdPreloader.getInstance().getLayout() != earlier
                && AdPreloader.getInstance().getLayout().getChildCount() > 0);
        FrameLayout layout = AdPreloader.getInstance().getLayout();
        assertNotNull(layout);
        // WaterActivity.onResume
        flWaterAd.removeAllViews();
        flWaterAd.addView(layout);

        assertTrue(layout.getChildCount() > 0);
        assertSame(flWaterAd, layout.getParent());
        flWaterAd.removeAllViews();
        AdPreloader.getInstance().release();
    }

    @Test
    public void ksFeedLoadWithNoAdLeavesTheSlotEmpty() throws Exception {
        // The first two weights are zero, so the third, KS, is the only one that can be picked.
        PreLoadExpressManager.INSTANCE.setWeights(0, 0, 20); // only KS
        KsLoadManager.unfilled = true;
        try {
            PreLoadExpressManager.INSTANCE.loadAd();
            // Runs every task already posted to the main looper once, without advancing the clock.
            shadowOf(Looper.getMainLooper()).idle();

            // An unfilled load adds nothing to the container.
            assertEquals(0, PreLoadExpressManager.INSTANCE.getContainer().getChildCount());
        } finally {
            // Reset even if the assertion fails, so later tests get filled KS loads.
            KsLoadManager.unfilled = false;
        }
    }

    @Test
    public void preloadingAgainKeepsItsOneWorkerThread() throws Exception {
        AdPreloader.getInstance().preload(AdCodeIds.WATER);
        // Counted after the first preload; a second preload must not start another worker.
        long threads = preloadThreads();
        AdPreloader.getInstance().preload(AdCodeIds.WATER);

        assertEquals(threads, preloadThreads());
        AdPreloader.getInstance().release();
    }

    /**
     * Counts live threads named TTPreLoadHandlerThread across the whole JVM.
     */
    private static long preloadThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("TTPreLoadHandlerThread")).count();
    }

    /**
     * Polls for up to 10 s real time, advancing the main looper 100 ms per round and sleeping 20
     * ms for background threads. On timeout it returns quietly and leaves the failure to the
     * following assertions.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
