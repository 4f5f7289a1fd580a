package unnamed

/** Ktor's OutgoingContent under another name: a request body that is already content. */
typealias OutgoingBody = io.ktor.http.content.OutgoingContent
