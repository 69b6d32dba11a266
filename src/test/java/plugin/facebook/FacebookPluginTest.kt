/*
 * Robolectric tests of the Facebook plugin's channel methods, each sent through the same send
 * helper the Dart side uses. They cover intents started from the application, device data and
 * nationality, and push info read once from the activity's intent. They also cover events logged
 * through the stub logger, uploads to a local storage server, to a refused port and to a server
 * answering 500, and the install-referrer reply.
 */
package plugin.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.sun.net.httpserver.HttpServer
import com.xv.joychat.CHANNEL
import com.xv.joychat.MainActivity
import com.xv.joychat.send
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import storage.startStorageServer

@RunWith(RobolectricTestRunner::class)
class FacebookPluginTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * As a field, this is built again for each test instance JUnit creates, so every test gets its
     * own activity, engine and plugin.
     */
    private val messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor

    private fun call(method: String, vararg arguments: Pair<String, Any?>) = send(messenger, method, mapOf(*arguments))

    @Test
    fun intentsStartFromTheApplication() {
        assertEquals("success: ", call("returnToTheDesktop"))
        val home = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME) && home.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals("success: ", call("viewUpdates"))
        assertEquals(Uri.parse("market://details?id=com.xv.joychat"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun deviceData() {
        ShadowBuild.setManufacturer("Google")
        // The newline in the model does not reach deviceMode, which joins manufacturer and model
        // with an underscore: "Google_Pixel 7".
        ShadowBuild.setModel("Pixel\n 7")
        var info: Map<*, *>? = null
        messenger.send(CHANNEL, MethodCall("basicPhoneData", emptyMap()), object : MethodChannel.Result {
            override fun success(result: Any?) { info = result as Map<*, *> }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        })
        assertEquals(setOf("v", "bv", "dn", "deviceMode", "os", "ua"), info!!.keys)
        assertEquals("Google_Pixel 7", info!!["deviceMode"])

        RuntimeEnvironment.setQualifiers("fr-rFR")
        assertEquals("success: FR", call("nationality"))
        // A network country set on the telephony service wins over the locale's FR, and its
        // lower-case "br" comes back upper-cased.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso("br")
        assertEquals("success: BR", call("nationality"))
    }

    @Test
    fun pushInfoNeedsAnActivityAndIsSentOnce() {
        val engine = FlutterEngine(app)
        engine.plugins.add(FacebookPlugin())
        // A bare engine with no activity gives error -1. Once it is attached to an activity whose
        // intent carries "message", the first call returns that text and the second returns empty,
        // so the extra is read once.
        assertTrue(send(engine.dartExecutor, "getAppPushInfo").startsWith("error -1"))
        engine.attachToActivity(Robolectric.buildActivity(Activity::class.java, Intent().putExtra("message", "{\"id\":7}")).get())
        assertEquals("success: {\"id\":7}", send(engine.dartExecutor, "getAppPushInfo"))
        assertEquals("success: ", send(engine.dartExecutor, "getAppPushInfo"))
        // The unknown method reaches the plugin's own -20 error, not the messenger's
        // missing-plugin error, because the plugin holds the channel.
        assertEquals("error -20: not found method", call("noSuchMethod"))
    }

    @Test
    fun facebookEvents() {
        AppEventsLogger.events.clear()
        // Each missing argument is named in the error. The repeated good call still answers true
        // but logs no second activation.
        assertEquals("error -1: error ffbbId", call("initFFBB", "ffbbToken" to "t"))
        assertEquals("error -1: error ffbbToken", call("initFFBB", "ffbbId" to "1"))
        assertEquals("success: true", call("initFFBB", "ffbbId" to "1", "ffbbToken" to "t"))
        assertEquals("success: true", call("initFFBB", "ffbbId" to "1", "ffbbToken" to "t"))
        assertEquals(listOf("activateApp", "fb_mobile_activate_app"), AppEventsLogger.events.map { it.name })

        AppEventsLogger.events.clear()
        assertEquals("success: ", call("fbEventReporting", "name" to "buy", "money" to 4.99))
        assertEquals("success: ", call("fbEventReporting", "name" to "open"))
        assertEquals("success: ", call("fbEventReporting"))
        val (purchase, plain) = AppEventsLogger.events
        // BigDecimal(4.99) keeps the double's exact binary value, so the plugin must build the
        // amount from the double the same way. The item-count parameter holds the text "4.99".
        assertEquals(BigDecimal(4.99) to "USD", purchase.amount to purchase.currency!!.currencyCode)
        assertEquals("4.99", purchase.parameters!!.getString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS))
        assertEquals("open", plain.name)
        assertEquals(2, AppEventsLogger.events.size)
    }

    @Test
    fun fileUpload() {
        val local = folder.newFile("photo.jpg").apply { writeBytes(ByteArray(100_000) { it.toByte() }) }
        assertTrue(call("fileUpload", "localPath" to local.path, "path" to "a.jpg").startsWith("error"))

        val store = folder.newFolder("store")
        val server = startStorageServer(0, store)
        // The "b" argument becomes the bucket, so the file lands at store/bucket/u/1/photo.jpg,
        // and the success echoes the remote path.
        call("createFileUploadInstance", "authUrl" to "http://127.0.0.1:${server.address.port}", "b" to "bucket")
        assertEquals("success: u/1/photo.jpg", call("fileUpload", "localPath" to local.path, "path" to "u/1/photo.jpg"))
        assertArrayEquals(local.readBytes(), File(store, "bucket/u/1/photo.jpg").readBytes())
        assertTrue(call("fileUpload", "localPath" to "/no/such/file", "path" to "x").startsWith("error -1"))
        server.stop(0)

        // Closing the ServerSocket leaves a free port with nothing listening, so the upload fails
        // with ConnectException.
        val port = ServerSocket(0).use { it.localPort }
        call("createFileUploadInstance", "authUrl" to "http://127.0.0.1:$port")
        assertTrue(call("fileUpload", "localPath" to local.path, "path" to "x").startsWith("error -1: java.net.ConnectException"))

        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A bodyless 500 becomes FileUploader's "HTTP 500 Internal Server Error" text.
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        call("createFileUploadInstance", "authUrl" to "http://127.0.0.1:${failing.address.port}")
        assertEquals("error -1: HTTP 500 Internal Server Error", call("fileUpload", "localPath" to local.path, "path" to "x"))
        failing.stop(0)
    }

    @Test
    fun installReferrer() {
        // The stub answers service unavailable until referrerForTest is set. The finally block
        // clears it so later tests see that default again.
        assertEquals("error -1: install referrer service unavailable", call("googleInstallReferrer"))
        InstallReferrerClient.referrerForTest = "utm_source=friend"
        try {
            assertEquals("success: utm_source=friend", call("googleInstallReferrer"))
        } finally {
            InstallReferrerClient.referrerForTest = null
        }
    }
}
