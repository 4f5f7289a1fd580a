package unnamed

import kotlinx.coroutines.Job

/** kotlinx.coroutines' JobKt statics under their short names: b() = Job(). */
object zc8 {
    fun b(): Job = Job()
}
