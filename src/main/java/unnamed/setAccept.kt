package unnamed

import io.ktor.client.request.accept
import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder

/** Sets the Accept header of a request. */
fun HttpMessageBuilder.setAccept(type: ContentType) = accept(type)
