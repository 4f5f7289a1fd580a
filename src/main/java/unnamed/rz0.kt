package unnamed

import kotlinx.coroutines.CoroutineDispatcher

/** CoroutineDispatcher under its short name. */
typealias rz0 = CoroutineDispatcher
