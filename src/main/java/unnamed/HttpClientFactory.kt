package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig

/** Builds a new Ktor client configured by block (HttpClient { ... }); the caller closes it. */
object HttpClientFactory {
    fun create(block: HttpClientConfig<*>.() -> Unit): HttpClient = HttpClient(block)
}
