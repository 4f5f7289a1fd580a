package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.contentType

/** Ktor's contentType(type) under another name. */
fun HttpMessageBuilder.setContentType(type: ContentType) = contentType(type)
