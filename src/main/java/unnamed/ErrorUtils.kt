package unnamed

/** Error-list helpers of the repositories. */
object ErrorUtils {
    /** The first error of the list; an empty list gives an error with neither code nor message. */
    /** A message kept in the crash reports. */
    fun report(message: String, crashlytics: com.google.firebase.crashlytics.FirebaseCrashlytics) = crashlytics.log(message)

    fun firstError(errorList: List<ServiceError>): ServiceError = errorList.firstOrNull() ?: ServiceError(null, null)
}
