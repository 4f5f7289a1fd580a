package unnamed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syverio.appcompania.R
import com.syverio.appcompania.models.healthylife.IconsSuggestions
import repository.healthylife.HealthyLifeRepository

/**
 * The nutritional analysis of the user's purchases (HealthyLifeRepository.getAnalysisQuery): each
 * food group's share against the recommended one, and the range icons and texts of its detail.
 */
class HealthyLifeResultsViewModel(val application: Application) : ViewModel() {

    val repository = HealthyLifeRepository()

    /** The analysis answered (empty until it arrives). */
    var content: AnalysisQuery = AnalysisQuery()
        private set

    var icons: IconsSuggestions = IconsSuggestions("", "", "", "", "", "")
        private set

    /** The analysis as it arrives (the screen shows it). */
    val analysis = androidx.lifecycle.MutableLiveData<AnalysisQuery>()

    val loadingState = androidx.lifecycle.MutableLiveData<Boolean>()

    /** Why the analysis is not shown. */
    val errorMessage = androidx.lifecycle.MutableLiveData<String?>()

    /** The delivery-method menu is to be offered before shopping. */
    val deliveryPrompt = MutableLiveData<Boolean>()

    init {
        refresh()
    }

    fun refresh() {
        val tokens = SharedPreferenceUtils.getAppTokens(application, 1)
        val profile = SharedPreferenceUtils.getProfile(application)
        if (tokens == null || profile == null) {
            errorMessage.value = application.getString(R.string.str_healthylife_login_required)
            return
        }
        val client = HealthyLifeSplashViewModel.clientRequestOf(profile)
        loadingState.value = true
        repository.getAnalysisQuery(
            Environment.PROD,
            tokens.iaccessToken,
            tokens.accessToken,
            AnalysisQuery(documentType = client.documentType, documentNumber = client.documentNumber),
            "exito",
            { answer ->
                loadingState.postValue(false)
                val data = answer.data
                if (answer.errors.isNotEmpty() || data == null) {
                    errorMessage.postValue(answer.errors.firstOrNull()?.message ?: application.getString(R.string.str_healthylife_error))
                } else {
                    content = data
                    icons = IconsSuggestions(data.iconCumple, data.iconNoCumple, data.iconSupero, data.textCumple, data.textNoCumple, data.textSupero)
                    errorMessage.postValue(null)
                    analysis.postValue(data)
                }
            },
            { errors ->
                loadingState.postValue(false)
                errorMessage.postValue(errors.firstOrNull()?.message ?: application.getString(R.string.str_healthylife_error))
            }
        )
    }
}
