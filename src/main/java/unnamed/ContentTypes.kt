package unnamed

import io.ktor.http.ContentType

/** Ktor's ContentType.Application.Json as ContentTypes.Application.Json. */
object ContentTypes {
    object Application {
        val Json: ContentType get() = ContentType.Application.Json
    }
}
