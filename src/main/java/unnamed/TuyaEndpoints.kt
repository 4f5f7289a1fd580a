/*
 * Declares one URL builder for each wallet operation. Each takes the Environment and returns the
 * address to call, so an implementation can return a different address for each environment.
 */
package unnamed

/** The wallet service's URLs, each built for an environment. */
interface TuyaEndpoints {
    fun getApiTuya(enviromentConfig: Environment): String
    fun postAcceptTermsUrl(enviromentConfig: Environment): String
    fun postCreateWalletUrl(enviromentConfig: Environment): String
    fun getCitiesUrl(enviromentConfig: Environment): String
    fun postGenerateOtpUrl(enviromentConfig: Environment): String
    fun postLastConectionUrl(enviromentConfig: Environment): String
    /**
     * This member, postPaymentQR and postCancelQR also return a URL string, although their names
     * lack the Url suffix that most members here carry.
     */
    fun postGetQRInfo(enviromentConfig: Environment): String
    fun postMovementsQueryUrl(enviromentConfig: Environment): String
    fun postPaymentQR(enviromentConfig: Environment): String
    fun postCancelQR(enviromentConfig: Environment): String
    fun postSendMoneyUrl(enviromentConfig: Environment): String
    fun postValidateOtpUrl(enviromentConfig: Environment): String
    fun postWalletQueryUrl(enviromentConfig: Environment): String
    fun postCashOutUrl(enviromentConfig: Environment): String
}
