package com.dralanix.uniwebview.internal.obfuscated

import com.unity3d.player.UnityPlayer

/** Sends a channel's events to the engine object of the same name. */
class EventSink {
    fun send(name: String, type: EventType, payload: String) {
        UnityPlayer.UnitySendMessage(name, type.name, payload)
    }
}
