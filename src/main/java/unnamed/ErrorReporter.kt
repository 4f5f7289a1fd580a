package unnamed

/**
 * Builds the text of an error report for the screen it was last given. Callers use two names for
 * each member, setScreen / setCurrentScreen and getErrorMessage / buildErrorMessage: an
 * implementation overrides one name of each pair, and the other one leads to it.
 */
interface ErrorReporter {
    fun setScreen(screen: Screen): Unit = setCurrentScreen(screen)

    fun getErrorMessage(
        errorCode: String? = null,
        errors: List<ServiceError> = emptyList(),
        errorMessage: String? = null,
        correlatedErrorIds: String? = null,
        additionalErrorScreen: Screen? = null
    ): String = buildErrorMessage(errorCode, errors, errorMessage, correlatedErrorIds, additionalErrorScreen)

    fun setCurrentScreen(screen: Screen): Unit = setScreen(screen)

    /**
     * The report under a third set of names: message is the call that failed, code an error code
     * standing for it (it wins when both are given) and fileName what was sent.
     */
    fun resolveMessage(
        message: String? = null,
        errors: List<ServiceError> = emptyList(),
        fileName: String? = null,
        code: String? = null,
        screen: Screen? = null
    ): String = getErrorMessage(code ?: message, errors, fileName, null, screen)

    fun buildErrorMessage(
        point_of_error: String? = null,
        list: List<ServiceError> = emptyList(),
        response_send: String? = null,
        response_receive: String? = null,
        screen: Screen? = null
    ): String = getErrorMessage(point_of_error, list, response_send, response_receive, screen)

    /** The report under a fourth set of names: method is the call that failed, code an error code. */
    fun buildErrorLog(method: String? = null, errors: List<ServiceError> = emptyList(), code: String? = null): String =
        getErrorMessage(method, errors, null, code, null)

    /** The report under a fifth set of names (a view model may override it). */
    fun buildErrorReport(
        serviceName: String? = null,
        errors: List<ServiceError> = emptyList(),
        detail: String? = null,
        errorCode: String? = null,
        screen: Screen? = null
    ): String = getErrorMessage(serviceName, errors, detail, errorCode, screen)

    /** The report under a sixth set of names (the delivery-method view models). */
    fun fetchAddress(
        service: String? = null,
        serviceCode: List<ServiceError> = emptyList(),
        orderlyValue: String? = null,
        statusCode: String? = null,
        screen: Screen? = null
    ): String = getErrorMessage(service, serviceCode, orderlyValue, statusCode, screen)

    /** Ends the view model's coroutines (a view model may override it). */
    fun cancelScope() {}

    /** The report under a seventh set of names: tag is the call that failed, customError an error code. */
    fun formatErrors(
        tag: String? = null,
        errors: List<ServiceError> = emptyList(),
        message: String? = null,
        customError: String? = null,
        screen: Screen? = null
    ): String = getErrorMessage(tag, errors, message, customError, screen)

    /** The report under an eighth set of names (the cart's view model). */
    fun formatErrorMessage(
        pCacheId: String?,
        pErrorList: List<ServiceError>,
        pDepartmentName: String?,
        pSectionName: String?,
        pScreen: Screen?
    ): String = getErrorMessage(pCacheId, pErrorList, pDepartmentName, pSectionName, pScreen)

    /** The report under a ninth set of names (the my-addresses screen). */
    fun buildError(methodName: String? = null, message: String? = null, errors: List<ServiceError> = emptyList()): String =
        getErrorMessage(methodName, errors, message, null, null)

    /** The report of an error code alone (the add-address screen's name). */
    fun report(errorCode: String? = null): String = getErrorMessage(errorCode, emptyList())

    /** The report of an exception the screen caught. */
    fun buildErrorMessage(exception: String): String = getErrorMessage(null, emptyList(), exception, null, null)

    companion object {
        /** The report of an error at a path of a screen's work, with its message. */
        fun create(reporter: ErrorReporter, path: String, messageError: String?): String =
            reporter.getErrorMessage(path, emptyList(), messageError)
    }
}
