package unnamed

import kotlinx.coroutines.CoroutineScope

/** A view model that is its own coroutine scope (its job is cancelled when it is cleared). */
interface AppCoroutineScope : CoroutineScope
