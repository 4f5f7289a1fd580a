package unnamed

import io.ktor.client.request.accept
import io.ktor.http.ContentType

/** Ktor's accept(type) as a function of the request. */
object AcceptHeaders {
    fun accept(request: RequestBuilder, type: ContentType) = request.accept(type)
}
