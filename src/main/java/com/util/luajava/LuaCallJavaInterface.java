package com.util.luajava;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

/**
 * Hands a result to the game's Lua code: the engine object below receives [target, message] and
 * passes it on to Lua.
 */
public class LuaCallJavaInterface {
    private static final String RECEIVER = "LuaCallJava";

    public static void SendMessage(String target, String message) {
        UnityPlayer.UnitySendMessage(RECEIVER, "OnJavaMessage", new JSONArray().put(target).put(message).toString());
    }
}
