// Stand-in for RongCloud's push SDK client: keeps the app's listener, where the push service's part
// delivers pushes to it, and records each arrival it is told of. It reaches no push server.
package io.rong.push

import android.content.Context
import android.util.Log
import io.rong.push.notification.PushNotificationMessage

enum class PushType { RONG, GOOGLE }

interface PushEventListener {
    fun preNotificationMessageArrived(context: Context, pushType: PushType, notificationMessage: PushNotificationMessage): Boolean

    fun afterNotificationMessageArrived(context: Context, pushType: PushType, notificationMessage: PushNotificationMessage)

    fun onNotificationMessageClicked(context: Context, pushType: PushType, notificationMessage: PushNotificationMessage): Boolean

    fun onThirdPartyPushState(pushType: PushType, action: String, resultCode: Long)

    fun onTokenReceived(pushType: PushType?, token: String?)

    fun onTokenReportResult(reportType: PushType?, code: Int, finalType: PushType?, finalToken: String?)
}

object RongPushClient {
    var pushEventListener: PushEventListener? = null
        private set
    val arrivals = ArrayList<Pair<PushType, PushNotificationMessage>>()

    @JvmStatic
    fun setPushEventListener(listener: PushEventListener?) {
        pushEventListener = listener
    }

    @JvmStatic
    fun recordPushArriveEvent(context: Context, pushType: PushType, notificationMessage: PushNotificationMessage) {
        arrivals.add(pushType to notificationMessage)
        Log.i("RongPushClient", "arrived: $pushType ${notificationMessage.pushContent}")
    }
}
