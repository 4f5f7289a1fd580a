package unnamed

/**
 * Builds the text of an error report for the screen it was last given. Callers use two names for
 * each member, setScreen / setCurrentScreen and getErrorMessage / buildErrorMessage: an
 * implementation overrides one name of each pair, and the other one leads to it.
 */
interface ErrorReporter {
    fun setScreen(screen: Screen): Unit = setCurrentScreen(screen)

    fun getErrorMessage(
        errorCode: String?,
        errors: List<ServiceError>,
        errorMessage: String? = null,
        correlatedErrorIds: String? = null,
        additionalErrorScreen: Screen? = null
    ): String = buildErrorMessage(errorCode, errors, errorMessage, correlatedErrorIds, additionalErrorScreen)

    fun setCurrentScreen(screen: Screen): Unit = setScreen(screen)

    fun buildErrorMessage(
        point_of_error: String?,
        list: List<ServiceError>,
        response_send: String? = null,
        response_receive: String? = null,
        screen: Screen? = null
    ): String = getErrorMessage(point_of_error, list, response_send, response_receive, screen)
}
