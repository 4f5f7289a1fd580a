package unnamed

import io.ktor.client.request.accept
import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.contentType

/** The headers every request sends, and the wallet receipts' date and hour. */
object HeaderUtils {
    /** The headers every request sends: its content type and what it accepts. */
    fun addBaseHeaders(request: HttpMessageBuilder, type: ContentType) {
        request.contentType(type)
        request.accept(type)
    }
    // wallet: the receipts' transaction date and hour
    fun formatDate(dateTransaction: String): String = unnamed.formatDate(dateTransaction)
    fun formatHour(dateTransaction: String): String = unnamed.formatHour(dateTransaction)
}
