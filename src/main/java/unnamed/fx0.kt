package unnamed

import io.ktor.http.ContentType

/** fx0.a.b: ContentType.Application.Json. */
object fx0 {
    object a {
        @JvmField val b: ContentType = ContentType.Application.Json
    }
}
