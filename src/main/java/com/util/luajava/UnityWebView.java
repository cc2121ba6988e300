package com.util.luajava;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityWebView extends WebView {
    /**
     * Exact scheme names whose URLs are reported instead of loaded; replaced on each successful
     * loadWebViewUrl call.
     */
    private List<String> mJSSchemeList = new ArrayList<String>();
    /**
     * Raw JSON from the last successful loadWebViewUrl, passed as the first SendMessage argument
     * with every message; null before any load.
     */
    private String webParam = null;
    private void onWebViewCallBack(String message){
        LuaCallJavaInterface.SendMessage(webParam, message);
    }

	public UnityWebView(Context context) {
        super(context);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setAllowFileAccessFromFileURLs(false);
        this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        
        // Page script calls the JS2AndroidUtil methods through the global object named "byxjy".
        this.addJavascriptInterface(new JS2AndroidUtil(), "byxjy");

        // Remove the legacy injected bridge where the API level provides the method
        try
        {
            Method method = this.getClass().getMethod("removeJavascriptInterface", String.class);
            method.invoke(this, "searchBoxJavaBridge_");
        }
        catch (Exception ex)
        {
            Log.d("UnityWebView", "This API level do not support `removeJavascriptInterface`");
        }

        this.setWebViewClient(new UnityWebViewClient());
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                onWebViewCallBack("lua://web_game_exit");
            }
        });
    }
	
	public void loadWebViewUrl(String param){
        JSONObject jsonMessage;
        try {
            jsonMessage = new JSONObject(param);
            // A missing "url" key throws here, before webParam or the scheme list change, so a bad
            // parameter keeps the previous state.
            String url = jsonMessage.getString("url");
            if(url == null){
                return;
            }
            webParam = param;
            mJSSchemeList.clear();

            JSONArray jsArray = jsonMessage.optJSONArray("SchemeList");
            if (jsArray != null) {
                for (int i = 0;i < jsArray.length();i++){
                    String scheme = jsArray.getString(i);

                    mJSSchemeList.add(scheme);
                }
            }

            this.loadUrl(url);
        } catch (JSONException e) {
            Log.d("UnityWebView", "loadWebViewUrl: bad param " + param, e);
        }
	}
    /**
     * Runs the task at once on the calling thread; a null task does nothing.
     */
    public void runOnGLThread(Runnable runnable) {
        if (runnable != null)
            runnable.run();
    }

	private class JS2AndroidUtil {
		@JavascriptInterface
        public void closeWindow() {
			Log.d("UnityWebViewClient", "JavascriptInterface jsbridge.closeWindow() called");
            onWebViewCallBack("lua://web_game_exit");
		}
        @JavascriptInterface
        public void openBrowser(String url) {
            Log.d("UnityWebViewClient", "JavascriptInterface jsbridge.openBrowser() called");
            // The URL is appended as given, without escaping.
            onWebViewCallBack("lua://openBrowser?url=" + url);
        }
	}

    class UnityWebViewClient extends WebViewClient {
        private Context mActivity;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String urlString) {

            try {
            	URI uri = URI.create(urlString);
            	String scheme = uri.getScheme();             
            	boolean bScheme = false;
                // Matching uses equals, so it is exact and case-sensitive. A URL with no scheme
                // gives null here, and the resulting exception is caught below, so loading falls
                // through to the default path.
                for(int i = 0; i < mJSSchemeList.size() ; i++)
                {
                	if(scheme.equals(mJSSchemeList.get(i)))
                	{
                		bScheme = true;
                		break;
                	}
                }            
                if (uri != null && bScheme )
                {                	
                	// Returning true stops the WebView from loading the URL. The callback and the
                	// reset are posted to the UI thread.
                	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                	public void run() {
                		onWebViewCallBack(urlString);
                        ResetWebView();
                	}});
                    return true;
                }
            
            } catch(Exception e) {
                Log.d("UnityWebViewClient", "Failed to create URI from url");
            }
            
            // Default path: post a task that sets the flag to false, then block until it runs, so
            // false is returned and the WebView loads the URL itself. If the wait is interrupted
            // before the task runs, the flag is still true and the load is cancelled.
            view.clearHistory();
            final boolean[] bOverRide = {true};
            final CountDownLatch latch = new CountDownLatch(1);
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
            	public void run() {
                	bOverRide[0] = false;
                    latch.countDown();
            	}});
            try {
                latch.await();
            } catch(InterruptedException e) {
                Log.d("UnityWebViewClient", "'shouldOverrideUrlLoading' failed");
            }            
            return bOverRide[0];            
        }
        
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
            	public void run() {
                	onWebViewCallBack("lua://onPageFinished");
            	}});
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
            	public void run() {
                	onWebViewCallBack("lua://onReceivedError");
            	}});
		}
    }

	/**
	 * Used after an intercepted scheme. It stops any load in progress, clears back history and
	 * shows a blank page.
	 */
	private void ResetWebView()
	{
		stopLoading();
		clearHistory();
		loadUrl("about:blank");
	}

}
