package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod

/**
 * JSON content type (MediaTypes.Application.Json / .json) and the HTTP methods some requests take
 * from here (Get, POST, post, DELETE).
 */
object MediaTypes {
    @JvmField val Get = HttpMethod.Get
    /** JSON in UTF-8, the content type of the search requests. */
    @JvmField val JSON_UTF8 = ContentType.Application.Json.withParameter("charset", "utf-8")
    @JvmField val POST = HttpMethod.Post
    @JvmField val post = HttpMethod.Post
    @JvmField val DELETE = HttpMethod.Delete

    /** Any content type (for requests that take whatever comes, e.g. images). */
    @JvmField val ANY = ContentType.Any
    @JvmField val Default = ContentType.Any

    object ApplicationTypes {
        @JvmField val JSON = ContentType.Application.Json
    }

    object Application {
        @JvmField val Json = ContentType.Application.Json
        @JvmField val json = ContentType.Application.Json
        @JvmField val JSON = ContentType.Application.Json
    }
}
