package com.syverio.appcompania.viewmodels.fashion

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.models.fashion.FashionParametrizationRecommendedProducts
import com.syverio.appcompania.models.fashion.FashionParametrizationTabs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import unnamed.BaseViewModel
import unnamed.GetParametrizationUseCase
import unnamed.ParametrizationState
import unnamed.UiResult

class FashionHomeFragmentViewModel(
    app: Application,
    val dispatcher: CoroutineDispatcher,
    val fashionGetParametrizationUseCase: GetParametrizationUseCase
) : BaseViewModel(app) {
    var isFirstLoad: Boolean = false;
    var pageIndex: Int = 0;
    var selectedCategory: String? = null;
    var recommendedProducts: List<FashionParametrizationRecommendedProducts> = listOf()
    var recommendedTitle: String = "Recomendados para ti"
    val parametrizationState = MutableLiveData<UiResult<ParametrizationState>>()

    /** The session the home loads for (copied in by the fragment before the parametrization loads). */
    var sessionAccessToken: String = ""
    var sessionRefreshToken: String = ""
    var sessionId: String = ""
    var sessionUserId: String = ""

    /** The visible tabs of the last parametrization loaded, in their order. */
    val tabsArray: List<FashionParametrizationTabs>
        get() = ((parametrizationState.value as? UiResult.State)?.state as? ParametrizationState.Success)
            ?.value?.configurationTab?.filter { it.visible }?.sortedBy { it.position } ?: listOf()

    /** The lobby's name for parametrizationState. */
    val homeResult: MutableLiveData<UiResult<ParametrizationState>>
        get() = parametrizationState

    /** The lobby's entry: loads the fashion home parametrization. */
    fun loadHome() {
        initFashionParametrization()
    }

    fun initFashionParametrization() {
        // dispatcher must be the main one, since LiveData.value may only be set on the main
        // thread. Loading is published first; each emission then replaces it with Success.
        viewModelScope.launch(dispatcher) {
            parametrizationState.value = UiResult(ParametrizationState.Loading)
            fashionGetParametrizationUseCase.repository.fetch()
                .collect(ParametrizationCollector(this@FashionHomeFragmentViewModel));
        }
    }

    // The shopping home's textile banners: a banner's PLU waits here until the fashion home is updated.
    val updateFashionHomeFragmentViewModel = androidx.lifecycle.MutableLiveData<Boolean>()
    val productSkufashmio = androidx.lifecycle.MutableLiveData<String?>()

    fun resetUpdateSignal() {
        updateFashionHomeFragmentViewModel.value = false
    }

    // The fashion categories (the parametrization's visible tabs) that a textile redirect of the food
    // home waits for: loadCategories loads the parametrization and hands its tabs over once loaded.
    val categories = MutableLiveData<List<FashionParametrizationTabs>>()
    private val categoriesFromState = androidx.lifecycle.Observer<UiResult<ParametrizationState>> {
        if (tabsArray.isNotEmpty()) categories.value = tabsArray
    }

    fun loadCategories() {
        parametrizationState.removeObserver(categoriesFromState)
        parametrizationState.observeForever(categoriesFromState)
        initFashionParametrization()
    }

    override fun onCleared() {
        parametrizationState.removeObserver(categoriesFromState)
        super.onCleared()
    }
}
