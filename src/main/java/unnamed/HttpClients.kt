package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/** Builds the Ktor clients the repositories use; each request takes its own and closes it. */
object HttpClients {
    val client: HttpClient get() = HttpClient(OkHttp)
    val cachedClient: HttpClient get() = client
    val cacheClient: HttpClient get() = client
    val cache: HttpClient get() = client
}
