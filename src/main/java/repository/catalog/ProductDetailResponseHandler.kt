/*
 * Decodes a product-detail JSON reply, closes the given client and, when data is present, also
 * reports whether its image URL is reachable. Errors or null data go to failure without any image
 * request. With an image URL, a separate client that does not follow redirects fetches it, and
 * success receives true only for status 200.
 */
package repository.catalog

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import unnamed.MediaTypes
import unnamed.ProductDetail
import unnamed.ProductDetailResponse
import unnamed.RequestUrlUtils
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleProductDetailResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (ProductDetail, Boolean) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val productDetailResponse = json.decodeFromString<ProductDetailResponse>(jsonResponse)
    val data = productDetailResponse.data
    if (productDetailResponse.errors.isNotEmpty() || data == null) {
        api.close()
        failure(productDetailResponse.errors)
    } else {
        if (data.imageUrl != null) {
            // The image is reported as available only when its URL answers with 200
            val httpClient: HttpClient =
                HttpClient { this.followRedirects = false }
            // No method is set, so the builder's default GET is sent; a redirect reply stays 3xx
            // and yields false.
            val requestBuilder: HttpRequestBuilder = HttpRequestBuilder()
            requestBuilder.url(data.imageUrl)
            requestBuilder.contentType(ContentType.Any)
            val status: HttpResponse =
                HttpStatement(
                    requestBuilder,
                    httpClient
                ).execute()
            println("${"Status image ::: "}${status.status.value}")
            // Both clients are closed before the callback runs.
            httpClient.close()
            api.close()
            if (status.status.value == 200) {
                success(data, true)
            } else {
                success(data, false)
            }
        } else {
            api.close()
            // Without an image URL nothing is fetched and the flag is false.
            success(data, false)
        }
    }
}
