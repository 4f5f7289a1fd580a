package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.contentType

/** Sets the request's content type: headers(ContentType) = contentType(type). */
fun HttpMessageBuilder.headers(type: ContentType) = contentType(type)
