package unnamed

import kotlinx.coroutines.flow.StateFlow

/** StateFlow under its short name. */
typealias fa8<T> = StateFlow<T>
