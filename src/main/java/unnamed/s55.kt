package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** kotlinx.coroutines' main dispatcher under its short name: a = Dispatchers.Main. */
object s55 {
    val a: MainCoroutineDispatcher get() = Dispatchers.Main
}
