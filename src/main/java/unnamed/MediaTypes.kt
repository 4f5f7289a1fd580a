package unnamed

import io.ktor.http.ContentType

/** The content type of the search requests. */
object MediaTypes {
    /** JSON in UTF-8, the content type of the search requests. */
    @JvmField val JSON_UTF8 = ContentType.Application.Json.withParameter("charset", "utf-8")
}
