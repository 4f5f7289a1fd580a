package unnamed

import android.content.Context
import repository.tuya.TuyaRepository

/**
 * The cities a wallet can be opened in (the wallet service's cities list, getCities), with the
 * stored app tokens the caller checks first.
 */
class GetCitiesUseCase(val context: Context) {
    val tokenCache = TokenCache
    val walletService = CitiesService()

    interface Listener {
        fun onCitiesLoaded(cities: List<String>)
        fun onCitiesFailure(failure: List<ServiceError>?)
    }

    /** The stored app tokens (version 1), or null when there are none. */
    object TokenCache {
        fun getCache(context: Context, version: Int): AppTokens? = SharedPreferenceUtils.getAppTokens(context, version)
    }

    /** TuyaRepository.getCities for a signed-in caller: the list is public, so the tokens are not sent. */
    class CitiesService {
        private val repository = TuyaRepository()

        fun getCities(environment: Environment, iAccessToken: String, accessToken: String,
                      success: (List<String>) -> Unit, failure: (List<ServiceError>) -> Unit) =
            repository.getCities(environment, success, failure)
    }

    fun execute(listener: Listener) {
        walletService.getCities(Environment.PROD, "", "", listener::onCitiesLoaded, listener::onCitiesFailure)
    }
}
