package unnamed

import android.app.Application
import repository.profile.ProfileRepository

/** Sends a Puntos Colombia code to the chosen channel (getotppuntoscolombia); the view model makes the call. */
class GetOtpUseCase(val context: Application, val profileRepository: ProfileRepository) {

    val tokenProvider = SharedPreferenceUtils

    interface OtpListener {
        fun onOtpResent(success: Boolean, method: String, useCard: Boolean)
        fun onValidationError(errors: List<ServiceError>)
    }
}
