/*
 * Runs as one Robolectric test, started from main or a JUnit runner, that drives the library's
 * classes the way a host app would and prints what each step shows, logs or starts. The steps run
 * in a fixed order: MuMuApiImpl is initialised with the test application, an Activity is built,
 * and then the code exercises the login tip dialog, the keyboard height watcher, the JavaScript
 * prompt handler, the web view pool and the navigation callback. Each result is read from view
 * texts, ShadowLog entries, intents recorded by the shadow application, or a private static field
 * read by reflection.
 */
package com.obbedex.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsCallback;

import com.cxx.base.R;
import com.dralanix.uniwebview.internal.obfuscated.EventSink;
import com.dralanix.uniwebview.internal.obfuscated.NavigationCallback;
import com.dralanix.uniwebview.internal.obfuscated.SafeBrowsingRegistry;
import com.dralanix.uniwebview.internal.obfuscated.WebViewChannel;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.PayRequest;
import com.obbedex.services.external.hex.SdkContext;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.login.LoginController;
import com.obbedex.services.view.KeyboardHeightWatcher;
import com.obbedex.services.view.ProtocolTipDialog;
import com.obbedex.services.view.webview.JsCallback;
import com.obbedex.services.view.webview.JsPromptHandler;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewHandler;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Plays the callers of the library parts: mvn -q test-compile exec:java@example */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * Exits with status 0 only when every test passed, after printing each failure's stack trace,
     * so a script can check the status code.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LibraryExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void say(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    /**
     * Returns the newest message logged under the tag, or "(none)" when ShadowLog holds nothing
     * for it.
     */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? "(none)" : logs.get(logs.size() - 1).msg;
    }

    /**
     * Advances the paused main looper's clock by the given seconds and runs every task that comes
     * due within that span.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void run() {
        // Initialising first sets MuMuApiImpl's static application, which ResUtil.getIdentifier
        // dereferences to look up resources.
        MuMuApiImpl.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== ProtocolTipDialog.showLoginTip");
        LoginController controller = new LoginController();
        ProtocolTipDialog dialog = ProtocolTipDialog.showLoginTip(activity, controller,
                () -> say("caller's confirm listener runs; agreed yet", controller.isAgreed()));
        for (int id : new int[] {R.id.mumu_sdk_tip_subtitle, R.id.mumu_sdk_tip_subtitle_link, R.id.mumu_sdk_tip_button_1}) {
            say("shown", ((TextView) dialog.findViewById(id)).getText());
        }
        // After the confirm click, the agreed flag and the newest EventLogger line are printed to
        // show what the click changed.
        dialog.findViewById(R.id.mumu_sdk_tip_button_1).performClick();
        say("confirm pressed; agreed", controller.isAgreed());
        say("logged", lastLog("EventLogger"));
        // Each later case opens a fresh dialog with a null listener, so only the dialog's own
        // reaction to cancel or to the link is observed.
        dialog = ProtocolTipDialog.showLoginTip(activity, controller, null);
        dialog.findViewById(R.id.mumu_sdk_tip_button_2).performClick();
        say("cancel pressed; logged", lastLog("EventLogger"));
        dialog = ProtocolTipDialog.showLoginTip(activity, controller, null);
        dialog.findViewById(R.id.mumu_sdk_tip_subtitle_link).performClick();
        // The shadow application records every startActivity call, and this takes the oldest one
        // not yet read.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("link pressed; started", started.getAction() + " " + started.getData());

        System.out.println("== KeyboardHeightWatcher");
        KeyboardHeightWatcher watcher = new KeyboardHeightWatcher(activity);
        watcher.setKeyboardListener((height, bottom) -> say("  listener gets (height, visible bottom)", height + ", " + bottom));
        // The frame bottom goes 2000, 1200, 1200, 2000: it shrinks by 800, stays there, then
        // returns. onGlobalLayout is called by hand after each change because no real layout pass
        // happens here.
        for (int bottom : new int[] {2000, 1200, 1200, 2000}) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(bottom);
            say("visible frame bottom", bottom);
            watcher.onGlobalLayout();
        }

        System.out.println("== JsPromptHandler.onJsPrompt");
        // The host prints each call it receives. hostPay answers the prompt with code 0 through
        // JsPromptHandler.confirmCode and returns true to claim the payment.
        JsCallback host = new JsCallback() {
            public void goToMessagePage() { say("  host opens", "message page"); }
            public void goToSettingPage() { say("  host opens", "setting page"); }
            public void goToFeedbackPage(String entry) { say("  host opens feedback page, entry", entry); }
            public boolean hostPay(PayRequest request, JsPromptResult result) {
                say("  host pays", request.uri.getQuery());
                JsPromptHandler.confirmCode(result, 0);
                return true;
            }
        };
        JsPromptHandler handler = new JsPromptHandler(activity, host);
        // Any prompt that reads SdkContext sees "app-1" and "token-1" instead of null.
        SdkContext.getInstance().setAppId("app-1");
        SdkContext.getInstance().setUserSession(new UserSession("token-1"));
        for (String message : new String[] {"mumu_sdk://get_device_info", "mumu_sdk://get_cookies", "mumu_sdk://message",
                "mumu_sdk://setting", "mumu_sdk://feedback?fb_entry=home", "mumu_sdk://pay?order=42", "https://example.com/"}) {
            say("prompt", message);
            // Each prompt gets a fresh result whose receiver prints the string the prompt is
            // completed with. A prompt left open prints no "confirmed" line.
            JsPromptResult result = new JsPromptResult(done -> say("  confirmed", ((JsPromptResult) done).getStringResult()));
            say("  handled", handler.onJsPrompt(new WebView(activity), "http://localhost/sdk/", message, "", result));
        }
        say("prompt from a page on another site", "mumu_sdk://get_cookies");
        handler.onJsPrompt(new WebView(activity), "https://example.com/", "mumu_sdk://get_cookies", "",
                new JsPromptResult(done -> say("  confirmed", ((JsPromptResult) done).getStringResult())));
        say("CookieManager has for localhost", CookieManager.getInstance().getCookie("http://localhost/"));

        System.out.println("== WebViewHandler");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes (4 GiB) of total memory, and 3L << 30 is 3 GiB available.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        say("hasEnoughMemory", WebViewHandler.hasEnoughMemory(activity));
        // Reads the private static pool list through reflection, and its size is printed after
        // each later step.
        List<WebViewEx> pool = ReflectionHelpers.getStaticField(WebViewHandler.class, "webViewPool");
        WebViewHandler.scheduleCreate(activity, 500);
        say("pool after scheduleCreate", pool.size());
        idle(1);
        say("pool after the main thread idles", pool.size());
        WebViewHandler.preloadUrl(activity, "https://example.com/news");
        idle(2);
        // pool.get(0) needs at least one pooled view; the shadow reports the last URL that view
        // was told to load.
        say("preloadUrl; pool " + pool.size() + ", pooled view loaded", shadowOf(pool.get(0)).getLastLoadedUrl());
        WebViewHandler.releaseAll();
        say("pool after releaseAll", pool.size());

        System.out.println("== NavigationCallback");
        // The entry for "name" is added before TAB_HIDDEN is delivered, so the later containsKey
        // shows whether the event removed it.
        SafeBrowsingRegistry.INSTANCE.getSites().put("name", "https://example.com/safe");
        new NavigationCallback(new WebViewChannel("name", new EventSink())).onNavigationEvent(CustomTabsCallback.TAB_HIDDEN, null);
        say("TAB_HIDDEN; registry still has name", SafeBrowsingRegistry.INSTANCE.getSites().containsKey("name"));
        say("engine got", lastLog("UnityPlayer"));
    }
}
