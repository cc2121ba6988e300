// Stand-in for the login SDK's analytics upload: its server cannot be had here. It logs each
// event and action.
package com.obbedex.services.external.hex;

import android.util.Log;

public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEvent(int id, String name) {
        Log.i(TAG, "event " + id + " " + name);
    }

    public static void logAction(String action, String name) {
        Log.i(TAG, "action " + action + " " + name);
    }
}
