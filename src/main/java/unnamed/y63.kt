package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url

/** y63.N(builder, url): sets the URL of a request. */
object y63 {
    fun N(builder: HttpRequestBuilder, urlString: String) = builder.url(urlString)
}
