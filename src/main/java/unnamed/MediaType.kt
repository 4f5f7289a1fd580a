package unnamed

import io.ktor.http.ContentType

/** Ktor's content types under the name the catalog calls use (MediaType.Application.Json). */
object MediaType {
    object Application {
        @JvmField val Json: ContentType = ContentType.Application.Json
    }
}
