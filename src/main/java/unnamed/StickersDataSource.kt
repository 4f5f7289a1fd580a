/*
 * Contract that gives the stickers service's URLs for a given Environment.
 */
package unnamed

/** The stickers service's URLs. */
interface StickersDataSource {
    fun getApiStickers(enviromentConfig: Environment): String
    fun postGetCurrentstickers(enviromentConfig: Environment): String
    fun postGetStickersUrl(enviromentConfig: Environment): String
}
