package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Records this error report (as built by ErrorReporter) in Crashlytics, as a non-fatal. */
fun String.captureError(crashlytics: FirebaseCrashlytics) {
    crashlytics.log(this)
    crashlytics.recordException(Exception(this))
}
