package unnamed

import io.ktor.http.HttpMethod

/** HTTP methods under the names the catalog requests use. */
object HttpVerb {
    @JvmField val GET = HttpMethod.Get
    @JvmField val POST = HttpMethod.Post
    @JvmField val DELETE = HttpMethod.Delete
}
