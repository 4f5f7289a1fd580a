package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatchers under short names: b for network work (IO), a for results (Main). */
object ql {
    val a: CoroutineDispatcher get() = Dispatchers.Main
    val b: CoroutineDispatcher get() = Dispatchers.IO
}
