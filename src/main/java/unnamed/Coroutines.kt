package unnamed

/** Tells a screen's view model which screen its error reports come from. */
class Coroutines {
    fun trackScreen(viewModel: ErrorReporter, screen: Screen) {
        viewModel.setScreen(screen)
    }

    fun track(viewModel: ErrorReporter, screen: Screen) = trackScreen(viewModel, screen)
}
