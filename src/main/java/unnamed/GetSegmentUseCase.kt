/*
 * Builds a getbrandsegment request from the stored session user and sends it with the stored app
 * tokens. The document number and type come from the two provider classes, which read the user
 * from SessionStorage again. The listener hears success only when the response carries no errors.
 */
package unnamed

import android.app.Application
import java.util.UUID
import repository.profile.ProfileRepository

/** Asks getbrandsegment for the logged user's brand segment (WOW client or not). */
class GetSegmentUseCase(val context: Application, val profileRepository: ProfileRepository) {
    val sessionStorage = SessionStorage
    val userProvider = UserProvider(context)
    val documentTypeProvider = DocumentTypeProvider(context)

    /** The logged user's document: (number, type); 0 and "" without a stored profile. */
    class UserProvider(val context: Application) {
        fun getDocument(): Pair<Long, String> {
            val user = SessionStorage.getUserData(context)
            // A number that does not parse as a Long becomes 0. For example, "12A" is sent as 0.
            return Pair(user?.documentNumber?.toLongOrNull() ?: 0L, user?.documentType ?: "")
        }
    }

    /** The logged user's document type ("" without a stored profile). */
    class DocumentTypeProvider(val context: Application) {
        fun getDocumentType(): String = SessionStorage.getUserData(context)?.documentType ?: ""
    }

    interface Listener {
        fun onSegmentSuccess(response: SegmentResponse)
        fun onSegmentError(errors: List<ServiceError>)
    }

    fun execute(listener: Listener) {
        val tokens = sessionStorage.getAppTokens(context, 1)
        val user = sessionStorage.getUserData(context)
        // Missing tokens or a missing user stop the call with a single ServiceError of null
        // fields.
        if (tokens == null || user == null) {
            listener.onSegmentError(listOf(ServiceError(null, null)))
            return
        }
        // The request takes number and type from the providers' own reads, not from user, and each
        // call gets a fresh random transactionId.
        val request = GetSegmentRequest(
            userProvider.getDocument().first,
            documentTypeProvider.getDocumentType(),
            UUID.randomUUID().toString()
        )
        // A response whose errors list is not empty goes to onSegmentError even though the call
        // itself succeeded. Transport failures arrive there unchanged.
        profileRepository.getSegment(
            Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, "exito",
            { response ->
                if (response.errors.isEmpty()) listener.onSegmentSuccess(response) else listener.onSegmentError(response.errors)
            },
            { errors -> listener.onSegmentError(errors) }
        )
    }
}
