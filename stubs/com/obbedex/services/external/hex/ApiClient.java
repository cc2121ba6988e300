// Stand-in for the login SDK's account server client: the server cannot be had here. The
// protocol page and the cookie domain come from system properties (defaults: this machine), and
// the session's token is exchanged for one web token made from it.
package com.obbedex.services.external.hex;

import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public class ApiClient {
    private static final String TAG = "ApiClient";
    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public String getProtocolUrl() {
        return System.getProperty("obbedex.protocol.url", "http://localhost:8080/protocol.html");
    }

    public void requestWebTokens(String appId, String token, ApiCallback<WebTokenResponse> callback) {
        Log.i(TAG, "requestWebTokens appId=" + appId);
        if (TextUtils.isEmpty(token)) {
            callback.onError(-1, "no session token");
            return;
        }
        WebTokenResponse.WebToken webToken = new WebTokenResponse.WebToken();
        webToken.domain = System.getProperty("obbedex.cookie.domain", "localhost");
        String value = UUID.nameUUIDFromBytes((appId + ":" + token).getBytes(StandardCharsets.UTF_8)).toString();
        webToken.all = "web_token=" + value + "; domain=" + webToken.domain + "; path=/";
        WebTokenResponse response = new WebTokenResponse();
        response.web_tokens = new ArrayList<>();
        response.web_tokens.add(webToken);
        callback.onSuccess(response);
    }
}
