package unnamed

import android.app.Application
import com.syverio.appcompania.models.puntoscolombia.PcoContactInfo
import repository.profile.ProfileRepository

/**
 * The contact channels (phone, email) that Puntos Colombia holds for a document: the membership
 * query (querypuntoscolombia); a document with no membership is POS_CUSTOMER_NOT_FOUND.
 */
class GetContactInfoPcoUseCase(val context: Application, val profileRepository: ProfileRepository) {

    interface ContactInfoListener {
        fun onContactInfoLoaded(contactChannels: PcoContactInfo)
        fun onContactInfoError(errors: List<ServiceError>)
    }

    /** The signed-in user's profile, which holds her document. */
    fun userDocument(): UserProfile? = SharedPreferenceUtils.getUserDocument(context)

    fun getContactInfo(documentType: String, documentNumber: String, listener: ContactInfoListener) {
        val tokens = SharedPreferenceUtils.getTokens(context, 1) ?: return listener.onContactInfoError(emptyList())
        profileRepository.getPuntosColombia(
            Environment.PROD, PuntosColombiaRequest(documentNumber, documentType), tokens.iaccessToken, tokens.accessToken, "exito",
            { response ->
                val member = response.data
                if (response.errors.isNotEmpty()) listener.onContactInfoError(response.errors)
                else if (member == null || !member.isRegistered) listener.onContactInfoError(listOf(ServiceError("POS_CUSTOMER_NOT_FOUND", "")))
                else listener.onContactInfoLoaded(PcoContactInfo(member.email, member.mobilePhoneNo))
            },
            { errors -> listener.onContactInfoError(errors) }
        )
    }
}
