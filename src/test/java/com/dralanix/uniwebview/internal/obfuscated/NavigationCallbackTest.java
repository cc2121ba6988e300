/*
 * Checks that a NavigationCallback wrapping a WebViewChannel named "name" reacts only to the
 * tab-hidden event. On that event it removes the entry keyed by the channel name from the
 * SafeBrowsingRegistry sites map and logs one line under the "UnityPlayer" tag. setUp puts two
 * entries into the registry's map and tearDown clears it, because the registry is a single static
 * INSTANCE and its entries would otherwise carry into the next test.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import static org.junit.Assert.*;

import androidx.browser.customtabs.CustomTabsCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationCallbackTest {
    private final Map<String, String> sites = SafeBrowsingRegistry.INSTANCE.getSites();
    private final NavigationCallback callback = new NavigationCallback(new WebViewChannel("name", new EventSink()));

    @Before
    public void setUp() {
        // The key "name" matches the channel name given to the callback, so this is the entry
        // TAB_HIDDEN must remove, while "other" must survive.
        sites.put("name", "https://example.com/");
        sites.put("other", "https://example.org/");
    }

    @After
    public void tearDown() {
        sites.clear();
    }

    @Test
    public void tabHiddenRemovesTheSiteAndTellsTheEngine() {
        callback.onNavigationEvent(CustomTabsCallback.TAB_HIDDEN, null);
        assertEquals(Map.of("other", "https://example.org/"), sites);
        // Only the first "UnityPlayer" entry is checked; it joins the channel name and the call
        // with a dot.
        assertEquals("name.SafeBrowsingFinished()", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void otherEventsChangeNothing() {
        callback.onNavigationEvent(CustomTabsCallback.TAB_SHOWN, null);
        callback.onNavigationEvent(CustomTabsCallback.NAVIGATION_FINISHED, null);
        // Neither TAB_SHOWN nor NAVIGATION_FINISHED removes a site or writes a "UnityPlayer" log
        // line, so both entries from setUp remain.
        assertEquals(2, sites.size());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
    }
}
