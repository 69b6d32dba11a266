// Stand-in for Flutter's method channels: BinaryMessenger, MethodChannel and MethodCall. Calls carry
// their arguments as a Map in place of the binary codec.
package io.flutter.plugin.common

/** Keeps one handler a channel name; [send] is the entry by which the Dart side's part delivers a call. */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel]
            ?: return result.error("MissingPluginException", "No handler on channel $channel", null)
        handler.onMethodCall(call, result)
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Map<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments[key] as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(name, handler)

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}
