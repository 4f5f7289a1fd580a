package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Screen tracking (an instance tells a screen's view model which screen its error reports come
 * from), and kotlinx launch and withContext as plain functions (Coroutines.launch,
 * Coroutines.withContext).
 */
class Coroutines {
    fun trackScreen(viewModel: ErrorReporter, screen: Screen) {
        viewModel.setScreen(screen)
    }

    fun track(viewModel: ErrorReporter, screen: Screen) = trackScreen(viewModel, screen)

    companion object {
        fun launch(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
            scope.launch(context, block = block)

        suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
            kotlinx.coroutines.withContext(context, block)
    }
}
