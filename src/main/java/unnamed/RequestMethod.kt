package unnamed

import io.ktor.http.HttpMethod

/** Ktor's HttpMethod values under the spellings the repositories use. */
object RequestMethod {
    @JvmField val Get = HttpMethod.Get
    @JvmField val GET = HttpMethod.Get
    @JvmField val POST = HttpMethod.Post
    @JvmField val Post = HttpMethod.Post
    @JvmField val Put = HttpMethod.Put
}
