package unnamed

import kotlinx.coroutines.Dispatchers

/** The main thread's dispatcher, where view models set their values. */
object MainDispatchers {
    val dispatcher = Dispatchers.Main
}
