package unnamed

/** Ktor's HttpStatement under another name: HttpCall(request, client).execute(). */
typealias HttpCall = io.ktor.client.statement.HttpStatement
