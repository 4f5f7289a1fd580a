package unnamed

import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder

/** s78.b(builder, type): Accept header; s78.k(builder, name, value): any header. */
object s78 {
    fun b(builder: HttpMessageBuilder, type: ContentType) = builder.accept(type)
    fun k(builder: HttpMessageBuilder, name: String, value: Any?) = builder.header(name, value)
}
