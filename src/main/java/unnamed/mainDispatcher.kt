package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher the repositories hand their answers on (the main thread). */
val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main
