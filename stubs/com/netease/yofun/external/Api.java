// Stand-in for the channel SDK (sign-in, billing, analytics): it cannot be had here. Its splash
// ends after a second, login signs in a guest made on this device, pay always answers unpaid,
// game events are logged, and quit asks through a two-button dialog.
package com.netease.yofun.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Api {
    private static final String TAG = "YofunApi";
    private static final long SPLASH_MILLIS = 1000;
    /** Pay result code: no billing here, so no order is ever paid. */
    public static final int PAY_UNPAID = 1;
    private static Api instance;
    private final List<HubAction> actions = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public void register(HubAction action) {
        if (!actions.contains(action)) {
            actions.add(action);
        }
    }

    public void unregister(HubAction action) {
        actions.remove(action);
    }

    private List<HubAction> registered() {
        return new ArrayList<>(actions);
    }

    public void setDebugMode(boolean debug) {
        Log.i(TAG, "debug mode " + debug);
    }

    public void splashCreate(Activity activity) {
        Log.i(TAG, "splash shown");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "splash ended");
                for (HubAction action : registered()) {
                    action.onSplash();
                }
            }
        }, SPLASH_MILLIS);
    }

    public void login(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("yofun_guest", Activity.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = "guest_" + UUID.randomUUID().toString().substring(0, 8);
            prefs.edit().putString("uid", uid).apply();
        }
        UserInfo user = new UserInfo(uid, UUID.randomUUID().toString());
        Log.i(TAG, "login: " + user);
        for (HubAction action : registered()) {
            action.onLogin(0, "", user);
        }
    }

    public void pay(Activity activity, PayInfo payInfo) {
        Log.i(TAG, "pay: " + payInfo + " -> unpaid");
        for (HubAction action : registered()) {
            action.onPay(PAY_UNPAID, "unpaid", payInfo);
        }
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        Log.i(TAG, "uploadGameEventInfo: " + info);
    }

    public void quit(Activity activity) {
        Log.i(TAG, "quit dialog shown");
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> answerQuit(true))
                .setNegativeButton("取消", (dialog, which) -> answerQuit(false))
                .show();
    }

    private void answerQuit(boolean isExit) {
        Log.i(TAG, "quit answered: " + isExit);
        for (HubAction action : registered()) {
            action.onQuit(isExit);
        }
    }
}
