package unnamed

import io.ktor.client.HttpClient

/** A new Ktor client on each access, as HttpClientProvider.client. */
object NetworkClientProvider {
    val client: HttpClient get() = HttpClientProvider.client
}
