package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Sends a report to Crashlytics: logged, and recorded as a non-fatal error. */
object CrashlyticsReporter {
    fun report(message: String, crashlytics: FirebaseCrashlytics) {
        crashlytics.log(message)
        crashlytics.recordException(Exception(message))
    }
}
