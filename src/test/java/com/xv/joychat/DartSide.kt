package com.xv.joychat

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The plugin's channel, as the Dart side names it. */
const val CHANNEL = "WIAS00yqpYCYCK5z"

/** Sends a call on the plugin's channel and waits up to ten seconds for the reply. */
fun send(messenger: BinaryMessenger, method: String, arguments: Map<String, Any?> = emptyMap()): String {
    var reply: String? = null
    messenger.send(CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) {
            reply = "success: $result"
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            reply = "error $errorCode: $errorMessage"
        }
    })
    val deadline = System.currentTimeMillis() + 10_000
    while (reply == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (reply == null) Thread.sleep(10)
    }
    return reply ?: "no reply"
}

/**
 * The start: launches the app under Robolectric and plays the Dart side, sending each line of the
 * file named by -Dcalls (a JSON object: "method" and the arguments) and printing each reply.
 */
@RunWith(RobolectricTestRunner::class)
class DartSide {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        File(System.getProperty("calls") ?: "calls.jsonl").readLines().filter { it.isNotBlank() }.forEach { line ->
            val json = JSONObject(line)
            val arguments = json.keys().asSequence().filter { it != "method" }.associateWith { json.get(it) }
            val method = json.getString("method")
            println("$method -> ${send(activity.flutterEngine!!.dartExecutor, method, arguments)}")
        }
    }
}
