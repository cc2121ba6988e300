package com.dralanix.uniwebview.internal.obfuscated

/** A web view known to the engine by its name; its events go out through [eventSink]. */
class WebViewChannel(val name: String, val eventSink: EventSink = EventSink())
