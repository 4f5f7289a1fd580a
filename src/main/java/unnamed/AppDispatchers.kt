package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers for network work (IO / io) and for results (Main / main). */
object AppDispatchers {
    @JvmField val IO: CoroutineDispatcher = Dispatchers.IO
    @JvmField val io: CoroutineDispatcher = Dispatchers.IO
    @JvmField val Main: CoroutineDispatcher = Dispatchers.Main
    @JvmField val main: CoroutineDispatcher = Dispatchers.Main
    @JvmField val background: CoroutineDispatcher = Dispatchers.IO
}
