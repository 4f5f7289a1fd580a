package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url

/** Ktor's url(urlString) under another name. */
fun HttpRequestBuilder.setUrl(urlString: String) = url(urlString)
