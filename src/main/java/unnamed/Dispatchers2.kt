package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The main dispatcher, under the names some view models use. */
object Dispatchers2 {
    val Main: CoroutineDispatcher get() = Dispatchers.Main
    val dispatcher: CoroutineDispatcher get() = Dispatchers.Main
}
