/*
 * Hosts the Flutter UI. On creation it registers three custom message classes with the messaging
 * wrapper engine, blocks screenshots in non-debuggable builds, and adds a Facebook plugin to the
 * engine. Each start clears pending push notifications. Every step runs as a labelled task through
 * TaskRunner.runTask.
 */
package com.xv.joychat

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.WindowManager
import cn.rongcloud.im.wrapper.flutter.RCIMWrapperEngine
import com.xv.joychat.rong.CallRingMessage
import com.xv.joychat.rong.CustomPrivateMessage
import com.xv.joychat.rong.PrivateSystemMessage
import task.TaskRunner
import io.flutter.embedding.android.FlutterActivity
import io.rong.push.notification.RongNotificationInterface
import plugin.facebook.FacebookPlugin

class MainActivity : FlutterActivity() {
    private val tag = MainActivity::class.java.simpleName

    private fun registerMessageTypes() {
        RCIMWrapperEngine.getInstance().messageContentClassList = arrayListOf(
            CallRingMessage::class.java,
            CustomPrivateMessage::class.java,
            PrivateSystemMessage::class.java
        )
    }

    private fun preventScreenshots() {
        // 判断是否开启调试模式
        val isDebug = ((context.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (isDebug) {  // 调试模式,不添加限制
            return
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TaskRunner.runTask("注册自定义消息") { registerMessageTypes() }
        TaskRunner.runTask("保护隐私禁止用户截屏/录制") { preventScreenshots() }
        TaskRunner.runTask("初始化自定义插件") {
            // The !! throws if no Flutter engine is attached at this point.
            flutterEngine!!.plugins.add(FacebookPlugin())
        }

    }

    override fun onStart() {
        super.onStart()
        TaskRunner.runTask("移除FCM系统通知") {
            RongNotificationInterface.removeAllNotification(context)
        }
    }

}
