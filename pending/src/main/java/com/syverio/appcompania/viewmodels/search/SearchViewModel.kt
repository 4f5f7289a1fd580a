package com.syverio.appcompania.viewmodels.search

import android.app.Application
import kotlin.coroutines.CoroutineContext
import repository.search.SearchRepository
import unnamed.BaseViewModel2
import unnamed.CoroutineScope2
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.JobFactory
import unnamed.JobUtils
import unnamed.LiveValue
import unnamed.MainDispatcherHolder
import unnamed.SearchResults
import unnamed.SearchUiState
import unnamed.SetterCallback

class SearchViewModel(app: Application, val getHasCoverageForBuyAndPickupUseCase: HasCoverageForBuyAndPickupUseCase) : BaseViewModel2(app), CoroutineScope2 {
    var application = app
    val loadingState = LiveValue<Boolean>()
    val resultsLoaded = LiveValue<Boolean>(null)
    val errorState = LiveValue<Boolean>(null)
    var searchTerm = LiveValue<String>()
    var errorMessage = LiveValue<String>()
    var searchResults = LiveValue<SearchResults>()
    var resultItems = arrayListOf<String>()
    var uiState = LiveValue<SearchUiState>()
    var suggestions: ArrayList<String> = arrayListOf()
    var hasMorePages: Boolean = false
    var isSearching: Boolean = false
    var searchRepository: SearchRepository = SearchRepository()
    val isRefreshing = LiveValue<Boolean>()
    val job = JobFactory.newJob()

    var selectedCategory: String = "GENERAL"
    var currentPage: Int = 0

    /**
     * Combines the main dispatcher with this view model's job, so cancelling the job stops every
     * coroutine launched in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = MainDispatcherHolder.dispatcher + job

    override fun cancelCoroutines() {
        JobUtils.cancel(coroutineContext)
    }

    /**
     * The flag is raised before the list is refilled. The list is changed in place, so anyone
     * holding this reference sees the new items.
     */
    fun updateResults(response: List<String>) {
        resultsLoaded.value = true
        resultItems.clear()
        resultItems.addAll(response)
    }

    /**
     * All of these handlers copy the current state. If uiState has no value yet, they leave it
     * null and the change is dropped.
     */
    var onFilterSelected = SetterCallback<String> {
        uiState.value = uiState.value?.copy(
            selectedFilter = it
        )
    }

    var onClearSearch = SetterCallback<String> {
        uiState.value = uiState.value?.copy(
            searchTerm = ""
        )
    }

    /**
     * Blank or whitespace-only queries are ignored and loading is not started.
     */
    var onSearchSubmit = SetterCallback<String> { query ->
        if (query.isNotBlank()) {
            uiState.value = uiState.value?.copy(
                isLoading = true,
                searchTerm = query
            )
        }
    }

    /**
     * Suggestions are cleared in both branches. The two-character threshold only chooses which
     * empty list is used.
     */
    var onQueryChanged = SetterCallback<String> { query ->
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
