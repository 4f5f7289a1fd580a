// Stand-in for the Firebase Crashlytics SDK, written for this project: Crashlytics reports to
// Google's servers, which are not reached from here. It keeps the app's log lines and recorded
// exceptions in memory (and writes them to Logcat), with the calls the app makes.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    /** The log lines and exceptions reported so far, oldest first. */
    val logs: MutableList<String> = mutableListOf()
    val exceptions: MutableList<Throwable> = mutableListOf()
    var userId: String? = null
        private set

    fun log(message: String) = synchronized(this) {
        logs.add(message)
        Log.d(TAG, message)
    }

    fun recordException(throwable: Throwable) = synchronized(this) {
        exceptions.add(throwable)
        Log.w(TAG, "recorded", throwable)
    }

    fun setUserId(identifier: String) {
        userId = identifier
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
