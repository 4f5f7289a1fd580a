package unnamed

/** HttpClientProvider under the name the CMS repository gets its client by (ApiClientProvider.get().client). */
object ApiClientProvider {
    fun get(): HttpClientProvider = HttpClientProvider()
}
