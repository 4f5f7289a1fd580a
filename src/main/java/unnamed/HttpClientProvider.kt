package unnamed

import io.ktor.client.HttpClient

/**
 * Hands one repository request its own Ktor client (a new one per provider, see HttpClients); the
 * request closes it when done. ClientProvider is this class under another name.
 */
class HttpClientProvider {
    val client: HttpClient by lazy { HttpClients.client }

    companion object {
        fun create() = HttpClientProvider()
        fun provide(unit: Unit) = HttpClientProvider()
    }
}
