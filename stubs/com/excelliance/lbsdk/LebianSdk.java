// Stand-in for the update SDK: it cannot be had here. It keeps the privacy flag, answers every
// query with "no update", and restarts the app through its launch activity.
package com.excelliance.lbsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LebianSdk {
    private static final String TAG = "LebianSdk";
    /** Result code of a query that found no newer version. */
    public static final int NO_UPDATE = 0;
    private static boolean privacyChecked = false;

    public static void setPrivacyChecked(Context context) {
        privacyChecked = true;
        Log.i(TAG, "privacy checked");
    }

    public static void queryUpdate(Activity activity, IQueryUpdateCallback callback, Object extra) {
        if (!privacyChecked) {
            Log.w(TAG, "queryUpdate before the privacy check: ignored");
            return;
        }
        Log.i(TAG, "queryUpdate: no update");
        callback.onUpdateResult(NO_UPDATE);
    }

    public static void restartGame(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.i(TAG, "restartGame: " + intent.getComponent().getClassName());
        context.startActivity(intent);
    }
}
