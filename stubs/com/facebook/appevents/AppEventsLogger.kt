// Stand-in for the Facebook SDK's app events: the logger keeps each event in [AppEventsLogger.events]
// and writes it to the log. It sends nothing.
package com.facebook.appevents

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

object AppEventsConstants {
    const val EVENT_PARAM_NUM_ITEMS = "fb_num_items"
}

class AppEventsLogger private constructor() {
    data class Event(val name: String, val amount: BigDecimal? = null, val currency: Currency? = null, val parameters: Bundle? = null)

    fun logEvent(name: String) = keep(Event(name))

    fun logPurchase(amount: BigDecimal, currency: Currency, parameters: Bundle) =
        keep(Event("purchase", amount, currency, parameters))

    companion object {
        val events = ArrayList<Event>()

        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()

        @JvmStatic
        fun activateApp(application: Application) = keep(Event("activateApp"))

        private fun keep(event: Event) {
            events.add(event)
            Log.i("AppEventsLogger", event.toString())
        }
    }
}
