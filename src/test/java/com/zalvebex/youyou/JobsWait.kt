package com.zalvebex.youyou

import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Waits up to 20 s for cond, letting the backend answer and the main looper run 50 ms at a time. */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!cond() && System.currentTimeMillis() < end) {
        Thread.sleep(50)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    }
    assertTrue(cond())
}
