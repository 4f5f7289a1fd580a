package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/** Ktor's bodyAsText under the name the repositories use. */
suspend fun HttpResponse.readBodyText(): String = bodyAsText()
