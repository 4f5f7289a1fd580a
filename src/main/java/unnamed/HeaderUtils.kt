package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder

/** Ktor's header(key, value) and contentType(type) as functions of the request. */
object HeaderUtils {
    /** The headers every request sends: its content type and what it accepts. */
    fun addBaseHeaders(request: HttpMessageBuilder, type: ContentType) {
        request.setContentType(type)
        request.acceptType(type)
    }

    fun addHeader(request: HttpMessageBuilder, key: String, value: Any?) = request.addHeader(key, value)

    fun header(request: HttpMessageBuilder, key: String, value: Any?) = request.addHeader(key, value)

    fun contentType(request: HttpMessageBuilder, type: ContentType) = request.setContentType(type)

    /** Ktor's accept(type). */
    fun accept(request: HttpMessageBuilder, type: ContentType) = request.acceptType(type)

    // wallet: the receipts' transaction date and hour
    fun formatDate(dateTransaction: String): String = unnamed.formatDate(dateTransaction)
    fun formatHour(dateTransaction: String): String = unnamed.formatHour(dateTransaction)
}
