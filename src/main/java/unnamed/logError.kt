package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Records an error report (see ErrorReporter.buildErrorLog) in Crashlytics. */
fun logError(errorLog: String, crashlytics: FirebaseCrashlytics) {
    crashlytics.recordException(Exception(errorLog))
}
