package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod

/**
 * JSON content type (MediaTypes.Application.Json / .json) and the HTTP methods some requests take
 * from here (Get, POST, post, DELETE).
 */
object MediaTypes {
    @JvmField val Get = HttpMethod.Get
    @JvmField val POST = HttpMethod.Post
    @JvmField val post = HttpMethod.Post
    @JvmField val DELETE = HttpMethod.Delete

    object Application {
        @JvmField val Json = ContentType.Application.Json
        @JvmField val json = ContentType.Application.Json
        @JvmField val JSON = ContentType.Application.Json
    }
}
