// Stand-in for the Play install-referrer client library. It answers as a device without the Play
// Store does (service unavailable), unless a test's own call set [InstallReferrerClient.referrerForTest].
package com.android.installreferrer.api

import android.content.Context

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)

    fun onInstallReferrerServiceDisconnected()
}

class ReferrerDetails(val installReferrer: String)

class InstallReferrerClient private constructor() {
    private var referrer: String? = null

    object InstallReferrerResponse {
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
    }

    class Builder(context: Context) {
        fun build() = InstallReferrerClient()
    }

    fun startConnection(listener: InstallReferrerStateListener) {
        referrer = referrerForTest
        listener.onInstallReferrerSetupFinished(
            if (referrer != null) InstallReferrerResponse.OK else InstallReferrerResponse.SERVICE_UNAVAILABLE
        )
    }

    val installReferrer: ReferrerDetails
        get() = ReferrerDetails(checkNotNull(referrer) { "not connected" })

    fun endConnection() {
        referrer = null
    }

    companion object {
        var referrerForTest: String? = null

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
