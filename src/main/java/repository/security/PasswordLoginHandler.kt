/*
 * Sends a password login request and routes its reply to the success handler on the main
 * dispatcher. A fresh client is opened here, and it must be closed exactly once: by the handler on
 * a normal reply, or by the catch block when any step throws.
 */
package repository.security

import kotlin.Unit
import unnamed.ClientProvider
import io.ktor.http.ContentType
import kotlinx.coroutines.Dispatchers
import unnamed.Environment
import unnamed.LoginData
import unnamed.PasswordLogin
import unnamed.PasswordLoginBody
import unnamed.ServiceError
import io.ktor.client.request.accept
import io.ktor.client.statement.bodyAsText
import io.ktor.http.contentType
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString

internal suspend fun SecurityRepository.passwordLoginHandler(
    lambdaBase: LoginData,
    login: String,
    password: String,
    enviroment: Environment,
    failure: (errors: List<ServiceError>) -> Unit,
    partnerId: String,
    success: (passwordLogin: PasswordLogin) -> Unit
) {

    val api = ClientProvider.provide(Unit).client
    val body = PasswordLoginBody(lambdaBase.vss, login, password)
    println("VSS generado correctamente")
    try {
        val requestBody = json.encodeToString(body)
        val url = postPasswordLoginUrl(enviroment)
        // Posts the encoded body as JSON with a partnerId header and reads the reply body as text.
        val result = api.post(url) {
            contentType(ContentType.Application.Json)
            accept(ContentType.Application.Json)
            header("partnerId", partnerId)
            setBody(requestBody)
        }.bodyAsText()

        // The response is handled on the main dispatcher
        withContext(Dispatchers.Main) {
            passwordLoginSuccessHandler(enviroment, result, api, success, failure)
        }

    } catch (ex: Exception) {
        api.close()
        failure.invoke(getGenericError(ex))
    }
}
