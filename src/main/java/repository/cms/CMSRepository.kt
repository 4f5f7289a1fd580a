/*
 * Maps an environment and partner id to a CMS base address, appends a page id, and fetches that
 * page's raw body on an IO coroutine launched in scope. Results and exceptions alike reach one
 * callback on the main dispatcher.
 */
package repository.cms

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import unnamed.ApiClientProvider
import unnamed.BaseRepository
import unnamed.CmsService
import kotlinx.coroutines.Dispatchers
import unnamed.Environment
import unnamed.MediaTypes
import unnamed.ServiceError
import unnamed.StringUtils
import unnamed.UnsupportedEnvironmentException
import io.ktor.http.contentType
import kotlinx.coroutines.launch
import io.ktor.client.request.url
import kotlinx.coroutines.withContext

class CMSRepository : BaseRepository(), CmsService {

    /** The repository under the name the shopping screens call it by (cmsRepository.api). */
    val api: CMSRepository get() = this
    
    override fun getApiCMS(environmentConfig: Environment, partnerId: String): String {
        // Picks the service name by enum position: ordinals 0 and 1 share one pair of names, 2 and
        // 3 another, and any other ordinal throws.
        val service = when (environmentConfig.ordinal) {
            // A partner id equal to the first name, ignoring case, selects it; every other id,
            // including an empty one, gets the second name.
            0, 1 ->
                if (partnerId.lowercase() == "exito") "exito" else "carullaqa"
            2, 3 ->
                if (partnerId.lowercase() == "exito") "exitocol" else "carulla"
            else ->
                throw UnsupportedEnvironmentException()
        }
        return environmentConfig.buildUrl(service)
    }

    /**
     * Example: base B and page id home give B/home; an empty page id leaves a trailing slash.
     */
    fun getDataCMSUrl(environmentConfig: Environment, partnerId: String, pageId: String): String {
        return "${getApiCMS(environmentConfig, partnerId)}/$pageId"
    }
    
    fun getDataCMS(
        environment: Environment,
        partnerId: String,
        pageId: String,
        success: (String) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = ApiClientProvider.get().client
            val url = getDataCMSUrl(environment, partnerId, pageId)
            try {
                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                request.method = HttpMethod.Get
                val call = HttpStatement(request, client)
                val response = call.execute()
                val jsonResponse = response.bodyAsText()
                
                withContext(Dispatchers.Main) {
                    // Only a non-blank body counts as success; an empty or whitespace body reaches
                    // failure with a blank error code.
                    if (jsonResponse.length > 0 && !StringUtils.isBlank(jsonResponse)) {
                        success(jsonResponse)
                    } else {
                        failure(listOf(ServiceError("", "Data is empty or black")))
                    }
                }
            } catch (exception: Exception) {
                withContext(Dispatchers.Main) {
                    failure(listOf(ServiceError("", exception.toString())))
                }
            }
        }
    }
}
