package unnamed

/** A request being built (qn3() = HttpRequestBuilder()). */
typealias qn3 = io.ktor.client.request.HttpRequestBuilder
