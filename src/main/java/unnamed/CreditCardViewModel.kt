/*
 * Loads the user's saved cards into its CreditCardsAdapter and reports the outcome through loading
 * and error. loadCards suspends, and launch gives it a scope tied to the view model's life.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import repository.profile.ProfileRepository
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The user's saved payment cards (getpayments), the loading flag and the error to show. */
class CreditCardViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context get() = getApplication()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val error: MutableLiveData<String?> = MutableLiveData()
    val adapter = CreditCardsAdapter()
    private val profileRepository = ProfileRepository()

    fun launch(block: suspend () -> Unit): Job = viewModelScope.launch { block() }

    /** Loads the cards saved for the session's user. */
    suspend fun loadCards(appTokens: AppTokens) {
        // getPayments answers through one of two callbacks, and both resume with their argument.
        // The result is therefore typed Any and sorted by type below.
        val result: Any = suspendCoroutine { continuation ->
            profileRepository.getPayments(Environment.PROD, appTokens.iaccessToken, appTokens.accessToken, "exito",
                { continuation.resume(it) }, { continuation.resume(it) })
        }
        if (result is PaymentsPage) {
            adapter.update(result.payments)
        } else {
            // Anything else is read as an error list: the first ServiceError's message is shown,
            // or null when there is none. loading is cleared on both paths.
            error.value = (result as? List<*>)?.filterIsInstance<ServiceError>()?.firstOrNull()?.message
        }
        loading.value = false
    }
}
