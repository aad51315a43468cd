/*
 * Drives the reward-video dispatcher the way a reward screen would. Each test sets the per-network
 * daily quotas in AppConfig, calls showWeighted with a bean carrying a carrier type and a coin
 * amount, then pumps the main looper until the listener has reported and the backend's user record
 * shows the payout or a close report. setUp logs a visitor in against a local BackendServer whose
 * URL goes out through a system property, so ad reports and rewards land in that server's State.
 * tearDown puts back every static switch the tests flip, because AppConfig fields and the SDK
 * flags outlive a single test.
 */
package com.zalvebex.youyou.ad.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.galtedor.adsdk.d.AdLoader;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.config2.AppConfig;
import com.zalvebex.youyou.manager.UserManager;
import com.zalvebex.youyou.mvp.model.UserBean;
import com.zalvebex.youyou.mvp.model.VideoAdingBean;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reward-video dispatcher asked as AwardActivity asks it, through the SDK and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {

    /**
     * Started on port 0, so it binds a free port; baseUrl() then carries that port into the system
     * property.
     */
    private BackendServer server;
    /**
     * The backend's record for the logged-in visitor; its coin field is what the tests read to see
     * whether a reward was paid.
     */
    private State.User user;
    private Activity activity;
    private VideoAdManager manager;
    /**
     * Each listener callback appends its outcome word and the ad type in call order. A test can
     * then assert both which outcome arrived and that exactly one did.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        System.setProperty("youyou.api.baseUrl", server.baseUrl());
        // toBlocking().first() makes setUp wait for the login reply. Saving it in UserManager and
        // fetching the server user by the same token ties later reward reports to the user field.
        UserBean login = ZalvebexApplication.getInstance().getApiService()
                .visitorLogin(Collections.singletonMap("device", "ad-test")).toBlocking().first().getData();
        UserManager.getInstance().saveUserInfo(login);
        user = server.state().user(login.getToken());

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Given the same weights and listener in every test; tearDown clears the listener and
        // calls release, so one test's callbacks do not reach the next.
        manager = VideoAdManager.getInstance(activity);
        // the server's weights, as MainFragment passes them on
        manager.setWeights(30, 30, 5, 10, 10, 10, 5);
        manager.setListener(new VideoAdManager.VideoAdListener() {
            @Override
            public void videoAdingListenerSuccess(String adType) {
                heard.add("success " + adType);
            }

            @Override
            public void videoAdingListenerFail(String adType) {
                heard.add("fail " + adType);
            }

            @Override
            public void videoAdingListenerError(String adType) {
                heard.add("error " + adType);
            }
        });
    }

    @After
    public void tearDown() {
        manager.setListener(null);
        manager.release();
        // Static flags survive between tests in the same JVM. Without these resets, a closed-early
        // or unfilled setting would leak into later tests.
        AppConfig.flVideoEnabled = false;
        RewardVideoAD.closedBeforeReward = false;
        KsRewardVideoAd.closedBeforeReward = false;
        KsLoadManager.unfilled = false;
        server.stop();
        System.clearProperty("youyou.api.baseUrl");
    }

    @Test
    public void weightedPickAmongNetworksWithQuotaPaysTheRewardThenQuotaIsEmpty() throws Exception {
        // Argument order is csj, ylh, sdhz, sh, csjFull, ks, fl. The weights add up to 100, but
        // with every other quota at zero, YLH's 30 is the only weight that can win.
        setQuotas(0, 1, 0, 0, 0, 0, 0); // only YLH has views left today
        assertFalse(manager.isQuotaEmpty());

        manager.showWeighted(activity, bean("CHALLENGE_VEDIO", 50));
        // Waits on both conditions because the listener call and the reward report reaching the
        // server are separate events.
        waitUntil(() -> !heard.isEmpty() && user.coin == 50);

        assertEquals(Collections.singletonList("success YLH_VEDIO_AD"), heard);
        assertEquals(50, user.coin);
        // A successful play took the YLH quota from 1 to 0.
        assertEquals(0, AppConfig.ylhCount);
        // every quota spent: the screens hear it here and ask no more
        assertTrue(manager.isQuotaEmpty());
    }

    @Test
    public void watchedSdhzVideoIsASuccessThatSpendsItsQuota() throws Exception {
        // Only SDHZ has a view left, so its small weight of 5 is still the one picked.
        setQuotas(0, 0, 1, 0, 0, 0, 0);

        manager.showWeighted(activity, bean("CHALLENGE_VEDIO", 40));
        waitUntil(() -> !heard.isEmpty() && user.coin == 40);

        assertEquals(Collections.singletonList("success SDHZ_VEDIO_AD"), heard);
        assertEquals(40, user.coin);
        assertEquals(0, AppConfig.sdhzCount);
    }

    @Test
    public void forcedCarrierPlaysFlThroughTheGaltedorLoader() throws Exception {
        // CSJ and YLH have quota and higher weights than FL. HOMEWATER with flVideoEnabled still
        // routes to FL, and csjCount staying at 5 shows CSJ was never played.
        setQuotas(5, 5, 0, 0, 0, 0, 1);
        AppConfig.flVideoEnabled = true;

        manager.showWeighted(activity, bean("HOMEWATER", 20));
        waitUntil(() -> !heard.isEmpty() && user.coin == 20);

        assertEquals(Collections.singletonList("success Fl_VEDIO_AD"), heard);
        assertEquals(20, user.coin);
        assertEquals(0, AppConfig.flCount);
        assertEquals(5, AppConfig.csjCount);
        // the loader found the Toutiao SDK first and started it with the FL app id
        assertEquals("YOUR_MH_APP_ID", field(field(TTAdSdk.getAdManager(), "config"), "appId"));
    }

    @Test
    public void ylhVideoClosedBeforeItsRewardPaysNothing() throws Exception {
        setQuotas(0, 1, 0, 0, 0, 0, 0);
        RewardVideoAD.closedBeforeReward = true;

        manager.showWeighted(activity, bean("CHALLENGE_VEDIO", 50));
        // The wait ends on the listener call plus a YLH close report, which closeReported
        // recognises by code "3".
        waitUntil(() -> !heard.isEmpty() && closeReported("YLH"));
        Thread.sleep(1000); // a reward report would go out beside the close report

        // The user started at zero coins, so any paid reward would show here.
        assertEquals(0, user.coin);
    }

    @Test
    public void ksVideoClosedBeforeItsRewardPaysNothing() throws Exception {
        setQuotas(0, 0, 0, 0, 0, 1, 0);
        // The KS counterpart of the YLH case: the flag makes the video close before its reward.
        KsRewardVideoAd.closedBeforeReward = true;

        manager.showWeighted(activity, bean("CHALLENGE_VEDIO", 30));
        waitUntil(() -> !heard.isEmpty() && closeReported("KS"));
        Thread.sleep(1000);

        assertEquals(0, user.coin);
    }

    @Test
    public void ksLoadWithNoAdIsAFailureTheScreenCanRetry() throws Exception {
        setQuotas(0, 0, 0, 0, 0, 1, 0);
        // The KS load returns no ad.
        KsLoadManager.unfilled = true;

        manager.showWeighted(activity, bean("CHALLENGE_VEDIO", 30));
        waitUntil(() -> !heard.isEmpty());

        assertEquals(Collections.singletonList("fail KS_VEDIO_AD"), heard);
        // The quota stays at 1 after a failure, so a retry by the screen can still pick KS.
        assertEquals(1, AppConfig.ksCount);
    }

    @Test
    public void galtedorLoaderPassesOnNoRewardThatFailedVerification() throws Exception {
        // the loader's Toutiao slot carries a media extra that the app's server does not accept
        List<String> events = new ArrayList<>();
        // One-element holder so the anonymous listener can refer to the loader that is still being
        // constructed.
        AdLoader[] loader = new AdLoader[1];
        loader[0] = new AdLoader(activity, "YOUR_MH_APP_ID", "YOUR_MH_VIDEO_AD_ID", 1, new AdLoader.AdEventListener() {
            public void onADShow() {
                events.add("show");
            }
            public void onVideoCached() {
                // show is called only from the cached callback, so playback cannot start before
                // load has finished caching.
                loader[0].show(activity);
            }
            public void onError(int code) {
                events.add("error " + code);
            }
            public void onADClick() {
                events.add("click");
            }
            public void onADClose() {
                events.add("close");
            }
            public void onReward() {
                events.add("reward");
            }
            public void onVideoComplete() {
                events.add("complete");
            }
        });
        loader[0].load();
        waitUntil(() -> events.contains("close"));

        // There is no "reward" between complete and close: the loader reports no reward when
        // verification fails.
        assertEquals(List.of("show", "complete", "close"), events);
    }

    /**
     * Scans every adCall report the server has stored for one with the given source and code "3".
     */
    private boolean closeReported(String source) {
        return server.state().reports("adCall").stream()
                .anyMatch(r -> r.get("source").getAsString().equals(source) && r.get("code").getAsString().equals("3"));
    }

    /** The day's views left per network, as MainFragment copies them into AppConfig. */
    private static void setQuotas(int csj, int ylh, int sdhz, int sh, int csjFull, int ks, int fl) {
        AppConfig.csjCount = csj;
        AppConfig.ylhCount = ylh;
        AppConfig.sdhzCount = sdhz;
        AppConfig.shCount = sh;
        AppConfig.csjFullCount = csjFull;
        AppConfig.ksCount = ks;
        AppConfig.flCount = fl;
    }

    /**
     * Builds the request a screen would send. extraId is set to an empty string, not left unset.
     */
    private static VideoAdingBean bean(String carrierType, int coin) {
        VideoAdingBean bean = new VideoAdingBean();
        bean.setCarrierType(carrierType);
        bean.setCurCoin(coin);
        bean.setExtraId("");
        return bean;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * would throw NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Polls for up to 10 s of real time. Each round advances the main looper by 100 ms of virtual
     * time and sleeps 20 ms so background threads can run. On timeout it returns quietly and
     * leaves the failure to the assertions that follow.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
