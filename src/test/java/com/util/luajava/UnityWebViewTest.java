/*
 * Tests UnityWebView, which reads a JSON parameter holding a url and an optional SchemeList. It
 * loads the url, sends links in listed schemes to the engine instead of loading them, and exposes
 * a "byxjy" JavaScript bridge that also reports to the engine. Messages are read with sent(),
 * where the target is the whole parameter string given to loadWebViewUrl. ShellTestBase supplies a
 * launched ThirdActivity as the view's context.
 */
package com.util.luajava;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import org.cocos2dx.lua.ShellTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class UnityWebViewTest extends ShellTestBase {
    private static final String PARAM = "{\"url\":\"http://127.0.0.1/game.html\",\"SchemeList\":[\"lua\",\"pay\"]}";
    private UnityWebView webView;
    private ShadowWebView shadow;

    @Before
    public void load() {
        webView = new UnityWebView(activity);
        shadow = shadowOf(webView);
        webView.loadWebViewUrl(PARAM);
    }

    @Test
    public void listedSchemeGoesToLuaAndOtherLinksLoad() throws Exception {
        assertEquals("http://127.0.0.1/game.html", shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        // A listed scheme is claimed with true and the view is switched to about:blank.
        assertTrue(client.shouldOverrideUrlLoading(webView, "pay://order?id=1"));
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        // An http link outside the list returns false, leaving the WebView to load it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next.html"));
        // Only the intercepted link reached the engine; the plain http link sent nothing.
        assertEquals(asList(PARAM + " -> pay://order?id=1"), sent());
    }

    @Test
    public void urlWithoutSchemeListLoadsAndFilePagesReachNoOtherOrigin() {
        // Without a SchemeList the url still loads.
        webView.loadWebViewUrl("{\"url\":\"http://127.0.0.1/other.html\"}");
        assertEquals("http://127.0.0.1/other.html", shadow.getLastLoadedUrl());
        // Both file-URL access settings are off, so file pages cannot read other files or other
        // origins.
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void pageScriptAndLoadEventsReachLua() throws Exception {
        // The bridge methods are invoked by name through reflection, the way page script would
        // call them.
        Object bridge = shadow.getJavascriptInterface("byxjy");
        ReflectionHelpers.callInstanceMethod(bridge, "closeWindow");
        ReflectionHelpers.callInstanceMethod(bridge, "openBrowser",
                ReflectionHelpers.ClassParameter.from(String.class, "http://127.0.0.1/x"));
        shadow.getWebChromeClient().onCloseWindow(webView);
        shadow.getWebViewClient().onPageFinished(webView, "http://127.0.0.1/game.html");
        shadow.getWebViewClient().onReceivedError(webView, -2, "failed", "http://127.0.0.1/game.html");
        assertEquals(asList(PARAM + " -> lua://web_game_exit", PARAM + " -> lua://openBrowser?url=http://127.0.0.1/x",
                PARAM + " -> lua://web_game_exit", PARAM + " -> lua://onPageFinished",
                PARAM + " -> lua://onReceivedError"), sent());
    }
}
