/*
 * Wraps a set of security HTTP endpoints. Each public method resolves an endpoint URL for the
 * given Environment, sends a request carrying a partnerId header from a coroutine on the IO
 * dispatcher, and reports the outcome through a success or failure callback. Every call builds its
 * own client from HttpClientProvider and closes it once the body is read or the request throws.
 * The raw body text is wrapped in a response object on the Main dispatcher before success runs,
 * while a caught exception becomes a one-item list from getGenericError. passwordLogin,
 * generateOTP and createPasswordOtp first call enableLogin and feed the value decoded from its
 * body into a follow-up step.
 */
package repository.security

import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import repository.tracer.TracerLogs
import unnamed.ApiResponse
import unnamed.AppIdentityTokensResponse
import unnamed.AppTokensParameters
import unnamed.AppTokensResponse
import unnamed.BaseRepository
import unnamed.EnableLoginResponse
import unnamed.Environment
import unnamed.EnvironmentUrls
import unnamed.HttpClientProvider
import unnamed.LoginData
import unnamed.LogoutParameters
import unnamed.LogoutResponse
import unnamed.OtpResponse
import unnamed.OtpValidationResponse
import unnamed.PasswordLogin
import unnamed.SecurityEndpoints
import com.syverio.appcompania.models.securityrepository.RefreshAppTokensParameters
import unnamed.RefreshAppTokensResponse
import unnamed.ServiceError
import unnamed.Session
import unnamed.SessionTokensParameters
import unnamed.SessionTokensRequest
import unnamed.SessionTokensResponse
import unnamed.UpdateSessionTokensParameters
import unnamed.ValidateOtpRequest
import unnamed.ValidatePasswordParameters
import unnamed.ValidateSessionParameters
import unnamed.ValidateSessionResponse

/**
 * The request methods launch work and return at once, so their results exist only inside the
 * callbacks, never when the call returns.
 */
@Suppress("MemberVisibilityCanBePrivate")
class SecurityRepository : BaseRepository(), SecurityEndpoints {
    var tracer: TracerLogs = TracerLogs()

    /**
     * Turns any caught exception into the single-element error list that every failure callback
     * here receives, so callers can treat transport errors and server-reported errors with the
     * same list type.
     */
    internal fun getGenericError(e: Exception) = List(1) {
        // Code "1" is fixed for every exception. If e.message is null, Kotlin string interpolation
        // inserts the text "null" into the message.
        ServiceError("1", "Ha ocurrido un error con la conexión: ${e.message}")
    }

