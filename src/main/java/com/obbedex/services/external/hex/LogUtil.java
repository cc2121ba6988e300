/*
 * log writes info-level lines under the caller's tag, and logDebug joins its arguments with spaces
 * under the fixed MuMuSdk tag.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "MuMuSdk";

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logDebug(Object... parts) {
        Log.d(TAG, TextUtils.join(" ", parts));
    }
}
