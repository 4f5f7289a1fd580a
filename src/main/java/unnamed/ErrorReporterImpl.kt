package unnamed

/** Default ErrorReporter for delegation (`ErrorReporter by ErrorReporterImpl()`). */
class ErrorReporterImpl : ErrorReporter by ScreenManager()
