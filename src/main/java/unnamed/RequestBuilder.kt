package unnamed

/** Ktor's HttpRequestBuilder under another name. */
typealias RequestBuilder = io.ktor.client.request.HttpRequestBuilder
