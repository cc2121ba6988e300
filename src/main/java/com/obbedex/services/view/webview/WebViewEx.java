package com.obbedex.services.view.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * SDK 网页用的 WebView，开启 JS 与 DOM 存储
 */
public class WebViewEx extends WebView {
    public WebViewEx(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
