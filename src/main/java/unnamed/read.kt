package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/** The body of a response as text. */
suspend fun HttpResponse.read(): String = bodyAsText()
