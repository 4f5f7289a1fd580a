package unnamed

import io.ktor.client.HttpClientConfig

/** Client configurations for HttpClientFactory.create (DEFAULT: Ktor's defaults). */
object ClientConfig {
    val DEFAULT: HttpClientConfig<*>.() -> Unit = {}
}
