package unnamed

import io.ktor.client.HttpClient

/**
 * Hands out Ktor clients. An instance holds one client (the given one, or a new one on first use,
 * see HttpClients) and close() closes it; the companion's properties give a new client on each
 * access, for the caller to close. ApiClient, ClientProvider, NetworkClient and Transaction are
 * this class under other names.
 */
class HttpClientProvider(client: HttpClient? = null) {
    /** The shared client, for callers that give the app's context. */
    constructor(context: android.content.Context) : this(null as HttpClient?)

    val client: HttpClient by lazy { client ?: HttpClients.client }
    val cacheClient: HttpClient get() = client
    val httpClient: HttpClient get() = client
    val httpFtoClient: HttpClient get() = client

    fun close() = client.close()

    /** The client of this provider, under the names the catalog calls read. */
    val directClient: HttpClient get() = client
    val cachedClient: HttpClient get() = client
    val webClient: HttpClient get() = client
    fun build(): HttpClient = client

    companion object {
        fun get() = HttpClientProvider()
        fun of(unit: Unit) = HttpClientProvider()
        val client: HttpClient get() = HttpClients.client
        val httpClient: HttpClient get() = HttpClients.client
        val cacheHttpClient: HttpClient get() = HttpClients.cachedClient

        fun create() = HttpClientProvider()
        fun provide(unit: Unit) = HttpClientProvider()
        fun getInstance(unit: Unit) = HttpClientProvider()
    }
}
