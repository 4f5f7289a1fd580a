package unnamed

/** ErrorReporter under the name the lobby view model implements it by. */
typealias ErrorMessageHandler = ErrorReporter
