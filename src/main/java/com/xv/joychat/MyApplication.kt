/*
 * Sets up push handling when the app starts. onCreate runs initPush, which installs a PushListener
 * only when this process's name equals the package name. The process name is found by matching
 * this pid against the running app processes. The listener passes each arriving notification to
 * RongPushClient.recordPushArriveEvent and returns false from its arrival and click hooks; its
 * other callbacks are empty.
 */
package com.xv.joychat

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.util.Log
import task.TaskRunner
import io.flutter.app.FlutterApplication
import io.rong.push.PushEventListener
import io.rong.push.PushType
import io.rong.push.RongPushClient
import io.rong.push.notification.PushNotificationMessage

class MyApplication : FlutterApplication() {
    private val logTag = "application"

    private fun isMainProcess(context: Context): Boolean {
        // 获取App安装包信息
        val info = context.applicationInfo
        // Stays null if ActivityManager is unavailable or no process has this pid, which makes the
        // method return false.
        var processName: String? = null
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
        if (activityManager is ActivityManager) {
            val processInfos = activityManager.runningAppProcesses
            if (processInfos != null) {
                for (processInfo in processInfos) {
                    if (processInfo.pid == Process.myPid()) {
                        processName = processInfo.processName
                        break
                    }
                }
            }

        }

        // Example: a secondary process named with the package plus a ":push" suffix differs from
        // the package name, so the result is false.
        return info.packageName == processName
    }

    private fun initPush() {
        Log.d("推送初始化", "----------------------------")
        // 仅在主进程设置推送监听
        if (isMainProcess(this)) {
            // Secondary processes skip this, so only the main process installs the listener.
            RongPushClient.setPushEventListener(PushListener())
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(logTag, "onCreate!")
        TaskRunner.runTask("推送设置") { initPush() }
    }


    internal class PushListener : PushEventListener {
        override fun preNotificationMessageArrived(
            context: Context,
            pushType: PushType,
            notificationMessage: PushNotificationMessage
        ): Boolean {
            // Every arriving notification is recorded with its push type, whatever its content,
            // before false is returned.
            RongPushClient.recordPushArriveEvent(context, pushType, notificationMessage)
            return false
        }

        override fun afterNotificationMessageArrived(
            context: Context,
            pushType: PushType,
            notificationMessage: PushNotificationMessage
        ) {
        }

        override fun onNotificationMessageClicked(
            context: Context,
            pushType: PushType,
            notificationMessage: PushNotificationMessage
        ): Boolean {
            Log.d("推送点击", "onNotificationMessageClicked！")
            return false
        }

        override fun onThirdPartyPushState(pushType: PushType, action: String, resultCode: Long) {
        }

        override fun onTokenReceived(pushType: PushType?, token: String?) {
        }

        override fun onTokenReportResult(
            reportType: PushType?,
            code: Int,
            finalType: PushType?,
            finalToken: String?
        ) {
        }
    }

}
