package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/** Ktor's bodyAsText() under another name. */
suspend fun HttpResponse.readBody(): String = bodyAsText()
