package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/** Reads a Ktor response's body as text (bodyAsText). */
object ResponseBodyReader {
    suspend fun readBody(response: HttpResponse): String = response.bodyAsText()

    suspend fun readText(response: HttpResponse): String = response.bodyAsText()

    suspend fun read(response: HttpResponse): String = response.bodyAsText()
}
