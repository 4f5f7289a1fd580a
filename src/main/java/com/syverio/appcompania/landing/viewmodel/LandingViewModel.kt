/*
 * Loads the CMS sections of a landing page and exposes them to the UI as Compose state.
 * loadLandingPage first asks the use case's network helper whether a connection exists, then
 * requests the page from the use case's repository. A successful response goes to the use case's
 * handleLandingResponse, with this view model passed as its LandingUseCaseCallback. A failed
 * request or a missing connection goes to onError. Both callbacks set components, hasComponents
 * and isEmpty together, so the three values stay consistent for the UI.
 */
package com.syverio.appcompania.landing.viewmodel

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.landing.models.CMSSectionModel
import com.syverio.appcompania.models.myshopping.DepartmentItem
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.google.firebase.perf.FirebasePerformance
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import repository.catalog.CatalogRepository
import unnamed.BaseViewModel
import unnamed.Environment
import unnamed.GetShowNewFoodHomeUseCase
import unnamed.LandingUseCase
import unnamed.NavigationEvent
import unnamed.NetworkErrors
import unnamed.PreferenceModel
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils

class LandingViewModel(
    app: Application,
    dispatcher: CoroutineDispatcher,
    private val getDataLandingUseCase: LandingUseCase,
    private val getShowNewFoodHomeUseCase: GetShowNewFoodHomeUseCase
) : BaseViewModel(app), LandingUseCase.LandingUseCaseCallback {

    private var job: Job = SupervisorJob()

    /**
     * Coroutines started in this scope run on the main thread, and the SupervisorJob keeps one
     * failing child from cancelling the others.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main)

    private val firebasePerformance: FirebasePerformance = FirebasePerformance.getInstance()

    private val catalogRepository: CatalogRepository = CatalogRepository()

    var pageId: String = ""
    var pageTitle: String = ""
    var pageUrl: String = ""
    var selectedCategory: String? = null
    var preferences: PreferenceModel? = null
    val departmentItems: ArrayList<DepartmentItem> = ArrayList()
    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
    var navigationEvent = MutableLiveData<NavigationEvent?>()

    /**
     * Only this class can write the mutable state, while the UI reads it through the read-only
     * State views.
     */
    private val _components: MutableState<List<CMSSectionModel>> = mutableStateOf(emptyList())
    val components: State<List<CMSSectionModel>> = _components
    val isError = MutableLiveData<Boolean>()
    var checkAddressState = MutableLiveData(false)
        private set
    private val _hasComponents: MutableState<Boolean> = mutableStateOf(false)
    val hasComponents: State<Boolean> = _hasComponents
    private val _isEmpty: MutableState<Boolean> = mutableStateOf(false)
    val isEmpty: State<Boolean> = _isEmpty
    private val _noNetwork: MutableState<Boolean> = mutableStateOf(false)
    val noNetwork: State<Boolean> = _noNetwork

    var appTokens: GetAppTokens? = null

    private val sharedPreferenceUtils = SharedPreferenceUtils

    private val application = app

    private var retryCount = 0

    private var isRefreshing = false

    var pendingPageId: String? = null

    /**
     * The request always targets the PROD environment, and the pageId parameter shadows the field
     * of the same name, which this method leaves unchanged.
     */
    fun loadLandingPage(pageId: String) {
        val useCase = getDataLandingUseCase
        if (useCase.networkHelper.isNetworkAvailable(useCase.context)) {
            useCase.repository.getDataCMS(Environment.PROD, "exito", pageId, { response ->
                useCase.handleLandingResponse(response, this)
            }, { errors ->
                onError(errors)
            })
        } else {
            // A missing connection follows the same onError path as a failed request, so the UI
            // handles both cases in one way.
            onError(listOf(NetworkErrors.NO_NETWORK))
        }
    }

    override fun onComponentsLoaded(listLandingComponent: List<CMSSectionModel>) {

        // An empty list still counts as a success: zero sections give hasComponents false and
        // isEmpty true.
        _components.value = listLandingComponent
        _hasComponents.value = listLandingComponent.isNotEmpty()
        _isEmpty.value = listLandingComponent.isEmpty()
    }

    /**
     * Only the first error's message is checked, and noNetwork is only ever set to true in this
     * class.
     */
    override fun onError(error: List<ServiceError>) {
        if (error.isNotEmpty()) {
            when (error.get(0).message) {
                "not network" -> _noNetwork.value = true
            }
        }
        // For any error list, including an empty one, the page is cleared and marked empty.
        _components.value = emptyList()
        _hasComponents.value = false
        _isEmpty.value = true
    }

    fun hasDeliveryMethod(): Boolean {
        val deliveryMethod = sharedPreferenceUtils.getDeliveryMethods(application)
        // The safe calls make a missing saved value return false, and either a saved address or a
        // saved store is enough to return true.
        return deliveryMethod?.address != null || deliveryMethod?.store != null
    }

    fun checkAddress(selectOption: Boolean) {
        // Saves true under the checkAddress key in shared preferences.
        sharedPreferenceUtils.saveBoolean("checkAddress", true, application)
    }
}
