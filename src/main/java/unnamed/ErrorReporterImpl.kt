package unnamed

/** Default ErrorReporter for delegation (`ErrorReporter by ErrorReporterImpl()`). */
class ErrorReporterImpl(private val manager: ScreenManager = ScreenManager()) : ErrorReporter by manager {
    /** The screen the reports name (the cart's view model sets it here). */
    var screen: Screen?
        get() = manager.screen
        @JvmName("assignScreen") set(value) {
            manager.screen = value
        }
}
