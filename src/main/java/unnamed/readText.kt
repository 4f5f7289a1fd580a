package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/** The body of a response as text (Ktor 1's readText). */
suspend fun HttpResponse.readText(): String = bodyAsText()
