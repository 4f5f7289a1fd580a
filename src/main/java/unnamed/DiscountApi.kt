/*
 * Each method returns the URL of one discount service call for the given environment config, and
 * callers pass the current environment.
 */
package unnamed

/** The discount service's URLs, per environment. */
interface DiscountApi {
    fun getApiMyDiscount(enviromentConfig: EnvironmentConfig): String
    fun postGetDiscounts(enviromentConfig: EnvironmentConfig): String
    fun postGetDiscountsLobby(enviromentConfig: EnvironmentConfig): String
    fun postPreloadGetDiscounts(enviromentConfig: EnvironmentConfig): String
    fun postActivateCoupon(enviromentConfig: EnvironmentConfig): String
    fun postDeactivateCoupon(enviromentConfig: EnvironmentConfig): String
}
