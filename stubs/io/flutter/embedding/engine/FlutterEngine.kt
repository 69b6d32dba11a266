// Stand-in for Flutter's FlutterEngine: holds the messenger that method channels register on, and
// attaches added plugins to itself and to the activity it is attached to. It runs no Dart code.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = BinaryMessenger()
    val plugins = Plugins()
    private val pluginBinding = FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor)
    private val added = ArrayList<FlutterPlugin>()
    private var activity: Activity? = null

    inner class Plugins {
        fun add(plugin: FlutterPlugin) {
            added.add(plugin)
            plugin.onAttachedToEngine(pluginBinding)
            val current = activity
            if (current != null && plugin is ActivityAware) {
                plugin.onAttachedToActivity(ActivityPluginBinding(current))
            }
        }
    }

    fun attachToActivity(activity: Activity) {
        this.activity = activity
        added.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(ActivityPluginBinding(activity)) }
    }

    fun detachFromActivity() {
        activity = null
        added.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
    }

    fun destroy() {
        added.forEach { it.onDetachedFromEngine(pluginBinding) }
        added.clear()
    }
}
