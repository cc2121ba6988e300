/*
 * Tests WebViewHandler's static pool of WebViewEx instances. scheduleCreate posts creation to the
 * main looper, preloadUrl loads pages into the pooled view, releaseAll empties the pool, and
 * shutdown blocks later creation. The pool and the "destroyed" flag are static, so they are read
 * and reset by reflection. Device memory is set through the ActivityManager shadow so that
 * hasEnoughMemory can pass or fail.
 */
package com.obbedex.services.view.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewHandlerTest {
    /**
     * getStaticField hands back the handler's own list object, so changes the handler makes are
     * visible here without reading it again.
     */
    private final List<WebViewEx> pool = ReflectionHelpers.getStaticField(WebViewHandler.class, "webViewPool");
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 3000 of 4000 available and no low-memory flag is the state in which creation is allowed.
        setMemory(4000, 3000, false);
    }

    @After
    public void tearDown() {
        WebViewHandler.releaseAll();
        // Resetting "destroyed" lets later tests create views after a test has called shutdown.
        ReflectionHelpers.setStaticField(WebViewHandler.class, "destroyed", false);
    }

    private void setMemory(long total, long available, boolean low) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        memory.lowMemory = low;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    private static void idle(int seconds) {
        // Moves the main looper clock forward, running every task posted for that window,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void scheduleCreatePoolsOneWebViewAndPreloadLoadsOncePer100Seconds() {
        WebViewHandler.scheduleCreate(activity, 0);
        idle(0);
        // A second request after the first view exists still leaves one view in the pool.
        WebViewHandler.scheduleCreate(activity, 0);
        idle(0);
        assertEquals(1, pool.size());
        WebViewHandler.preloadUrl(activity, "https://example.com/a");
        idle(1);
        WebViewHandler.preloadUrl(activity, "https://example.com/b");
        idle(99);
        // Trace: "a" loads at 0 s; "b" is requested 1 s later and the clock only reaches 100 s
        // after "a", so "b" never loads and "a" stays last.
        assertEquals("https://example.com/a", shadowOf(pool.get(0)).getLastLoadedUrl());
    }

    @Test
    public void releaseAllAndShutdownEmptyThePoolAndStopCreation() {
        WebViewHandler.scheduleCreate(activity, 0);
        idle(2);
        WebViewHandler.releaseAll();
        assertTrue(pool.isEmpty());
        WebViewHandler.scheduleCreate(activity, 0);
        // releaseAll before the posted creation runs also stops it, so idling afterwards leaves
        // the pool empty.
        WebViewHandler.releaseAll();
        idle(2);
        assertTrue(pool.isEmpty());
        WebViewHandler.shutdown();
        // After shutdown, scheduling has no effect even after idling.
        WebViewHandler.scheduleCreate(activity, 0);
        idle(2);
        assertTrue(pool.isEmpty());
    }

    @Test
    public void lowOrMostlyUsedMemoryStopsCreation() {
        // Half the total available is rejected, while three quarters passes; the low-memory flag
        // rejects even three quarters.
        setMemory(4000, 2000, false);
        assertFalse(WebViewHandler.hasEnoughMemory(activity));
        setMemory(4000, 3000, true);
        assertFalse(WebViewHandler.hasEnoughMemory(activity));
        WebViewHandler.scheduleCreate(activity, 0);
        idle(2);
        assertTrue(pool.isEmpty());
    }
}
