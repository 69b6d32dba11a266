// Stand-in for RongCloud's push notification classes: the pushed message, and the helper that
// clears the app's posted notifications.
package io.rong.push.notification

import android.app.NotificationManager
import android.content.Context

class PushNotificationMessage(val pushId: String, val pushContent: String)

object RongNotificationInterface {
    @JvmStatic
    fun removeAllNotification(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }
}
