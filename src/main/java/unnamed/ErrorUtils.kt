package unnamed

/** Error-list helpers of the repositories. */
object ErrorUtils {
    /** The first error of the list; an empty list gives an error with neither code nor message. */
    fun firstError(errorList: List<ServiceError>): ServiceError = errorList.firstOrNull() ?: ServiceError(null, null)
}
