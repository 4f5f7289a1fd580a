/*
 * Declares thirteen URL getters, one for each security-service call: enabling login, the OTP and
 * password steps, the app, identity and session tokens, logout and session validation. Each takes
 * only an Environment and returns that call's URL as a String.
 */
package unnamed

/** The endpoint URLs of the security service, implemented by SecurityRepository. */
interface SecurityEndpoints {
    fun getEnableLoginUrl(enviroment: Environment): String
    fun postValidateOtpUrl(enviroment: Environment): String
    fun postGenerateOtpUrl(enviroment: Environment): String
    fun postCreatePasswordOtpUrl(enviroment: Environment): String
    fun postValidatePasswordUrl(enviroment: Environment): String
    fun postPasswordLoginUrl(enviroment: Environment): String
    fun postRefreshTokensUrl(enviroment: Environment): String
    fun postGetAppTokensUrl(enviroment: Environment): String
    fun postGetAppIdentityTokensUrl(enviroment: Environment): String
    fun postGetSessionTokensUrl(enviroment: Environment): String
    fun postUpdateSessionTokensUrl(enviroment: Environment): String
    fun postLogoutUrl(enviroment: Environment): String
    fun postValidateSessionUrl(enviroment: Environment): String
}
