package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * The search screen's state, also the model of the recent searches (LastSearchedItems): the
 * stored searches ([suggestions]) and the term typed; load() gives the stored searches that hold
 * the term (autoCompleteItems), and a tapped one arrives in selectedItems.
 */
data class SearchUiState(
    val suggestions: List<String> = emptyList(),
    val searchTerm: String = "",
    val selectedFilter: String? = null,
    val isLoading: Boolean = false
) {
    val selectedItems = MutableLiveData<String>()
    val autoCompleteItems = MutableLiveData<List<String>>()

    fun load() {
        autoCompleteItems.postValue(suggestions.filter { it.lowercase().contains(searchTerm.lowercase()) })
    }
}
