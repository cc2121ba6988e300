/*
 * Writes messages to the Android log under tag WebViewPlugin, at the level's priority.
 */
package com.dralanix.uniwebview.internal.obfuscated

import android.util.Log

object Logger {
    fun log(level: LogLevel, message: String) {
        Log.println(level.priority, "WebViewPlugin", message)
    }
}
