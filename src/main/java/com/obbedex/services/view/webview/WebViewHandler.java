/*
 * Keeps a small static pool of WebViewEx instances, created and warmed up on the main thread only
 * when it is idle and memory allows. scheduleCreate posts a delayed runnable that installs a
 * CreateIdleHandler. Once the thread is idle, that handler creates and pools a view and, for a
 * non-Application context, calls preloadUrl. preloadUrl's delayed runnable installs a
 * PreloadIdleHandler, which loads a blank page or a URL into the first pooled view. Message tokens
 * and the stored idle-handler fields let each step cancel its pending predecessor. releaseAll
 * destroys the pool and resets state; shutdown also stops later scheduleCreate calls.
 */
package com.obbedex.services.view.webview;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewGroup;

import com.obbedex.services.external.hex.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * WebView 的实例清理和预加载
 */
public class WebViewHandler {
    /**
     * All posted steps run on the main looper, so the posted work reads and writes the static
     * fields below from that thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 预先创建的 WebView 实例
    private static final ArrayList<WebViewEx> webViewPool = new ArrayList<>();

    /**
     * Tokens tag posted messages so each stage can remove only its own pending work; autoboxing
     * these small ints yields the same cached Integer each time.
     */
    private static final int CREATE_IDLE_HANDLER_TOKEN = 13;
    private static final int PRELOAD_IDLE_HANDLER_TOKEN = 12;
    private static final int CREATE_HANDLER_TOKEN = 11;

    // 初始化任务
    private static CreateIdleHandler createHandler = null;

    // 预加载任务
    private static PreloadIdleHandler preloadHandler = null;

    // 是否阻止创建任务
    private static boolean createBlocked = false;
    /**
     * Wall-clock time of the last preload that actually loaded content; 0 means none since start
     * or since the last releaseAll.
     */
    private static long lastPreloadTime = 0;
    /**
     * Set only by shutdown and never cleared, so after it scheduleCreate does nothing.
     */
    private static boolean destroyed = false;

