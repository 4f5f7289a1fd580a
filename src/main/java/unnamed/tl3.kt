package unnamed

/** Ktor's HttpClient under its short name. */
typealias tl3 = io.ktor.client.HttpClient
