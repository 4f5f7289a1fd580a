package unnamed

import io.ktor.http.ContentType

/** The content type requests send by default: JSON. */
object HttpUrlBuilder {
    object Defaults {
        val json: ContentType get() = ContentType.Application.Json
    }
}
