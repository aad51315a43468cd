/*
 * Robolectric tests of the Application's start-up. They check that it registers itself as the
 * instance, that it hands the GDT SDK its app id, and that it starts InitAppService only in the
 * main process. They also check that the service sets up Umeng with the manifest's channel and
 * key. Private fields of the SDK classes are read by reflection through field().
 */
package com.zalvebex.youyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.qq.e.comm.managers.GDTADManager;
import com.umeng.commonsdk.UMConfigure;
import com.zalvebex.youyou.manager.AdIdManager;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application as the manifest names it: its start-up through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ZalvebexApplicationTest {

    @Test
    public void startsFromManifestWithModulesAndInitServiceInMainProcess() throws Exception {
        ZalvebexApplication app = (ZalvebexApplication) RuntimeEnvironment.getApplication();

        assertSame(app, ZalvebexApplication.getInstance());
        // The GDT SDK got the app's own id.
        assertEquals(AdIdManager.GDT_APP_ID, field(GDTADManager.getInstance(), "appId"));
        // Robolectric records started services rather than running them, so the test takes the
        // Intent that onCreate issued.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(InitAppService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void otherProcessDoesNotStartInitService() {
        ZalvebexApplication app = (ZalvebexApplication) RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", Process.myPid(), null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A process list in which the current pid carries the ":remote" suffix makes the app see
        // itself as a non-main process. Earlier recorded starts are cleared so that only this
        // second onCreate counts.
        shadowOf(am).setProcesses(Collections.singletonList(remote));
        shadowOf(app).clearStartedServices();

        app.onCreate();

        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void initServiceSetsUpUmengWithManifestKeyAndChannel() throws Exception {
        ZalvebexApplication app = (ZalvebexApplication) RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();

        // The recorded Intent is fed to a real service instance, since nothing ran it before.
        Robolectric.buildService(InitAppService.class, started).create().startCommand(0, 1);

        // IntentService works on its own thread.
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s until the channel field is set.
        while (field(UMConfigure.class, "channel") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("youyou", field(UMConfigure.class, "channel"));
        assertEquals("", field(UMConfigure.class, "appKey"));
    }

    /**
     * A Class target means a static field; anything else means an instance field. Either way,
     * getDeclaredField finds only fields declared by that exact class, not inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }
}
