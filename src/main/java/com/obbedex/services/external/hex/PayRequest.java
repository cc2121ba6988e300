/*
 * Wraps the pay command's URI so the host can read its query parameters.
 */
package com.obbedex.services.external.hex;

import android.net.Uri;

/**
 * 网页发起的支付请求：mumu_sdk://pay?... 及其参数
 */
public class PayRequest {
    public final Uri uri;

    public PayRequest(Uri uri) {
        this.uri = uri;
    }
}
