package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher the repositories' requests run on. */
val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO
