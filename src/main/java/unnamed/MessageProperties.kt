package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.contentType

/** Ktor's contentType(type) as a function of the request. */
object MessageProperties {
    fun setContentType(request: HttpMessageBuilder, type: ContentType) = request.contentType(type)
}
