/*
 * Keeps the screen a view model reports errors from and builds one-line error texts naming the
 * screen, the failing point and each service error.
 */
package unnamed

/** The ErrorReporter that view models delegate to. */
class ScreenManager : ErrorReporter {
    var screen: Screen? = null
        /**
         * Renamed on the JVM because the default setter name, setScreen, would clash with the
         * overridden setScreen.
         */
        @JvmName("assignScreen") set

    /** The screen, under the name some view models set it by. */
    var currentScreen: Screen?
        get() = screen
        @JvmName("assignCurrentScreen") set(value) {
            screen = value
        }

    override fun setScreen(screen: Screen) {
        this.screen = screen
    }

    override fun getErrorMessage(
        errorCode: String?,
        errors: List<ServiceError>,
        errorMessage: String?,
        correlatedErrorIds: String?,
        additionalErrorScreen: Screen?
    ): String {
        // An explicit screen wins over the tracked one; with neither, the text says UNKNOWN.
        val where = additionalErrorScreen ?: screen
        val details = errors.joinToString("; ") { "${it.code}: ${it.message}" }
        return buildString {
            append("screen=").append(where?.name ?: "UNKNOWN")
            append(" point=").append(errorCode ?: "")
            append(" errors=[").append(details).append("]")
            // The sent and received parts appear only when given; code E1 with one error 42/fail
            // gives screen=UNKNOWN point=E1 errors=[42: fail].
            if (errorMessage != null) append(" sent=").append(errorMessage)
            if (correlatedErrorIds != null) append(" received=").append(correlatedErrorIds)
        }
    }
}
