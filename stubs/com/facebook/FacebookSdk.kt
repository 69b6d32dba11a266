// Stand-in for the Facebook SDK's setup calls, under the names the plugin calls: each keeps what it
// is given. It reaches no server.
package com.facebook

object FacebookSdk {
    val kept = LinkedHashMap<String, Any>()

    @JvmStatic fun setApplicationId(value: String) { kept["setApplicationId"] = value }
    @JvmStatic fun setClientToken(value: String) { kept["setClientToken"] = value }
    @JvmStatic fun setAdvertiserIDCollectionEnabled(value: Boolean) { kept["setAdvertiserIDCollectionEnabled"] = value }
    @JvmStatic fun setAutoLogAppEventsEnabled(value: Boolean) { kept["setAutoLogAppEventsEnabled"] = value }
    @JvmStatic fun setAutoInitEnabled(value: Boolean) { kept["setAutoInitEnabled"] = value }
    @JvmStatic fun fullyInitialize() { kept["fullyInitialize"] = true }
}
