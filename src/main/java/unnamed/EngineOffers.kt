package unnamed

/** The offer-engine service's base URL. */
interface EngineOffers {
    fun getApiEngineOffers(environmentConfig: Environment): String
}
