package unnamed

import io.ktor.client.HttpClient

/** A new Ktor client for one request. */
fun AppHttpClient(): HttpClient = HttpClients.client
