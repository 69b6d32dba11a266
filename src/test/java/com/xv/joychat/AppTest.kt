/*
 * Robolectric tests of the app's start-up wiring. They check that starting MainActivity registers
 * the three custom message classes and answers the plugin channel, and that the window blocks
 * screenshots unless the app is debuggable. They check that notifications are cleared on start and
 * on restart, that the push listener is set only in the main process, that TaskRunner goes on
 * after a throwing step, and that each message class gives back its JSON under a tag of its own.
 * The stubs keep what the app hands them, so the assertions read that state back.
 */
package com.xv.joychat

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import android.view.WindowManager
import cn.rongcloud.im.wrapper.flutter.RCIMWrapperEngine
import com.xv.joychat.rong.CallRingMessage
import com.xv.joychat.rong.CustomPrivateMessage
import com.xv.joychat.rong.PrivateSystemMessage
import io.rong.imlib.model.MessageTag
import io.rong.push.PushType
import io.rong.push.RongPushClient
import io.rong.push.notification.PushNotificationMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import task.TaskRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication

    @Test
    fun startedActivityRegistersMessagesAndAnswersTheChannel() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(
            listOf(CallRingMessage::class.java, CustomPrivateMessage::class.java, PrivateSystemMessage::class.java),
            RCIMWrapperEngine.getInstance().messageContentClassList
        )
        assertEquals("success: US", send(activity.flutterEngine!!.dartExecutor, "nationality"))
    }

    @Test
    fun screenshotsAreBlockedUnlessDebuggable() {
        fun secure() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        // FLAG_DEBUGGABLE is read when each new activity is built. Clearing it and then setting it
        // on the shared application info therefore flips FLAG_SECURE between the two builds.
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertTrue(secure())
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertFalse(secure())
    }

    @Test
    fun everyOnStartRemovesNotifications() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        val notification = Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info).build()
        manager.notify(1, notification)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The notification posted before the activity started is gone after setup, and the one
        // posted later is gone after restart. So clearing runs on every start, not just the first.
        assertEquals(0, shadowOf(manager).size())
        manager.notify(2, notification)
        controller.pause().stop().restart()
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun pushListenerIsRegisteredInTheMainProcessOnly() {
        val listener = RongPushClient.pushEventListener
        assertTrue(listener is MyApplication.PushListener)
        val message = PushNotificationMessage("id-1", "hello")
        RongPushClient.arrivals.clear()
        // The listener answers false and still passes the arrival to recordPushArriveEvent, which
        // the stub keeps in arrivals.
        assertFalse(listener!!.preNotificationMessageArrived(app, PushType.RONG, message))
        assertEquals(listOf(PushType.RONG to message), RongPushClient.arrivals)
        assertFalse(listener.onNotificationMessageClicked(app, PushType.RONG, message))

        // With only a ":push" process listed under this pid, the app sees itself outside the main
        // process, so a fresh onCreate leaves the listener unset.
        val other = ActivityManager.RunningAppProcessInfo("com.xv.joychat:push", android.os.Process.myPid(), null)
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(other))
        RongPushClient.setPushEventListener(null)
        app.onCreate()
        assertNull(RongPushClient.pushEventListener)
    }

    @Test
    fun taskRunnerGoesOnAfterAThrowingStep() {
        var ran = false
        TaskRunner.runTask("broken") { throw IllegalStateException("boom") }
        TaskRunner.runTask("next") { ran = true }
        assertTrue(ran)
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg.contains("broken") })
    }

    @Test
    fun messagesEncodeBackTheirContentUnderTagsOfTheirOwn() {
        // The JSON is already compact, with keys in the order they were written, so the encoded
        // bytes can match the input exactly.
        val json = """{"from":"u1","text":"hi","at":1700000000}"""
        val messages = listOf(CallRingMessage(json.toByteArray()), CustomPrivateMessage(json.toByteArray()), PrivateSystemMessage(json.toByteArray()))
        messages.forEach { assertEquals(json, String(it.encode())) }
        // Three tag values collapsing to a set of size 3 shows that no two classes share a tag.
        assertEquals(3, messages.map { it.javaClass.getAnnotation(MessageTag::class.java)!!.value }.toSet().size)
    }
}
