package com.dralanix.uniwebview.internal.obfuscated

/** The open safe-browsing sites (their URLs), keyed by the name of the channel that opened them. */
object SafeBrowsingRegistry {
    val sites = HashMap<String, String>()
}
