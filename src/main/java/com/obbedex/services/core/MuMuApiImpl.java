/*
 * Holds the SDK's single instance and the Application in static fields; init sets both, they are
 * null before it, and calling init again replaces both. syncCookie enables cookies on WebView's
 * shared CookieManager, writes each cookie string for the one domain, then flushes them to
 * persistent storage.
 */
package com.obbedex.services.core;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;

import java.util.List;

/**
 * SDK 入口：init 之前 getInstance 为 null
 */
public class MuMuApiImpl {
    private static MuMuApiImpl instance;
    private static Application application;

    public static void init(Application app) {
        application = app;
        instance = new MuMuApiImpl();
    }

    public static MuMuApiImpl getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * 把 cookies 写入 WebView 的 CookieManager
     */
    public void syncCookie(Context context, String domain, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookie : cookies) {
            cookieManager.setCookie(domain, cookie);
        }
        cookieManager.flush();
    }
}
