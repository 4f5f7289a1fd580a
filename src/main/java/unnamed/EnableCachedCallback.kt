package unnamed

/** Tells the home whether the coupons it shows came from the cache. */
class EnableCachedCallback(private val enableCached: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(cached: Boolean) = enableCached(cached)
}
