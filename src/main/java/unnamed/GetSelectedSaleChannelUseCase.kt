package unnamed

import android.app.Application
import io.ktor.client.request.accept
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import repository.profile.ProfileRepository

/**
 * Asks getsaleschannel for the sale channel of a country and postal code and stores it under
 * "saleChannel" (its id also as "salesChannel"); the channel, or null when the request failed.
 */
class GetSelectedSaleChannelUseCase(val context: Application, val profileRepository: ProfileRepository) {

    suspend fun execute(request: SaleChannelRequest): SaleChannel? {
        val json = profileRepository.json
        return try {
            val response = HttpClientProvider.client.post("${profileRepository.getApiProfile(Environment.PROD)}/getsaleschannel") {
                contentType(ContentType.Application.Json)
                accept(ContentType.Application.Json)
                setBody(json.encodeToString(request))
            }.bodyAsText()
            val channel = json.decodeFromString(SaleChannelResponse.serializer(), response).data
            if (channel != null) {
                SharedPreferenceUtils.saveSaleChannel(channel, context)
                // Its id is also kept as "salesChannel", which the coupon and discount requests read.
                StorageDataHelper(context).saveValue("salesChannel", channel.id)
            }
            channel
        } catch (e: Exception) {
            null
        }
    }

    /** Response of getsaleschannel: the channel or errors. */
    @Serializable
    data class SaleChannelResponse(
        val errors: List<ServiceError> = emptyList(),
        val data: SaleChannel? = null
    )
}
