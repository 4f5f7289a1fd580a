package unnamed

import io.ktor.client.request.accept
import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder

/** Ktor's accept(type) under another name. */
fun HttpMessageBuilder.acceptType(type: ContentType) = accept(type)
