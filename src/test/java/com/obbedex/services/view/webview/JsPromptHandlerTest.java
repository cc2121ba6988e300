package com.obbedex.services.view.webview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.PayRequest;
import com.obbedex.services.external.hex.SdkContext;
import com.obbedex.services.external.hex.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsPromptHandlerTest {
    private final List<String> host = new ArrayList<>();
    /**
     * Read by hostPay as its return value; false until a test sets it, so pay requests are
     * declined by default.
     */
    private boolean hostPays;
    /**
     * Each host method only appends a label to the list, so tests can check which host calls
     * happened and in what order.
     */
    private final JsCallback callback = new JsCallback() {
        public void goToMessagePage() { host.add("message"); }
        public void goToSettingPage() { host.add("setting"); }
        public void goToFeedbackPage(String entry) { host.add("feedback " + entry); }
        public boolean hostPay(PayRequest request, JsPromptResult result) {
            host.add("pay " + request.uri.getQueryParameter("order"));
            return hostPays;
        }
    };
    private JsPromptHandler handler;
    /**
     * A localhost page is the case in which cookies are given; the cookie test switches it to
     * another host to check refusal.
     */
    private String page = "http://localhost/sdk/";

    @Before
    public void setUp() {
        MuMuApiImpl.init(RuntimeEnvironment.getApplication());
        handler = new JsPromptHandler(Robolectric.buildActivity(Activity.class).setup().get(), callback);
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().setAppId(null);
        SdkContext.getInstance().setUserSession(null);
    }

    /** What the handler confirms for the message, or null when it confirms nothing. */
    private String prompt(JsPromptHandler promptHandler, String message) {
        // A one-slot array lets the lambda store the confirmed text; if the handler never
        // confirms, the slot stays null.
        String[] confirmed = {null};
        JsPromptResult result = new JsPromptResult(done -> confirmed[0] = ((JsPromptResult) done).getStringResult());
        // Every command in these tests must be claimed with true, so a failing prompt stops the
        // test here.
        assertTrue(promptHandler.onJsPrompt(null, page, message, "", result));
        return confirmed[0];
    }

    @Test
    public void commandsAnswerThePageAndReachTheHost() {
        assertEquals("{\"from\":2,\"version\":\"3.2.42\"}", prompt(handler, "mumu_sdk://get_device_info"));
        assertEquals("{\"code\":0,\"msg\":\"处理成功\"}", prompt(handler, "mumu_sdk://message"));
        assertEquals("{\"code\":0,\"msg\":\"处理成功\"}", prompt(handler, "mumu_sdk://setting"));
        // feedback without fb_entry confirms an empty string; the host still gets a default entry,
        // while fb_entry=home passes "home".
        assertEquals("", prompt(handler, "mumu_sdk://feedback"));
        prompt(handler, "mumu_sdk://feedback?fb_entry=home");
        assertEquals(List.of("message", "setting", "feedback SDK活动", "feedback home"), host);
    }

    @Test
    public void getCookiesSyncsTheSessionCookieElseGivesMinusTwo() {
        // With no app id or session set, get_cookies answers code -2.
        assertEquals("{\"code\":-2}", prompt(handler, "mumu_sdk://get_cookies"));
        SdkContext.getInstance().setAppId("app-1");
        SdkContext.getInstance().setUserSession(new UserSession("token-1"));
        // A handler built on the application context instead of an activity still answers -2, even
        // with an app id and session set.
        assertEquals("{\"code\":-2}", prompt(new JsPromptHandler(RuntimeEnvironment.getApplication(), callback), "mumu_sdk://get_cookies"));
        // With an activity, an app id and a session, the answer lists web tokens and the cookie
        // manager holds a web_token cookie for the page's host.
        assertTrue(prompt(handler, "mumu_sdk://get_cookies").startsWith("{\"web_tokens\":[{\"all\":\"web_token"));
        assertTrue(CookieManager.getInstance().getCookie("http://localhost/").startsWith("web_token="));
        page = "https://page/";
        // A page on another host gets -2 even though the session is still set.
        assertEquals("{\"code\":-2}", prompt(handler, "mumu_sdk://get_cookies"));
    }

    @Test
    public void payDeclinedByHostGivesMinusOneAndAcceptedIsLeftToTheHost() {
        // The host returned false, so the handler itself confirms code -1.
        assertEquals("{\"code\":-1}", prompt(handler, "mumu_sdk://pay?order=7"));
        hostPays = true;
        // When the host returns true, the handler leaves the result unconfirmed for the host to
        // answer later, for example with confirmCode.
        assertNull(prompt(handler, "mumu_sdk://pay?order=8"));
        assertEquals(List.of("pay 7", "pay 8"), host);
        String[] confirmed = {null};
        JsPromptHandler.confirmCode(new JsPromptResult(done -> confirmed[0] = ((JsPromptResult) done).getStringResult()), 0);
        // confirmCode with 0 produces the same success JSON that the message and setting commands
        // return.
        assertEquals("{\"code\":0,\"msg\":\"处理成功\"}", confirmed[0]);
    }

    @Test
    public void otherSchemesAndMissingCommandsAreNotHandled() {
        // Covers a foreign scheme, an unknown command, a scheme without "//" and an empty message;
        // the result calls fail() if anything confirms it.
        for (String message : new String[] {"other://get_device_info", "mumu_sdk://unknown", "mumu_sdk:x", ""}) {
            assertFalse(handler.onJsPrompt(null, "https://page/", message, "", new JsPromptResult(done -> fail(message))));
        }
        assertTrue(host.isEmpty());
    }
}
