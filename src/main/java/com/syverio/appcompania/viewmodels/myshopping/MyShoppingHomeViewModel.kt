/*
 * Supports the pre-home screen by exposing LiveData that the fragment and its binding observe, and
 * filling that data from several sources. The init block sets up the catalog cache, posts starting
 * values, builds the department and banner observers, and registers a Firestore snapshot listener
 * through TicketsListener, which onCleared removes. Banners arrive through the
 * PreHomeBannersUseCase callback, which copies them into banners and drives a BannerCarouselState.
 * CMS sections arrive through the CMSDataPreHomeUseCase callback. fetchDepartments sends
 * tokenCrypto and accessKey, with whatever values they hold at call time, to catalogRepository and
 * posts the mapped departments.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import androidx.lifecycle.Observer
import com.syverio.appcompania.landing.models.CMSSectionModel
import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.models.myshopping.DepartmentItem
import android.content.Context
import unnamed.AppTokens
import unnamed.Department
import unnamed.Environment
import unnamed.ServiceError as ServiceErrorItem
import repository.cms.CMSRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.perf.FirebasePerformance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import repository.catalog.CatalogRepository
import unnamed.BannerCarouselState
import unnamed.BannerSelectedObserver
import unnamed.BaseViewModel2
import unnamed.CMSDataPreHomeUseCase
import unnamed.CacheConfig
import unnamed.DepartmentSelectedObserver
import androidx.lifecycle.MutableLiveData
import unnamed.NavigationEvent
import unnamed.PreHomeBannersUseCase
import unnamed.ServiceError
import unnamed.TicketsListener

class MyShoppingHomeViewModel(
    app: Application,
    val getPreHomeBannersUseCase: PreHomeBannersUseCase,
    val getCMSDataPreHomeUseCase: CMSDataPreHomeUseCase
) : BaseViewModel2(app), CoroutineScope, PreHomeBannersUseCase.Callback,
    CMSDataPreHomeUseCase.Callback {

    val app = app
    var loadingState = MutableLiveData<Boolean>()
    var headerState = MutableLiveData<NavigationEvent>()
    var bannerCarouselState = MutableLiveData<BannerCarouselState>()
    var selectedBanner = MutableLiveData<BannerItem>()

    val departments = arrayListOf<DepartmentItem>()
    val departmentsVisible = MutableLiveData<Boolean>()
    val errorState = MutableLiveData<Boolean>()
    val bannersVisible = MutableLiveData<Boolean>()
    val cmsVisible = MutableLiveData<Boolean>()
    val promoVisible = MutableLiveData<Boolean>()
    val sectionVisible = MutableLiveData<Boolean>()

    val pointsVisible = MutableLiveData<Boolean>()
    val retryVisible = MutableLiveData<Boolean>()

    val refreshing = MutableLiveData<Boolean>()
    val emptyState = MutableLiveData<Boolean>()
    val contentVisible = MutableLiveData<Boolean>()
    val banners = arrayListOf<BannerItem>()
    val bannersLiveData = MutableLiveData<ArrayList<BannerItem>>()
    val showPoints = MutableLiveData(false)
    val cmsSections = MutableLiveData<List<CMSSectionModel>>()
    /**
     * Points to the same LiveData object as cmsSections, so a post to either one reaches the
     * observers of both.
     */
    val cmsSectionsState = cmsSections

    lateinit var departmentCategory: String
    var departmentName: String? = null
    var categoryId = ""
    var categoryName = ""

    var job: Job = SupervisorJob()
    var selectedTab = 0
    var selectedDepartment: String? = null
    val scope = CoroutineScope(job + Dispatchers.Main)
    var searchTerm = ""
    var appTokens: AppTokens? = null
    var authenticated = MutableLiveData(false)
    val isRefreshing = MutableLiveData<Boolean>()
    var sessionId = ""

    /**
     * This Job, combined with Main, forms coroutineContext for coroutines launched on the view
     * model itself. It is separate from job and scope.
     */
    val backgroundContext = Job()

    var pageNumber = 1
    val loadingMore = MutableLiveData<Boolean>()
    val pointsCount = MutableLiveData<Int>()
    val pointsLoaded = MutableLiveData<Boolean>()
    val firestore = FirebaseFirestore.getInstance()

    val pointsError = MutableLiveData(false)

    val dataReady = MutableLiveData(false)

    val cacheValid = MutableLiveData(false)

    val visibilityFlag = MutableLiveData<Boolean>()
    /**
     * Points to the same object as visibilityFlag, so setVisibleState updates both names.
     */
    val visibilityState = visibilityFlag

    val catalogRepository = CatalogRepository()
    val performance = FirebasePerformance.getInstance()

    lateinit var departmentObserver: Observer<DepartmentItem>
    lateinit var observerBannerSelected: Observer<BannerItem>

    private var pointsRegistration: ListenerRegistration? = null

    init {
        // Runs first so the cache is in place before any catalogRepository call.
        catalogRepository.setupCache(CacheConfig(app))

        // postValue delivers each value later on the main thread. If several posts to one LiveData
        // are queued before delivery, only the last one arrives.
        loadingState.postValue(true)
        showPoints.postValue(false)
        pointsCount.postValue(0)
        pointsLoaded.postValue(true)
        departmentObserver = DepartmentSelectedObserver(this, 6)
        observerBannerSelected = BannerSelectedObserver(this, 5)
        // If registering throws, pointsRegistration stays null, and onCleared's safe call then
        // does nothing.
        try {
            pointsRegistration = firestore.collection("nativePuntosVisibility")
                .addSnapshotListener(TicketsListener(this, 3))
        } catch (exception: Exception) {
            pointsError.value = false
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + backgroundContext

    override fun onCMSDataError(error: List<ServiceError>) {
        // A CMS error is reported as an empty list, so observers still receive a value.
        cmsSections.postValue(emptyList())
    }

    override fun onBannersLoaded(banners: List<BannerItem>) {
        // Clears and refills the field rather than keeping the caller's list, so banners always
        // holds the latest delivery.
        this.banners.clear()
        this.banners.addAll(banners)
        val carousel = BannerCarouselState(this.banners)
        // observeForever is not tied to any lifecycle, so observerBannerSelected keeps receiving
        // this carousel's selections until it is removed.
        carousel.bannerSelected.observeForever(observerBannerSelected)
        bannerCarouselState.postValue(carousel)
        carousel.start()
        // Posts the same ArrayList instance every time, so observers hold a live reference to
        // banners, not a copy.
        bannersLiveData.postValue(this.banners)
        isLoadingBanners.postValue(false)
    }

    fun setVisibleState(visibility: Boolean) {
        visibilityFlag.postValue(visibility)
    }

    override fun onCMSDataLoaded(cmsModel: List<CMSSectionModel>) {
        cmsSections.postValue(cmsModel)
    }

    override fun clearBannerList() {
        // Posts a new empty list and leaves the banners field unchanged.
        bannersLiveData.postValue(arrayListOf())
    }

    // Members the home fragment and its binding use.
    val context: Context get() = app
    val coroutineScope get() = scope
    val db get() = firestore
    val cmsRepository = CMSRepository()
    val preHomeCms = MutableLiveData<String>()
    var idUser = ""
    var scInfoTns = ""
    var tokenCrypto = ""
    var accessKey = ""
    var userFavAddress = ""
    var idDepartment = ""
    var departmentNameToShow = ""
    val turnError = MutableLiveData<Boolean?>()
    val departmentError = MutableLiveData<Boolean>()
    val departmentsLiveData = MutableLiveData<ArrayList<DepartmentItem>>()
    val noInternetConnection = MutableLiveData<Boolean>()
    val isLoadingBanners = MutableLiveData<Boolean>()
    val bannersError = MutableLiveData<Boolean>()
    val soatClick = MutableLiveData<Boolean>()
    val checkerClick = MutableLiveData<Boolean>()
    val isAlimentosV2FlagEnabled = MutableLiveData<Boolean>()
    val isLandingPrehomeEnabled = MutableLiveData<Boolean>()
    val validateInitialLocalCart = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val isCart = MutableLiveData<Boolean>()
    val addresses = MutableLiveData<List<String>>()
    val addressesError = MutableLiveData<Boolean>()
    val favoriteAddress = MutableLiveData<String>()
    val isLoading = MutableLiveData<Boolean>()
    val isLoggedGuestUser = MutableLiveData<Boolean>()

    fun updateLandingPrehomeFlag(enabled: Boolean) {
        isLandingPrehomeEnabled.postValue(enabled)
    }

    /** The visible departments of the catalog, in their order, for the department grid. */
    fun fetchDepartments() {
        catalogRepository.getDepartments(Environment.PROD, 1, tokenCrypto, accessKey, "exito", "",
            { list: List<Department> ->
                departments.clear()
                // Maps each Department to a DepartmentItem with a null first argument, its name
                // and its id, keeping the order of the response.
                departments.addAll(list.map { DepartmentItem(null, it.name, it.id) })
                departmentsVisible.postValue(departments.isNotEmpty())
                // Posts a copy, so a later clear of departments does not change a list that
                // observers already hold.
                departmentsLiveData.postValue(ArrayList(departments))
            },
            { _: List<ServiceErrorItem> -> departmentError.postValue(true) })
    }

    /** The pre-home banners, through PreHomeBannersUseCase. */
    fun fetchBanners() {
        // Of the shown code, only onBannersLoaded sets this flag back to false.
        isLoadingBanners.postValue(true)
        getPreHomeBannersUseCase.execute(this)
    }

    override fun onCleared() {
        // Removes the Firestore listener before clearing, so TicketsListener stops receiving
        // snapshots for a cleared view model.
        pointsRegistration?.remove()
        super.onCleared()
    }
}
