package repository.catalog

import repository.tracer.TracerLogs
import unnamed.CacheConfig
import unnamed.CacheSDK
import unnamed.BaseRepository
import unnamed.CatalogService

class CatalogRepository() : BaseRepository(), CatalogService {

    /**
     * Null until setupCache is called.
     */
    internal var cacheSDK: CacheSDK? = null
    var tracer: TracerLogs = TracerLogs()

    /**
     * Calling again replaces the previous CacheSDK.
     */
    fun setupCache(databaseDriverFactory: CacheConfig) {
        this.cacheSDK = CacheSDK(databaseDriverFactory)
    }

}
