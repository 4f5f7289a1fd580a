package unnamed

import androidx.lifecycle.MutableLiveData

/** Address suggestions shown under the my-addresses list, and whether they show. */
class SuggestionUiState(suggestions: ArrayList<String>) {
    val suggestions = MutableLiveData<ArrayList<String>>(suggestions)
    val suggestionsVisible = MutableLiveData<Boolean>(false)
}
