/*
 * Fetches the products of a PLU list: a coroutine on the IO dispatcher posts JSON to the
 * production catalog endpoint and decodes the reply. The product list then goes to the callback on
 * the main thread. Any exception collapses to an empty list, so callers never see an error.
 */
package unnamed

import io.ktor.client.request.accept
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Looks up the products of a list of PLUs (getproductsbyplu), for the CMS carousels. */
class CMSProductsUseCase {

    /**
     * SupervisorJob keeps one failed request from cancelling the others launched on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Extra fields in the reply are ignored, and null fields are left out when encoding.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /** Calls back on the main thread with the products found, in no given order; empty on failure. */
    fun getProducts(plus: List<String>, callback: (List<Product>) -> Unit) {
        scope.launch {
            val products = try {
                val body = json.encodeToString(ProductsByPluRequest.serializer(), ProductsByPluRequest(plus))
                val text = HttpClientProvider.client.post("${Environment.PROD.baseUrl()}/app/v1/catalog/getproductsbyplu") {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    setBody(body)
                }.bodyAsText()
                // Only data is kept; the reply's errors are dropped, so a reply with errors and no
                // data gives an empty list.
                json.decodeFromString(ProductsByPluResponse.serializer(), text).data
            } catch (e: Exception) {
                emptyList()
            }
            withContext(Dispatchers.Main) { callback(products) }
        }
    }

    @Serializable
    data class ProductsByPluRequest(val plus: List<String> = emptyList())

    @Serializable
    data class ProductsByPluResponse(
        val errors: List<ServiceError> = emptyList(),
        val data: List<Product> = emptyList()
    )
}
