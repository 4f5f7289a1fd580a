package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Records an error report (built by an ErrorReporter) in Crashlytics. */
fun String.report(crashlytics: FirebaseCrashlytics) {
    crashlytics.recordException(Throwable(this))
}
