/*
 * Event kinds; EventSink sends each constant's name as the engine method.
 */
package com.dralanix.uniwebview.internal.obfuscated

enum class EventType {
    SafeBrowsingFinished
}
