/*
 * Turns the install-referrer client's callbacks into one reply on a Flutter method result.
 * fetchReferrer builds a fresh client and listener for each call, and both callbacks go through
 * reply, which answers the result at most once and then ends the connection. The helper keeps no
 * state of its own, so the single instance from getInstance can serve overlapping calls.
 */
package plugin.facebook

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Asks the Play install-referrer service for this install's referrer and replies once: the
 * referrer when the service answers OK, else error "-1" naming the service's response.
 */
class InstallReferrerHelper private constructor() {

    fun fetchReferrer(result: Result, context: Context) {
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            private var replied = false

            // Both callbacks can fire on one connection, and a disconnect after setup would answer
            // a result already answered. The flag drops that second answer, while the connection
            // is still ended each time.
            private fun reply(answer: () -> Unit) {
                if (!replied) {
                    replied = true
                    answer()
                }
                client.endConnection()
            }

            override fun onInstallReferrerSetupFinished(responseCode: Int) = reply {
                when (responseCode) {
                    InstallReferrerResponse.OK -> try {
                        // Reading the details can throw, and then the exception's message is sent
                        // as the error.
                        result.success(client.installReferrer.installReferrer)
                    } catch (e: Exception) {
                        result.error("-1", e.message, null)
                    }
                    InstallReferrerResponse.SERVICE_UNAVAILABLE -> result.error("-1", "install referrer service unavailable", null)
                    InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> result.error("-1", "install referrer not supported", null)
                    else -> result.error("-1", "install referrer response $responseCode", null)
                }
            }

            override fun onInstallReferrerServiceDisconnected() = reply {
                result.error("-1", "install referrer service disconnected", null)
            }
        })
    }

    companion object {
        private val instance = InstallReferrerHelper()

        fun getInstance() = instance
    }
}
