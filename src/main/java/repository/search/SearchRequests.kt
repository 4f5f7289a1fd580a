package repository.search

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

// The request-building names SearchRepository uses, over Ktor's.

/** The request's URL. */
internal fun HttpRequestBuilder.setUrl(urlString: String) = url(urlString)

/** The request's content type. */
internal var HttpRequestBuilder.mediaType: ContentType?
    get() = contentType()
    set(value) {
        if (value != null) contentType(value)
    }
