package unnamed

/** Tells a screen's view model which screen its error reports come from. */
class ScreenTracker {
    fun track(viewModel: ErrorReporter, screen: Screen) = viewModel.setScreen(screen)

    fun register(viewModel: ErrorReporter, screen: Screen) = track(viewModel, screen)

    fun trackScreenView(viewModel: ErrorReporter, screen: Screen) = track(viewModel, screen)
}
