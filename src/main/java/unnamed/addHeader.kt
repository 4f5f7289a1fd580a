package unnamed

import io.ktor.client.request.header
import io.ktor.http.HttpMessageBuilder

/** Ktor's header(key, value) under another name. */
fun HttpMessageBuilder.addHeader(key: String, value: Any?) = header(key, value)
