/*
 * Loads a food group's suggestion for one range as soon as the view model is built, and exposes
 * the result, a loading flag and an error text as LiveData. load reads the stored app tokens and
 * calls HealthyLifeRepository.getSuggestionFoodGroup with the range and group ids. An error or a
 * missing result sets errorMessage, while a result fills suggestion and raises both screen flags.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R
import repository.healthylife.HealthyLifeRepository

/**
 * A food group's detail for the range the user's purchases fall in: what the group is, what to
 * do, and the products suggested (HealthyLifeRepository.getSuggestionFoodGroup).
 */
class HealthyLifeFoodDetailViewModel(
    application: Application,
    val idFoodGroup: String,
    val idRange: String,
    val questionId: String?,
    val quizId: String?
) : AndroidViewModel(application) {

    val repository = HealthyLifeRepository()

    val suggestion = MutableLiveData<SuggestionFoodGroup>()
    val isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String?>()

    /** The detail arrived and the screen may show it (reset by the screen once seen). */
    val allowScreenFood = MutableLiveData<Boolean>()
    val checkAllowUseScreen = MutableLiveData<Boolean>()

    init {
        load()
    }

    fun load() {
        val context = getApplication<Application>()
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        // Without tokens no request is sent and isLoading is never set, so the screen receives
        // only the login message.
        if (tokens == null) {
            errorMessage.value = context.getString(R.string.str_healthylife_login_required)
            return
        }
        isLoading.value = true
        repository.getSuggestionFoodGroup(
            Environment.PROD,
            tokens.iaccessToken,
            tokens.accessToken,
            idRange,
            idFoodGroup,
            "exito",
            { answer ->
                isLoading.postValue(false)
                // Both callbacks set values with postValue, which works from any thread.
                val result = answer.result
                // An answer with any error counts as failed even if it also has a result. The
                // first error's message is shown, or the generic text when there is none.
                if (answer.errors.isNotEmpty() || result == null) {
                    errorMessage.postValue(answer.errors.firstOrNull()?.message ?: context.getString(R.string.str_healthylife_error))
                } else {
                    suggestion.postValue(result)
                    checkAllowUseScreen.postValue(true)
                    allowScreenFood.postValue(true)
                }
            },
            { errors ->
                isLoading.postValue(false)
                errorMessage.postValue(errors.firstOrNull()?.message ?: context.getString(R.string.str_healthylife_error))
            }
        )
    }
}