    /**
     * 在 delay 后，于主线程空闲时创建 WebViewEx 实例；
     * 仅在 Android 9 及以上、实例池为空、未关闭且内存充足时进行。
     */
    public static void scheduleCreate(Context context, long delay) {
        LogUtil.log("WebViewHandler", "init " + context + " " + webViewPool.size());

        if (!webViewPool.isEmpty()) return;
        if (destroyed) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

        // Cancels an earlier scheduled create before posting a new one, so repeated calls restart
        // the delay instead of stacking.
        mainHandler.removeCallbacksAndMessages(CREATE_HANDLER_TOKEN);
        mainHandler.removeCallbacksAndMessages(CREATE_IDLE_HANDLER_TOKEN);
        if (createHandler != null) {
            // Looper.myQueue() is the calling thread's queue, while the idle handler is added from
            // the main looper, so this removal reaches it only when the call is made on the main
            // thread.
            Looper.myQueue().removeIdleHandler(createHandler);
            createHandler = null;
        }

        // The token overload of postDelayed exists from Android 9, which the P check above
        // guarantees.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pool and memory are checked again after the delay, since either may have
                    // changed while waiting.
                    if (!webViewPool.isEmpty()) return;
                    if (!hasEnoughMemory(context)) return;

                    mainHandler.removeCallbacksAndMessages(CREATE_IDLE_HANDLER_TOKEN);

                    // The previous idle handler is removed before the new one is stored, so at
                    // most one create handler stays queued.
                    if (createHandler != null) {
                        Looper.myQueue().removeIdleHandler(createHandler);
                    }
                    CreateIdleHandler idleHandler = new CreateIdleHandler(context);
                    LogUtil.log("WebViewHandler", "prepare create WebViewEx " + context);
                    Looper.myQueue().addIdleHandler(idleHandler);
                    createHandler = idleHandler;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, CREATE_HANDLER_TOKEN, delay);
    }

    /**
     * 约 1 秒后于主线程空闲时预加载 url，距上次预加载不足 100 秒时跳过
     */
    public static void preloadUrl(Context context, String url) {
        LogUtil.log("WebViewHandler", "preload " + context + " " + webViewPool.size() + " ;url = " + url);
        long current = System.currentTimeMillis();
        if (webViewPool.isEmpty()) return;

        // Skips when the last actual preload was under 100 s ago: with a preload recorded at 10
        // 000 ms, a call at 60 000 ms returns here, while one at 111 000 ms proceeds.
        if (lastPreloadTime != 0 && (current - lastPreloadTime < 100 * 1000)) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

        mainHandler.removeCallbacksAndMessages(PRELOAD_IDLE_HANDLER_TOKEN);

        if (preloadHandler != null) {
            Looper.myQueue().removeIdleHandler(preloadHandler);
            preloadHandler = null;
        }

        // The idle handler is installed one second later and runs only when the main queue next
        // goes idle, with pool and memory checked again at that point.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webViewPool.isEmpty()) return;
                    if (!hasEnoughMemory(context)) return;

                    if (preloadHandler != null) {
                        Looper.myQueue().removeIdleHandler(preloadHandler);
                    }

                    PreloadIdleHandler idleHandler = new PreloadIdleHandler(context, url);

                    LogUtil.log("WebViewHandler", "prepare preload WebViewEx url = " + url + " " + context);

                    Looper.myQueue().addIdleHandler(idleHandler);
                    preloadHandler = idleHandler;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, PRELOAD_IDLE_HANDLER_TOKEN, 1000);
    }

    private static void addInstance(WebViewEx webView) {
        if (webView == null) {
            return;
        }

        // Accepts a view only while the pool holds 0 or 1 entries, capping it at two, and ignores
        // a view already present.
        if (webViewPool.size() > 1) {
            return;
        }

        if (!webViewPool.contains(webView)) {
            LogUtil.log("WebViewHandler", "addWebViewExInstance: " + webView);
            webViewPool.add(webView);
        }
    }

    public static void setAllowPreload(boolean allowPreload) {
        LogUtil.log("WebViewHandler", "setAllowWebViewPreload: " + allowPreload);
    }

    /**
     * 检测内存是否充足：
     * 1. Android 7.0 以下返回 false
     * 2. 系统处于低内存状态时返回 false
     * 3. 内存使用量超过总内存的 30% 时返回 false
     */
    public static boolean hasEnoughMemory(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);

            boolean memoryLow = memoryInfo.lowMemory;
            if (memoryLow) {
                return false;
            }

            // Example: with 8 GB total and 6 GB available, usage is 0.25 and the method returns
            // true; with 5 GB available it is 0.375 and returns false; exactly 0.3 still counts as
            // enough.
            long memoryUsed = memoryInfo.totalMem - memoryInfo.availMem;
            double memoryUsage = (double) memoryUsed / memoryInfo.totalMem;
            LogUtil.log("WebViewHandler", "memoryUsage = " + memoryUsage);
            return !(memoryUsage > 0.3D);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception from the system service also reports not enough memory.
        return false;
    }

    /**
     * 创建实例进行缓存，或者获取第一个实例返回进行使用
     */
    private static WebViewEx takeWebViewEx(Context context, boolean remove) {
        try {
            WebViewEx webViewEx;
            if (webViewPool.isEmpty()) {
                if (context == null) {
                    return null;
                }
                webViewEx = new WebViewEx(context);
                webViewEx.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // With remove true on an empty pool the new view is handed out without pooling;
                // with remove false it is pooled, subject to addInstance's cap.
                if (!remove) {
                    addInstance(webViewEx);
                }
            } else {
                // remove decides whether the caller takes the pooled view out or just borrows the
                // shared first entry.
                webViewEx = remove ? webViewPool.remove(0) : webViewPool.get(0);
            }

            return webViewEx;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void releaseAll() {
        try {
            if (createHandler != null) {
                Looper.myQueue().removeIdleHandler(createHandler);
                createHandler = null;
            }

            if (preloadHandler != null) {
                Looper.myQueue().removeIdleHandler(preloadHandler);
                preloadHandler = null;
            }

            // A null token removes every pending post on the main handler, including create and
            // preload runnables.
            mainHandler.removeCallbacksAndMessages(null);
            // Each pooled view is stopped, cleared and destroyed before the list is cleared, so
            // destroyed views are not handed out again.
            for (WebViewEx webViewEx : webViewPool) {
                webViewEx.stopLoading();
                webViewEx.clearHistory();
                webViewEx.removeAllViews();
                webViewEx.destroy();
            }
            webViewPool.clear();
            // Resetting lastPreloadTime lets the next preload run without waiting out the 100 s
            // window; destroyed is left untouched.
            createBlocked = false;
            lastPreloadTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shutdown() {
        releaseAll();
        // Set after releaseAll, so the release itself runs normally and only later scheduling is
        // refused.
        destroyed = true;
    }

    /**
     * 空闲状态处理-初始化创建 WebViewEx 实例。
     */
    public static class CreateIdleHandler implements MessageQueue.IdleHandler {
        private final WeakReference<Context> contextRef;

        public CreateIdleHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public boolean queueIdle() {
            try {
                // The context is held weakly, so it may be null here if it was collected;
                // createIfNeeded then does nothing.
                final Context context = contextRef.get();

                mainHandler.removeCallbacksAndMessages(CREATE_IDLE_HANDLER_TOKEN);

                // On Android 9 and later the creation is posted as a tagged message, so another
                // idle run can cancel it before it executes; otherwise it runs inline.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createIfNeeded(context);
                        }
                    }, CREATE_IDLE_HANDLER_TOKEN, 0);
                } else {
                    createIfNeeded(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false makes the queue drop this handler after one run.
            return false;
        }

        public static void createIfNeeded(Context context) {
            if (context == null) {
                return;
            }

            try {
                if (!webViewPool.isEmpty()) {
                    return;
                }

                if (createBlocked) {
                    return;
                }

                if (!hasEnoughMemory(context)) {
                    return;
                }

                LogUtil.log("WebViewHandler", "invoke create WebViewEx");

                WebViewEx webViewEx = takeWebViewEx(context, false);
                if (webViewEx == null) {
                    return;
                }

                // A view created from an Application context is pooled but not preloaded; any
                // other context triggers preloadUrl with a null url, which loads a blank document.
                if (context instanceof Application) {
                    return;
                }

                WebViewHandler.preloadUrl(context, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 空闲状态处理-创建后预设置加载的 url
     */
    public static class PreloadIdleHandler implements MessageQueue.IdleHandler {
        private final WeakReference<Context> contextRef;
        private final String url;

        public PreloadIdleHandler(Context context, String url) {
            this.contextRef = new WeakReference<>(context);
            this.url = url;
        }

        @Override
        public boolean queueIdle() {
            try {
                Context context = contextRef.get();
                // A collected context makes hasEnoughMemory return false, so the preload stops
                // without loading.
                if (!hasEnoughMemory(context)) {
                    return false;
                }

                if (webViewPool.isEmpty()) {
                    return false;
                }

                WebViewEx webViewEx = webViewPool.get(0);
                if (webViewEx == null) {
                    return false;
                }

                // A view with back history has already been navigated, so it is left as is rather
                // than overwritten by the preload.
                if (webViewEx.canGoBack()) {
                    return false;
                }

                LogUtil.log("WebViewHandler", "invoke preload WebViewEx " + url + " " + context);

                // A null or empty url loads an empty HTML document, which still counts as a
                // preload for the 100 s window.
                if (url == null || url.isEmpty()) {
                    webViewEx.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                } else {
                    webViewEx.loadUrl(url);
                }

                // Recorded only after a load was issued, so skipped preloads do not start the 100
                // s window.
                lastPreloadTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
