package unnamed

import io.ktor.http.HttpMethod

/** an3.c: HttpMethod.Get. */
object an3 {
    @JvmField val c: HttpMethod = HttpMethod.Get
}
