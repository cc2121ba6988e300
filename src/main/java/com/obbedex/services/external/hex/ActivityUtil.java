/*
 * Walks a context's base-context chain until it reaches an Activity. It returns null once a
 * context is not a ContextWrapper, such as the plain context beneath an Application.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtil {
    /**
     * 从 Context 包装链中找到 Activity，没有时为 null
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
