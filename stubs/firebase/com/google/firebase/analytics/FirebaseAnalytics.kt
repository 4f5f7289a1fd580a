// Stand-in for the Firebase Analytics SDK, written for this project: Analytics reports to
// Google's servers, which are not reached from here. It keeps the events, user id and user
// properties the app logs in memory (and writes them to Logcat), with the calls the app makes.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** The events logged so far, oldest first, with their parameters. */
    val events: MutableList<Pair<String, Bundle?>> = mutableListOf()
    val userProperties: MutableMap<String, String?> = mutableMapOf()
    var userId: String? = null
        private set

    fun logEvent(name: String, params: Bundle?) = synchronized(this) {
        events.add(name to params)
        Log.d(TAG, "$name $params")
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun setUserId(id: String?) {
        userId = id
    }

    /** Names of the standard events and parameters the app logs. */
    object Event {
        const val LOGIN = "login"
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val METHOD = "method"
        const val SCREEN_CLASS = "screen_class"
        const val SCREEN_NAME = "screen_name"
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
