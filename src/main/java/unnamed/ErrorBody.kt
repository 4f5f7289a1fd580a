package unnamed

/** Ktor's OutgoingContent: a request body that is already content. */
typealias ErrorBody = io.ktor.http.content.OutgoingContent
