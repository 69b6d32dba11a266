// Stand-in for Flutter's FlutterActivity: creates a FlutterEngine in onCreate, attaches itself to
// it, and detaches and destroys it in onDestroy. No Dart code runs and nothing is drawn.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { it.attachToActivity(this) }
    }

    override fun onDestroy() {
        flutterEngine?.run {
            detachFromActivity()
            destroy()
        }
        super.onDestroy()
    }
}
