package unnamed

/** The search service: the base URL of its API for an environment. */
interface SearchService {
    fun getApiSearch(enviromentConfig: Environment): String
}
