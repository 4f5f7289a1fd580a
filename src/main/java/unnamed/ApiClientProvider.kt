package unnamed

/** HttpClientProvider under the name the CMS repository uses: ApiClientProvider.get().client. */
object ApiClientProvider {
    fun get(): HttpClientProvider = HttpClientProvider()
}
