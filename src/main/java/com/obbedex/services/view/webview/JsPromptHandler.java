/*
 * Bridges a web page's prompt calls to the SDK. onJsPrompt reads the prompt message as a mumu_sdk
 * URI whose host names a command. It answers through JsPromptResult.confirm with a JSON string,
 * and hands navigation and payment to the JsCallback given at construction. Device info and the
 * message, setting and feedback commands answer at once. get_cookies answers later from an API
 * callback, after syncing each returned web token into the cookie store, and only when the page is
 * on one of the token domains. Failures reply with a negative code that identifies the command.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.activity.ResUtil;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ActivityUtil;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.DeviceInfo;
import com.obbedex.services.external.hex.DeviceUtil;
import com.obbedex.services.external.hex.JsResult;
import com.obbedex.services.external.hex.JsonUtil;
import com.obbedex.services.external.hex.LogUtil;
import com.obbedex.services.external.hex.PayRequest;
import com.obbedex.services.external.hex.SdkContext;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.external.hex.WebTokenResponse;

import java.util.ArrayList;
import java.util.Locale;

/**
 * JS 组件通信
 */
public final class JsPromptHandler {
    private final JsCallback listener;
    private final Context context;

    public JsPromptHandler(Context context, JsCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Builds the JSON reply for a handled command; the message text is read from the string
     * resource only when a context exists, otherwise msg is left unset.
     */
    private String successResponse() {
        JsResult jsResult = new JsResult();
        if (context != null) {
            jsResult.msg = context.getString(ResUtil.getIdentifier("string", "mumu_sdk_handle_success"));
        }
        return JsonUtil.toJson(jsResult);
    }

    /**
     * Maps a command name to its failure code, from -1 for pay through -5 for message, so the page
     * can tell which command failed; any other name leaves code unset.
     */
    private String errorResponse(String cmd) {
        JsResult jsResult = new JsResult();
        if ("pay".equals(cmd)) {
            jsResult.code = -1;
        } else if ("get_cookies".equals(cmd)) {
            jsResult.code = -2;
        } else if ("setting".equals(cmd)) {
            jsResult.code = -3;
        } else if ("unKnow".equals(cmd)) {
            jsResult.code = -4;
        } else if ("message".equals(cmd)) {
            jsResult.code = -5;
        }
        return JsonUtil.toJson(jsResult);
    }

    /**
     * Replies asynchronously: without a resolvable Activity or a user session it fails at once,
     * otherwise result is confirmed only inside the web-token callback, and each path there
     * confirms it once.
     */
    private void handleGetCookies(final String pageUrl, final JsPromptResult result) {
        Activity activity = ActivityUtil.findActivity(this.context);
        UserSession session = SdkContext.getInstance().getUserSession();
        if (activity != null && session != null) {
            ApiClient.getInstance().requestWebTokens(SdkContext.getInstance().getAppId(), SdkContext.getInstance().getUserSession().getToken(), new ApiCallback<WebTokenResponse>(activity) {
                @Override
                public void onError(int code, String message) {
                    result.confirm(errorResponse("get_cookies"));
                }

                @Override
                public void onSuccess(WebTokenResponse tokenReply) {
                    if (tokenReply != null) {
                        ArrayList<WebTokenResponse.WebToken> webTokens = tokenReply.web_tokens;
                        if (webTokens != null && !webTokens.isEmpty()) {
                            // Becomes true if any token domain matches the page, so one matching
                            // token is enough to release the whole reply.
                            boolean pageOnTokenDomain = false;
                            for (int i = 0; i < tokenReply.web_tokens.size(); ++i) {
                                ArrayList<String> cookies = new ArrayList<>();
                                WebTokenResponse.WebToken webToken = tokenReply.web_tokens.get(i);
                                // Each token's full cookie string is synced alone for its own
                                // domain; a token without a domain is not synced and never matches
                                // the page.
                                cookies.add(webToken.all);
                                if (!TextUtils.isEmpty(webToken.domain) && MuMuApiImpl.getInstance() != null) {
                                    MuMuApiImpl.getInstance().syncCookie(activity, webToken.domain, cookies);
                                }
                                pageOnTokenDomain |= isOnDomain(pageUrl, webToken.domain);
                            }

                            String jsonString = JsonUtil.toJson(tokenReply);
                            // The token JSON goes only to a page on a token domain; a null reply,
                            // an empty list or a page on another host falls through to the -2
                            // error.
                            if (pageOnTokenDomain && !TextUtils.isEmpty(jsonString)) {
                                result.confirm(jsonString);
                                return;
                            }
                        }
                    }
                    result.confirm(errorResponse("get_cookies"));
                }
            });
        } else {
            result.confirm(this.errorResponse("get_cookies"));
        }
    }

    /**
     * 页面是否在令牌的域名（或其子域名）下：令牌只交给这样的页面
     */
    private static boolean isOnDomain(String pageUrl, String domain) {
        // Matches the host or any subdomain, case-insensitively, ignoring a leading dot on the
        // domain: for domain .example.com, host a.example.com gives true through the endsWith
        // check, while badexample.com gives false because the match needs a dot before the domain.
        String host = TextUtils.isEmpty(pageUrl) ? null : Uri.parse(pageUrl).getHost();
        if (host == null || TextUtils.isEmpty(domain)) {
            return false;
        }
        String bare = (domain.startsWith(".") ? domain.substring(1) : domain).toLowerCase(Locale.ROOT);
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(bare) || host.endsWith("." + bare);
    }

    /**
     * 以指定结果码回应 JsPromptResult
     */
    public static void confirmCode(JsPromptResult result, int code) {
        JsResult jsResult = new JsResult();
        jsResult.code = code;
        // Only code 0 gets the success text, taken from the Application so this static helper
        // needs no instance context.
        if (code == 0) {
            jsResult.msg = MuMuApiImpl.getApplication().getString(ResUtil.getIdentifier("string", "mumu_sdk_handle_success"));
        }
        result.confirm(JsonUtil.toJson(jsResult));
    }

    /**
     * Returning false leaves the prompt unhandled for the caller, which happens for an empty
     * message, a scheme other than mumu_sdk, no host or an unknown command; true means result has
     * been or will be confirmed here or by the listener.
     */
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        Uri uri = Uri.parse(message);
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        if (!"mumu_sdk".equals(scheme)) {
            return false;
        }

        String cmd = uri.getHost();
        if (cmd == null) {
            return false;
        }

        LogUtil.logDebug("JsCmd:" + cmd);
        switch (cmd) {
            case "get_device_info":
                DeviceInfo deviceInfo = new DeviceInfo();
                // from is 1 when DeviceUtil reports an emulator and 2 otherwise.
                deviceInfo.from = DeviceUtil.isEmulator() ? 1 : 2;
                deviceInfo.version = "3.2.42";
                result.confirm(JsonUtil.toJson(deviceInfo));
                return true;

            case "get_cookies":
                this.handleGetCookies(url, result);
                return true;

            case "message":
                // The prompt is confirmed before the listener is called, so the reply does not
                // depend on the navigation.
                result.confirm(this.successResponse());
                this.listener.goToMessagePage();
                return true;

            case "setting":
                result.confirm(this.successResponse());
                this.listener.goToSettingPage();
                return true;

            case "feedback":
                // Feedback replies with an empty string rather than JSON, and an absent or empty
                // fb_entry falls back to the fixed entry label.
                result.confirm("");
                String feedbackEntry = uri.getQueryParameter("fb_entry");
                if (feedbackEntry == null || feedbackEntry.isEmpty()) {
                    feedbackEntry = "SDK活动";
                }
                this.listener.goToFeedbackPage(feedbackEntry);
                return true;
            case "pay":
                PayRequest payRequest = new PayRequest(uri);
                // A true return from hostPay means the listener took over confirming result; false
                // makes this method reply with the -1 pay error.
                if (!this.listener.hostPay(payRequest, result)) {
                    result.confirm(this.errorResponse("pay"));
                }
                return true;

            default:
                return false;
        }
    }
}
