package unnamed

import android.app.Application
import java.util.UUID
import repository.profile.ProfileRepository

/** Asks getbrandsegment for the logged user's brand segment (WOW client or not). */
class GetSegmentUseCase(val context: Application, val profileRepository: ProfileRepository) {

    interface Listener {
        fun onSegmentSuccess(response: SegmentResponse)
        fun onSegmentError(errors: List<ServiceError>)
    }

    fun execute(listener: Listener) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val user = SharedPreferenceUtils.getUserProfile(context)
        if (tokens == null || user == null) {
            listener.onSegmentError(listOf(ServiceError(null, null)))
            return
        }
        val request = GetSegmentRequest(
            user.documentNumber?.toLongOrNull() ?: 0L,
            user.documentType ?: "",
            UUID.randomUUID().toString()
        )
        profileRepository.getSegment(
            Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, "exito",
            { response ->
                if (response.errors.isEmpty()) listener.onSegmentSuccess(response) else listener.onSegmentError(response.errors)
            },
            { errors -> listener.onSegmentError(errors) }
        )
    }
}
