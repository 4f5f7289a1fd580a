/*
 * Declares the awards service's URLs: each method takes an Environment and returns, as a string,
 * the address of one query or activation call for that environment.
 */
package unnamed

/** The URLs of the awards service. */
interface MyAwardsApi {
    fun getApiMyAwards(enviromentConfig: Environment): String
    fun getApiMyAwardsParameter(enviromentConfig: Environment): String
    fun getSelectParameter(environmentConfig: Environment): String
    fun postActivateGoal(enviromentConfig: Environment): String
    fun postCustomerActivation(enviromentConfig: Environment): String
    fun postGoalsQuery(enviromentConfig: Environment): String
    fun postRewardActivation(enviromentConfig: Environment): String
    fun postRewardsQuery(enviromentConfig: Environment): String
}
