package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Flow statics under their short names: p = asStateFlow. */
object td4 {
    fun <T> p(flow: MutableStateFlow<T>): StateFlow<T> = flow.asStateFlow()
}
