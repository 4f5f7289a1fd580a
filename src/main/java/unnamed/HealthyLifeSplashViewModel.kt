package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavDirections
import repository.healthylife.HealthyLifeRepository

/**
 * The healthy-life start: asks whether the signed-in user is already a healthy-life client
 * (HealthyLifeRepository.clientExist) and gives the next screen: the welcome (onboarding) the
 * first time, then the analysis for a client or the personal data for a new one.
 */
class HealthyLifeSplashViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context get() = getApplication()

    val repository = HealthyLifeRepository()

    val loading = MutableLiveData<Boolean>()

    /** Why the service cannot start (no session, the service failed). */
    val error = MutableLiveData<String>()

    /** The next screen. */
    val quantity = MutableLiveData<NavDirections>()

    /** The client lookup's answer. */
    val cart = MutableLiveData<ClientExist>()

    /** The user's gender as the profile keeps it. */
    val gender = MutableLiveData<String?>()

    init {
        checkClient()
    }

    fun checkClient() {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val profile = SharedPreferenceUtils.getProfile(context)
        if (tokens == null || profile?.documentNumber.isNullOrEmpty()) {
            error.value = context.getString(com.syverio.appcompania.R.string.str_healthylife_login_required)
            return
        }
        gender.value = profile?.gender
        loading.value = true
        repository.clientExist(
            Environment.PROD,
            tokens.iaccessToken,
            tokens.accessToken,
            clientRequestOf(profile!!),
            "exito",
            { answer ->
                loading.postValue(false)
                val client = answer.data
                if (answer.errors.isNotEmpty() || client == null) {
                    error.postValue(answer.errors.firstOrNull()?.message ?: context.getString(com.syverio.appcompania.R.string.str_healthylife_error))
                    return@clientExist
                }
                cart.postValue(client)
                val onboarded = context.getSharedPreferences("data", Context.MODE_PRIVATE)
                    .getBoolean("showOnboardingHealthyLife", false)
                quantity.postValue(
                    when {
                        !onboarded -> HealthyLifeSplashDirections.toWelcome(!client.exist)
                        client.exist -> HealthyLifeSplashDirections.toResults()
                        else -> HealthyLifeSplashDirections.toPersonalInfo()
                    }
                )
            },
            { errors ->
                loading.postValue(false)
                error.postValue(errors.firstOrNull()?.message ?: context.getString(com.syverio.appcompania.R.string.str_healthylife_error))
            }
        )
    }

    companion object {
        /** The healthy-life client of a profile: document type 2 for a C.C, else 3. */
        fun clientRequestOf(profile: UserProfile) = ClientRequest(
            documentType = if (profile.documentType == "C.C") 2 else 3,
            documentNumber = profile.documentNumber.orEmpty()
        )
    }
}
