// Stand-in for the Facebook SDK's setup calls, under the names the plugin calls. Each takes what it
// is given and does nothing with it: no setting is read back, and it reaches no server.
package com.facebook

object FacebookSdk {
    @JvmStatic fun setApplicationId(value: String) {}
    @JvmStatic fun setClientToken(value: String) {}
    @JvmStatic fun setAdvertiserIDCollectionEnabled(value: Boolean) {}
    @JvmStatic fun setAutoLogAppEventsEnabled(value: Boolean) {}
    @JvmStatic fun setAutoInitEnabled(value: Boolean) {}
    @JvmStatic fun fullyInitialize() {}
}
