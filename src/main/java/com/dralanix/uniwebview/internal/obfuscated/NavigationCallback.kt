/*
 * Reacts to navigation events from a custom tab tied to a WebViewChannel. When the tab is hidden,
 * it removes the channel's name from SafeBrowsingRegistry and tells the channel's event sink that
 * safe browsing finished.
 */
package com.dralanix.uniwebview.internal.obfuscated

import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback

class NavigationCallback(private val host: WebViewChannel) : CustomTabsCallback() {
    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
        Logger.log(LogLevel.INFO, "onNavigationEvent: $navigationEvent")
        // Hiding the custom tab ends the safe browsing session.
        if (navigationEvent == CustomTabsCallback.TAB_HIDDEN) {
            val webViewName = host.name
            Logger.log(LogLevel.DEBUG, "Removing safe browsing from manager: $webViewName")
            // If the name has no entry, nothing is removed.
            SafeBrowsingRegistry.sites.remove(webViewName)
            // Sent with an empty payload on every TAB_HIDDEN event, even when nothing was removed.
            host.eventSink.send(host.name, EventType.SafeBrowsingFinished, "")
        }
    }
}
