/*
 * Connects a Flutter method channel to Android-side work: it sets up the Facebook SDK and logs app
 * events, gathers package and device details, opens store and home-screen intents, and passes file
 * uploads and install-referrer lookups to helper objects. onAttachedToEngine must run first,
 * because it creates the channel and stores the application context that nearly every handler
 * uses. onMethodCall then picks a branch by method name and answers through the Result. The
 * activity reference is held only between the attach and detach callbacks and is read only by
 * getAppPushInfo, while fbInitialized and pushInfoSent make SDK setup and push-message delivery
 * happen once per plugin instance.
 */
package plugin.facebook

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.Currency
import java.util.HashMap
import java.util.Locale
import org.json.JSONException

class FacebookPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Set in onAttachedToEngine; reading either lateinit field before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Stays null until createFileUploadInstance runs, and fileUpload dereferences it with !!, so
     * that call depends on createFileUploadInstance coming first.
     */
    private var uploader: FileUploader? = null
    private var activity: Activity? = null
    /**
     * Once true, every later getAppPushInfo call answers with an empty string.
     */
    private var pushInfoSent: Boolean = false
    private var fbInitialized: Boolean = false

    /**
     * An empty name returns at once. A positive money value logs a USD purchase of that amount and
     * also puts the amount, as a string, under EVENT_PARAM_NUM_ITEMS; the name itself is not sent
     * in that case. For example, money 9.99 logs a purchase of 9.99 USD, while null or 0.0 logs a
     * plain event called name. Errors are only logged, so the channel caller still receives
     * success.
     */
    private fun logFbEvent(name: String, money: Double?) {
        try {
            if (name.isEmpty()) return
                val needSend = money != null && money > 0
                // Send data to Facebook Analytics
                val bundle = Bundle()
                val logger = AppEventsLogger.newLogger(context)
                if (needSend) {
                    bundle.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, money.toString())
                    logger.logPurchase(BigDecimal(money!!), Currency.getInstance("USD"), bundle)
                } else {
                    logger.logEvent(name)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            Log.e("fbReporting", "${e.message}")
        }
    }

    /**
     * On API 28 and above the long version code is used; older releases widen the int versionCode.
     */
    @Suppress("DEPRECATION")
    private  fun getVersionCode(info: PackageInfo): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            info.versionCode.toLong()
        }
    }

    /**
     * Returns an empty string unless both model and manufacturer are non-empty. The manufacturer
     * is always URL-encoded, but the model goes through encodeForHeader. For example, manufacturer
     * "Google" with model "Pixel 7" gives "Google_Pixel 7", because a space is printable ASCII and
     * is left as it is.
     */
    private fun getDeviceMode(): String {
        var deviceMode = ""
        var model = Build.MODEL
        if (model.isNotEmpty()) {
            if (Build.MANUFACTURER.isNotEmpty()) {
                var brand = URLEncoder.encode(Build.MANUFACTURER, "utf-8")
                model = encodeForHeader(model)
                deviceMode = "$brand" + "_" + "$model"
            }
        }
        return deviceMode
    }

    /**
     * Returns the "message" extra of the launch intent, or an empty string when there is no
     * intent, no extras or no such key.
     */
    private fun getPushMessage(intent: Intent?): String {
        val extras = intent?.extras
        if (extras != null) {
            try {
                if (extras.containsKey("message")) {
                   return extras.getString("message") ?: ""
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return ""
    }



    /**
     * API 24 and above returns the first entry of the locale list; older releases fall back to the
     * single deprecated locale field.
     */
    private fun getLocale(mContext: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mContext.resources.configuration.locales[0]
        } else {
            mContext.resources.configuration.locale
        }
    }

    /**
     * Prefers the network country ISO, upper-cased, so "us" becomes "US". When there is no
     * telephony service or the ISO is empty, it uses the locale's country instead, and any
     * exception gives an empty string.
     */
    private fun getNationality(): String {
        try {
            val manager: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    ?: return getLocale(context).country
            val nationality = manager.networkCountryIso
            return if (!nationality.isNullOrEmpty()) {
                nationality.uppercase()
            } else getLocale(context).country
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Flags 0 request only basic package fields. Android 13 and above need the PackageInfoFlags
     * overload.
     */
    @Suppress("DEPRECATION")
    private fun getPackageInfo(context: Context): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }

    /**
     * Returns the WebView default user agent, or an empty string if WebView cannot provide it.
     */
    private fun getUserAgent(): String {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the user-set device name, URL-encoded, so "My Phone" becomes "My+Phone"; a missing
     * or empty setting gives an empty string.
     */
    private fun getDeviceName(): String {
        val deviceName = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        return if (deviceName.isNullOrEmpty()) "" else URLEncoder.encode(deviceName, "utf-8")
    }

    /**
     * Newlines are removed first. If every remaining character is printable ASCII (codes 32 to
     * 126), the string comes back unchanged; the first character outside that range makes the
     * whole string URL-encoded. For example, "Pixel\n7" becomes "Pixel7", and "Café" becomes
     * "Caf%C3%A9".
     */
    private fun encodeForHeader(userAgent: String): String {
        if (TextUtils.isEmpty(userAgent)) {
            return ""
        }
        var agent = userAgent.replace("\n", "");
        val length = agent.length
        for (i in 0 until length) {
            val c = agent[i]
            if (c.code > 31 && c.code < 127) {
                continue
            }
            return try {
                URLEncoder.encode(agent, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ""
            }
        }
        return agent
    }

    /**
     * First tries the Play Store app through a market URI. If starting it throws, for example when
     * no activity handles that intent, it opens the web store page instead. NEW_TASK is needed
     * because the context here is the application context, not an activity.
     */
    private fun openStore(playPackage: String) {
        try {
            if (playPackage.isNotEmpty()) {
               val uri = Uri.parse("market://details?id=$playPackage")
               val goToMarket = Intent(Intent.ACTION_VIEW, uri)
               goToMarket.setPackage("com.android.vending")
               goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
               context.startActivity(goToMarket)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val uriStr = "https://play.google.com/store/apps/details?id=$playPackage"
            val uri = Uri.parse(uriStr)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(goToMarket)
        }
    }

    fun logActivateApp() {
        try {
            val logger = AppEventsLogger.newLogger(context)
            logger.logEvent("fb_mobile_activate_app");
        } catch (e: Exception) {
            Log.e("[Fb]", "fb启动" + e.message);
        }
    }

    /**
     * Repeated calls return early after the first success. The flag is set only once
     * fullyInitialize returns, so an exception during setup leaves it false and lets a later call
     * try again. The context cast works because it holds the application context from the engine
     * binding.
     */
    fun initFacebook(id: String, token: String) {
        if(fbInitialized){
            return
        }
       FacebookSdk.setApplicationId(id)
       FacebookSdk.setClientToken(token)
       FacebookSdk.setApplicationId(id)
       FacebookSdk.setClientToken(token)
       FacebookSdk.setAdvertiserIDCollectionEnabled(true)
       FacebookSdk.setAutoLogAppEventsEnabled(true)
       FacebookSdk.setAutoInitEnabled(true)
       FacebookSdk.fullyInitialize()
       fbInitialized = true
       AppEventsLogger.activateApp(context as Application)
       logActivateApp()
    }

    /**
     * The stored activity is the only source of the launch intent read by getAppPushInfo.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // The Dart side must use exactly this channel name, or no calls reach this handler.
        this.channel = MethodChannel(flutterPluginBinding.binaryMessenger, "WIAS00yqpYCYCK5z")
        this.channel.setMethodCallHandler(this)
        this.context = flutterPluginBinding.applicationContext
    }

    /**
     * Both kinds of detach clear the activity, so getAppPushInfo reports an error until the plugin
     * is attached again.
     */
    override fun onDetachedFromActivity() {
        onDetachedFromActivityForConfigChanges()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        this.activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        this.channel.setMethodCallHandler(null)
    }

    /**
     * Error codes: "-1" for bad arguments or failed operations, "-20" for an unknown method or a
     * missing package, and "-19" for any other Throwable.
     */
    @SuppressLint("HardwareIds")

    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            if (call.method == "initFFBB") {
                val fbId = call.argument<String>("ffbbId")
                val fbToken = call.argument<String>("ffbbToken")
                // Both values must be non-empty; the id is checked first, so when both are missing
                // the reply names ffbbId.
                if (fbId != null && fbId.isNotEmpty()) {
                    if (fbToken != null && fbToken.isNotEmpty()) {
                        try {
                            initFacebook(fbId, fbToken)
                            result.success(true)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            result.error("-1", e.message, null);
                        }
                    } else {
                        result.error("-1", "error ffbbToken", null);
                    }
                } else {
                    result.error("-1", "error ffbbId", null);
                }
                return
            } else if(call.method == "fbEventReporting"){
                val name = call.argument<String>("name")
                val amount = call.argument<Double?>("money")
                if (name != null && name.isNotEmpty()) {
                    logFbEvent(name, amount)
                }
                // The reply is success even when the name is missing and nothing is logged.
                result.success("")
           } else if(call.method  == "createFileUploadInstance") {
                val authUrl = call.argument<String>("authUrl")
                val bucket = call.argument<String>("b")
                // Any previous uploader is replaced. The bucket is set only when it is non-empty.
                uploader = FileUploader(authUrl)
                if(!bucket.isNullOrEmpty()){
                    uploader!!.setBucket(bucket)
                }
                result.success("")
            }else if(call.method  == "fileUpload") {
                val localPath = call.argument<String>("localPath")
                val uploadPath = call.argument<String>("path")
                val bucket = call.argument<String>("b")
                // A non-empty bucket here replaces the one set when the uploader was created.
                if(!bucket.isNullOrEmpty()){
                    uploader!!.setBucket(bucket)
                }
                try {
                    // The reply comes later through the listener: onSuccess returns the upload
                    // path and onError returns the message. Progress updates are ignored.
                    uploader!!.upload(localPath,uploadPath, context, object :
                        UploadListener {
                        override fun onSuccess() {
                            result.success(uploadPath)
                        }

                        override fun onError(message: String?) {
                            result.error("-1", message, null);
                        }

                        override fun onProgress(bytesCurrent: Long, bytesTotal: Long) {

                        }

                    })
                } catch (e: Throwable) {
                    Log.e("FileUpload", "上传报错")
                    e.printStackTrace();
                    result.error("-1", e.message, null);
                }
            } else if(call.method == "basicPhoneData"){
                // The short map keys are what the Dart side reads, so renaming them breaks the
                // caller.
                val packageInfo =  getPackageInfo(context)
                val info = HashMap<String, String?>()
                info["v"] =  packageInfo.versionName
                info["bv"] = getVersionCode(packageInfo).toString()
                info["dn"] =  getDeviceName()
                info["deviceMode"] =  getDeviceMode()
                info["os"] =  Build.VERSION.RELEASE ?: ""
                // The user agent is URL-encoded here as well, so the Dart side receives a
                // percent-encoded string.
                info["ua"] =  URLEncoder.encode(getUserAgent(),"utf-8")
                result.success(info)
            } else if(call.method == "nationality") {
                result.success(getNationality())
           } else if(call.method == "googleInstallReferrer") {
               // The Result is handed to the helper, which sends the reply itself.
               val helper = InstallReferrerHelper.getInstance()
               helper.fetchReferrer(result, context)
           } else if(call.method == "viewUpdates") {
               val packageName = this.context.packageName
               openStore(packageName)
               result.success("")
           } else if(call.method ==  "returnToTheDesktop") {
                // Opens the launcher home screen; the app's own tasks stay in the background.
                val home = Intent()
                home.action = Intent.ACTION_MAIN
                home.addCategory(Intent.CATEGORY_HOME)
                home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(home)
                result.success("")
           }else if(call.method == "getAppPushInfo"){
               if(pushInfoSent){
                   result.success("")
               }else{
                   try {
                       // Without an attached activity the flag stays false, so the Dart side can
                       // ask again later.
                       if(activity == null){
                           result.error("-1", "attachActivity没有", null)
                       }else{
                           result.success( getPushMessage(activity!!.intent))
                           // The flag is set even when the message is empty, so the launch intent
                           // is read at most once.
                           pushInfoSent = true
                       }
                   }catch (e: Throwable) {
                        result.error("-1", e.message, null)
                   }
               }
           } else{
                result.error("-20", "not found method", null)
           }
        } catch (e: PackageManager.NameNotFoundException) {
            result.error("-20", "not found method", null)
        } catch (e: Throwable) {
            e.printStackTrace()
            result.error("-19", e.message ?: "", null)
        }
    }

    /**
     * After a configuration change the new activity replaces the one cleared on detach.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }
}
