/*
 * Subclasses receive either the typed response or an error code with a message, and the activity
 * set at construction never changes.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

/**
 * 服务器请求的回调，绑定发起请求的 Activity
 */
public abstract class ApiCallback<T> {
    protected final Activity activity;

    public ApiCallback(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(T response);

    public abstract void onError(int code, String message);
}
