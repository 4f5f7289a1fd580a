package unnamed

/** kotlinx CoroutineScope under the name the view models implement. */
typealias CoroutineScope2 = kotlinx.coroutines.CoroutineScope
