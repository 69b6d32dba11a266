// Stand-in for the Facebook SDK's setup calls, under the names the plugin calls: each keeps what it
// is given. It reaches no server.
package com.facebook

object FacebookSdk {
    val kept = LinkedHashMap<String, Any>()

    @JvmStatic fun X(value: String) { kept["X"] = value }
    @JvmStatic fun a0(value: String) { kept["a0"] = value }
    @JvmStatic fun W(value: Boolean) { kept["W"] = value }
    @JvmStatic fun Z(value: Boolean) { kept["Z"] = value }
    @JvmStatic fun Y(value: Boolean) { kept["Y"] = value }
    @JvmStatic fun j() { kept["j"] = true }
}