    /**
     * Each URL builder appends a fixed path to EnvironmentUrls.baseUrl, with no separator check.
     * For example, a base of B yields B + "/enableLogin", so the base must not end in a slash.
     */
    override fun getEnableLoginUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/enableLogin"
    }

    override fun postValidateOtpUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/validateOtp"
    }

    override fun postGenerateOtpUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/generateOtp"
    }

    override fun postCreatePasswordOtpUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/createPasswordOtp"
    }

    override fun postValidatePasswordUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/validatePassword"
    }

    override fun postPasswordLoginUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/passwordLogin"
    }

    override fun postRefreshTokensUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/refreshAppTokens"
    }

    override fun postGetAppTokensUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/getAppTokens"
    }

    override fun postGetAppIdentityTokensUrl(enviroment: Environment): String {
        // Paths are appended exactly as written, with their mixed casing (here
        // "Appidentitytoken"), so a path edit must match the endpoint character for character.
        return EnvironmentUrls.baseUrl(enviroment) + "/getAppidentitytoken"
    }

    override fun postGetSessionTokensUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/getSessionTokens"
    }

    override fun postUpdateSessionTokensUrl(enviroment: Environment): String {
        // Lowercase path, unlike the camelCase paths above; keep it as is when editing.
        return EnvironmentUrls.baseUrl(enviroment) + "/updatesessiontokens"
    }

    override fun postLogoutUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/logout"
    }

    override fun postValidateSessionUrl(enviroment: Environment): String {
        return EnvironmentUrls.baseUrl(enviroment) + "/validateSession"
    }

    /**
     * Private first step of the three login flows. It GETs the enableLogin endpoint and hands the
     * raw body to success without checking its content; the callers decode it.
     */
    private fun enableLogin(
        enviroment: Environment,
        partnerId: String,
        success: (EnableLoginResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // A fresh client per request, closed on both the success and exception paths below.
            val client = HttpClientProvider.create().client
            val url = getEnableLoginUrl(enviroment)
            try {
                // The partnerId header is the only request input; a GET carries no body here.
                val httpResponse: HttpResponse = client.get(url) {
                    accept(ContentType.Application.Json)
                    header("partnerId", partnerId)
                }
                val cString = httpResponse.bodyAsText()
                // The client is closed and success is invoked on the Main dispatcher. The catch
                // block below instead calls failure on the IO dispatcher.
                withContext(Dispatchers.Main) {
                    client.close()
                    success(EnableLoginResponse(cString))
                }
            } catch (e: Exception) {
                // Reached for network errors and for exceptions from bodyAsText; close runs before
                // failure is reported.
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Two-step login: enableLogin supplies a payload, and passwordLoginHandler then receives it
     * together with the credentials. Errors from either step arrive through the same failure
     * callback.
     */
    fun passwordLogin(
        enviroment: Environment,
        partnerId: String,
        login: String,
        password: String,
        success: (PasswordLogin) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // If enableLogin fails, its error list is forwarded unchanged through the lambda passed as
        // the last argument.
        enableLogin(
            enviroment,
            partnerId,
            { cString ->
                scope.launch(Dispatchers.IO) {
                    // The enableLogin success callback runs on Main, so the decode and the next
                    // step are moved back to IO here.
                    try {
                        // Parses the body as ApiResponse and wraps its value in LoginData. The
                        // argument order of passwordLoginHandler (login, password, enviroment,
                        // failure, partnerId, success) differs from this method's own signature,
                        // so reordering parameters needs care.
                        passwordLoginHandler(LoginData(json.decodeFromString<ApiResponse>(cString.body).value), login, password, enviroment, failure, partnerId, success)
                    } catch (e: Exception) {
                        // Catches decode failures of the enableLogin body as well as exceptions
                        // thrown synchronously by passwordLoginHandler; both reach failure as the
                        // generic one-item list.
                        failure(getGenericError(e))
                    }
                }
            },
            { failure(it) }
        )
    }

    /**
     * Same two-step shape as passwordLogin, but the decoded value becomes a Session and the second
     * step is generateOtpRequest.
     */
    fun generateOTP(
        enviroment: Environment,
        partnerId: String,
        email: String,
        success: (OtpResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        enableLogin(
            enviroment,
            partnerId,
            { cString ->
                scope.launch(Dispatchers.IO) {
                    try {
                        // The trailing lambda adapts generateOtpRequest's raw result into an
                        // OtpResponse before passing it to success.
                        generateOtpRequest(enviroment, Session(json.decodeFromString<ApiResponse>(cString.body).value), email, failure, partnerId) { success(OtpResponse(it)) }
                    } catch (e: Exception) {
                        failure(getGenericError(e))
                    }
                }
            },
            { failure(it) }
        )
    }

    /**
     * Mirrors generateOTP step for step; only the second request differs.
     */
    fun createPasswordOtp(
        enviroment: Environment,
        partnerId: String,
        email: String,
        success: (OtpResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        enableLogin(
            enviroment,
            partnerId,
            { cString ->
                scope.launch(Dispatchers.IO) {
                    try {
                        // Same Session decode as generateOTP, passed to createPasswordOtpRequest
                        // with the same argument order.
                        createPasswordOtpRequest(enviroment, Session(json.decodeFromString<ApiResponse>(cString.body).value), email, failure, partnerId) { success(OtpResponse(it)) }
                    } catch (e: Exception) {
                        failure(getGenericError(e))
                    }
                }
            },
            { failure(it) }
        )
    }

    /**
     * Single POST with a JSON body. It is one of only two methods here that inspect the parsed
     * response for errors before choosing a callback.
     */
    fun validateOTP(
        enviroment: Environment,
        partnerId: String,
        validateOtpRequest: ValidateOtpRequest,
        success: (OtpValidationResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            // The URL is built before the try block, so only request, encode and read failures are
            // caught.
            val url = postValidateOtpUrl(enviroment)
            try {
                // Encoding sits inside the try block, so a serialization exception is reported
                // through failure rather than escaping the coroutine.
                val jsonRequest = json.encodeToString(validateOtpRequest)
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    // A parsed response with a non-empty errors list goes to failure with the
                    // server's own errors instead of the generic list; an empty list means
                    // success.
                    OtpValidationResponse(cString).let { if (it.errors.isEmpty()) success(it) else failure(it.errors) }
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Same flow and error check as validateOTP, but it posts ValidatePasswordParameters to the
     * validatePassword endpoint.
     */
    fun validatePasswordOTP(
        enviroment: Environment,
        partnerId: String,
        validatePasswordParameters: ValidatePasswordParameters,
        success: (OtpValidationResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            val url = postValidatePasswordUrl(enviroment)
            try {
                val jsonRequest = json.encodeToString(validatePasswordParameters)
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    // Reuses OtpValidationResponse to parse this endpoint's body, so both
                    // validations share one error-list rule.
                    OtpValidationResponse(cString).let { if (it.errors.isEmpty()) success(it) else failure(it.errors) }
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Posts the parameters as JSON and returns the parsed refresh response.
     */
    fun refreshAppTokens(
        enviroment: Environment,
        partnerId: String,
        parameter: RefreshAppTokensParameters,
        success: (RefreshAppTokensResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            try {
                val jsonRequest = json.encodeToString(parameter)
                // Here the URL is built inside the try block, so an exception from EnvironmentUrls
                // is also routed to failure.
                val url = postRefreshTokensUrl(enviroment)
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    // No errors check is made; whatever the body holds is parsed and handed to
                    // success.
                    success(RefreshAppTokensResponse(cString))
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Same request shape as refreshAppTokens, against the getAppTokens endpoint, and likewise
     * passes any body straight to success.
     */
    fun getAppTokens(
        enviroment: Environment,
        partnerId: String,
        parameter: AppTokensParameters,
        success: (AppTokensResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            try {
                val jsonRequest = json.encodeToString(parameter)
                val url = postGetAppTokensUrl(enviroment)
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(AppTokensResponse(cString))
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Unlike the other POST methods, this one takes no parameter object; partnerId is the only
     * input sent.
     */
    fun getAppIdentityTokens(
        enviroment: Environment,
        partnerId: String,
        success: (AppIdentityTokensResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            try {
                val url = postGetAppIdentityTokensUrl(enviroment)
                // This request carries no body, so no content type is set
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    header("partnerId", partnerId)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    // As with the token calls above, the body is wrapped without an error check
                    // before success.
                    success(AppIdentityTokensResponse(cString))
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Posts session-token parameters and parses the reply as SessionTokensResponse, the same type
     * updateSessionTokens returns.
     */
    fun getSessionTokens(
        enviroment: Environment,
        partnerId: String,
        parameter: SessionTokensParameters,
        success: (SessionTokensResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            val url = postGetSessionTokensUrl(enviroment)
            try {
                // The parameters are wrapped in SessionTokensRequest before encoding, so the JSON
                // body has that wrapper's shape. updateSessionTokens instead encodes its
                // parameters directly.
                val jsonRequest = json.encodeToString(SessionTokensRequest(parameter))
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(SessionTokensResponse(cString))
                }
            } catch (e: Exception) {
                // In this method and updateSessionTokens, failure is reported before the client is
                // closed, the reverse of the order used elsewhere in this class.
                failure(getGenericError(e))
                client.close()
            }
        }
    }

    /**
     * Shares the response type and the failure-then-close order with getSessionTokens, but sends
     * UpdateSessionTokensParameters to the update endpoint.
     */
    fun updateSessionTokens(
        enviroment: Environment,
        partnerId: String,
        parameter: UpdateSessionTokensParameters,
        success: (SessionTokensResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            val url = postUpdateSessionTokensUrl(enviroment)
            try {
                // Encoded as is, with no request wrapper.
                val jsonRequest = json.encodeToString(parameter)
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(SessionTokensResponse(cString))
                }
            } catch (e: Exception) {
                failure(getGenericError(e))
                client.close()
            }
        }
    }

    /**
     * Posts logout parameters; the parsed LogoutResponse reaches success whatever the body
     * contains.
     */
    fun logOut(
        enviroment: Environment,
        partnerId: String,
        parameter: LogoutParameters,
        success: (LogoutResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            try {
                val jsonRequest = json.encodeToString(parameter)
                val url = postLogoutUrl(enviroment)
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(LogoutResponse(cString))
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Posts session-validation parameters and passes the parsed ValidateSessionResponse to success
     * without inspecting it. Only validateOTP and validatePasswordOTP route server errors to
     * failure.
     */
    fun validateSession(
        enviroment: Environment,
        partnerId: String,
        parameter: ValidateSessionParameters,
        success: (ValidateSessionResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.create().client
            try {
                val jsonRequest = json.encodeToString(parameter)
                // URL construction is inside the try block, as in refreshAppTokens and logOut.
                val url = postValidateSessionUrl(enviroment)
                val httpResponse: HttpResponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val cString = httpResponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(ValidateSessionResponse(cString))
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }
}
