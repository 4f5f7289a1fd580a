package unnamed

import io.ktor.client.HttpClient

/** The Ktor client a repository call was made with, as its handlers name it. */
typealias ServiceApi = HttpClient
