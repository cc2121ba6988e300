// Stand-in for the Unity engine's player: the engine cannot be had here. It holds the current
// activity and logs each message that reaches the engine, where the game's scripts would get it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
