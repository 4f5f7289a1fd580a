/*
 * Parses an order-form association reply and closes the client. On success, it chains into
 * asociateChannelID with the decoded order form id, the partner id and both tokens before
 * reporting the result.
 */
package repository.profile

import unnamed.AssociateOrderFormResponse
import unnamed.AssociationResult
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun ProfileRepository.handleAssociateOrderFormIdResponse(environment: Environment,
                                                                         jsonResponse: String,
                                                                         api: HttpClient,
                                                                         iAccessTokenBearer:String,
                                                                         accessToken: String,
                                                                         partnerId: String,
                                                                         failure: (List<ServiceError>) -> Unit,
                                                                         success: (AssociationResult) -> Unit) {
    tracer.print(environment, jsonResponse)

    val associationOrderFormDto = json.decodeFromString<AssociateOrderFormResponse>(jsonResponse)

    if (associationOrderFormDto.errors.isEmpty() && associationOrderFormDto.data != null) {
        api.close()
        // Both trailing lambdas report the same association data to success, so the caller sees
        // success whichever one asociateChannelID invokes; nothing is reported until it calls one.
        asociateChannelID(environment, iAccessTokenBearer, accessToken, associationOrderFormDto.data.orderFormId, partnerId,
                {
                    success(associationOrderFormDto.data)
                },{
            success(associationOrderFormDto.data)
        })
    } else {
        api.close()
        // Reached when errors is non-empty or data is null; asociateChannelID is not called on
        // this path.
        failure(associationOrderFormDto.errors)
    }
}
