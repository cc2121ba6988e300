/*
 * Maps each level to the android.util.Log priority that Logger writes with.
 */
package com.dralanix.uniwebview.internal.obfuscated

import android.util.Log

enum class LogLevel(val priority: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO)
}
