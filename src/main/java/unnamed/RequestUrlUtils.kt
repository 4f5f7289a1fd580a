package unnamed

import io.ktor.client.request.HttpRequestBuilder

/** Ktor's url(urlString) as a function of the request. */
object RequestUrlUtils {
    fun url(request: HttpRequestBuilder, urlString: String) = request.setUrl(urlString)

    fun setUrl(request: HttpRequestBuilder, urlString: String) = request.setUrl(urlString)
}
