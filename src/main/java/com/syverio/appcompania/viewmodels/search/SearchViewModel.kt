/*
 * Holds the search screen's state as LiveData and plain fields, and turns typed text, taps and
 * submits into changes of that state. fetchSearchResults asks the search repository for
 * suggestions once the trimmed query has at least two characters. Both of its callbacks clear
 * loadingState and pass a list to updateResults: the items on success, or an empty list on error.
 * saveSearchTerms keeps past terms as a JSON list in shared preferences, newest first. The uiState
 * observers copy the current state with one field changed, so while uiState holds null they leave
 * it null.
 */
package com.syverio.appcompania.viewmodels.search

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import unnamed.AppTokens
import kotlin.coroutines.CoroutineContext
import repository.search.SearchRepository
import unnamed.BaseViewModel2
import unnamed.Environment
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.JobUtils
import unnamed.SearchResults
import unnamed.SearchSuggestionRequest
import unnamed.SearchUiState

class SearchViewModel(app: Application, val getHasCoverageForBuyAndPickupUseCase: HasCoverageForBuyAndPickupUseCase) : BaseViewModel2(app), CoroutineScope {
    var application = app
    val loadingState = MutableLiveData<Boolean>()
    val resultsLoaded = MutableLiveData<Boolean?>(null)
    val errorState = MutableLiveData<Boolean?>(null)
    var searchTerm = MutableLiveData<String>()
    var errorMessage = MutableLiveData<String>()
    var searchResults = MutableLiveData<SearchResults>()
    var resultItems = arrayListOf<String>()
    var uiState = MutableLiveData<SearchUiState>()
    var suggestions: ArrayList<String> = arrayListOf()
    var hasMorePages: Boolean = false
    var isSearching: Boolean = false
    var searchRepository: SearchRepository = SearchRepository()
    val isRefreshing = MutableLiveData<Boolean>()
    val job = Job()

    var selectedCategory: String = "GENERAL"

    // What the search screen reads and calls: the app, the order form, the typed term, the stored
    // searches and the suggestions of the search service.
    val context: Application get() = application
    var orderFormId: String = ""
    var query: String = ""

    /** The typed term goes first in the stored searches ("lastSearchedList"); a blank one is not stored. */
    fun saveSearchTerms() {
        val term = query.trim()
        if (term.isBlank()) return
        val preferences = application.getSharedPreferences("data", android.content.Context.MODE_PRIVATE)
        val stored = preferences.getString("lastSearchedList", "")
        // A missing or empty stored value starts a new list; otherwise the stored JSON array is
        // parsed back into a list of terms.
        val terms: ArrayList<String> = if (stored.isNullOrEmpty()) ArrayList() else com.google.gson.Gson().fromJson(stored, ArrayList<String>()::class.java)
        // Removing before inserting moves a repeated term to the front instead of storing it
        // twice, e.g. ["shoes","tv"] with "tv" becomes ["tv","shoes"].
        terms.remove(term)
        terms.add(0, term)
        // apply() writes the preference asynchronously, so the call returns before the file is
        // written.
        preferences.edit().putString("lastSearchedList", com.google.gson.Gson().toJson(terms)).apply()
    }

    /** The suggestions for the typed term; under two letters none are asked for. */
    fun fetchSearchResults(tokens: AppTokens) {
        val term = query.trim()
        // A trimmed term of one character, e.g. " a ", clears the results and marks them loaded
        // without calling the repository.
        if (term.length < 2) {
            resultItems.clear()
            resultsLoaded.value = true
            return
        }
        loadingState.value = true
        searchRepository.getSearchSuggestions(
            Environment.PROD, SearchSuggestionRequest(term, "exito"), tokens.iaccessToken, tokens.accessToken,
            { items ->
                loadingState.value = false
                updateResults(items)
            },
            { errors ->
                loadingState.value = false
                // Only the first error's message is kept; an empty error list sets the message to
                // null.
                errorMessage.value = errors.firstOrNull()?.message
                updateResults(emptyList())
            }
        )
    }

    /** A stored search or a suggestion was tapped: it is stored and its results open. */
    val observerOnLastItemSearchedSelected = Observer<String> { term ->
        query = term
        // The term is stored before isRefreshing asks the screen to reload.
        saveSearchTerms()
        isRefreshing.value = true
    }

    /** The stored searches that hold the term are shown. */
    val observerOnLastItemSearchedAutoComplete = Observer<List<String>> { items -> updateResults(items) }
    var currentPage: Int = 0

    /**
     * Coroutines launched in this scope run on the main thread and are children of job, so
     * cancelling through this context stops them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun cancelCoroutines() {
        JobUtils.cancel(coroutineContext)
    }

    fun updateResults(response: List<String>) {
        resultsLoaded.value = true
        // resultItems is cleared and refilled in place, so holders of this same list see the new
        // items.
        resultItems.clear()
        resultItems.addAll(response)
    }

    var onFilterSelected = Observer<String> {
        uiState.value = uiState.value?.copy(
            selectedFilter = it
        )
    }

    var onClearSearch = Observer<String> {
        uiState.value = uiState.value?.copy(
            searchTerm = ""
        )
    }

    /**
     * Blank submits leave the state unchanged.
     */
    var onSearchSubmit = Observer<String> { query ->
        if (query.isNotBlank()) {
            uiState.value = uiState.value?.copy(
                isLoading = true,
                searchTerm = query
            )
        }
    }

    var onQueryChanged = Observer<String> { query ->
        uiState.value = uiState.value?.copy(
            searchTerm = query,
            suggestions = if (query.length >= 2) {
                ArrayList()
            } else {
                emptyList()
            }
        )
    }
}
