/*
 * Implemented by the host, which receives page commands as these calls. hostPay gets the prompt
 * result and answers it itself.
 */
package com.obbedex.services.view.webview;

import android.webkit.JsPromptResult;

import com.obbedex.services.external.hex.PayRequest;

/**
 * 网页命令交给宿主的页面跳转和支付；hostPay 返回 false 表示宿主不处理
 */
public interface JsCallback {
    void goToMessagePage();

    void goToSettingPage();

    void goToFeedbackPage(String entry);

    boolean hostPay(PayRequest request, JsPromptResult result);
}
