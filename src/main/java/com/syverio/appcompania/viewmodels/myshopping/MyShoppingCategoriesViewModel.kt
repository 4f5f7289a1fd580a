/*
 * Loads and holds the categories of one department for the shopping categories screen, along with
 * many LiveData flags the screen observes. The init block applies a cache configuration to the
 * catalog repository, posts starting values and registers a Firestore snapshot listener whose
 * events are ignored. Callers set department, storeName and iAccessToken, then run loadCategories
 * in scope. loadCategories turns the repository's callback request into a suspending call and
 * publishes the outcome. onCleared removes the listener and cancels the job behind scope, which
 * ends any request still running there.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.DepartmenCategoriesItem
import android.content.Context
import unnamed.AppTokens as GetAppTokens
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.perf.FirebasePerformance
import java.text.Normalizer
import repository.catalog.CatalogRepository
import repository.profile.ProfileRepository
import unnamed.BaseViewModel
import unnamed.CacheConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import androidx.lifecycle.MutableLiveData
import unnamed.ProductSearchResult as SearchResult
import unnamed.Environment
import unnamed.ServiceError
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.SupervisorJob

class MyShoppingCategoriesViewModel(
    app: Application
) : BaseViewModel(app) {

    // Category navigation
    lateinit var department: String
    var categoryName: String? = null
    var subcategoryName: String? = null
    var sectionName: String? = null
    /**
     * Replaced as a whole by each loadCategories call, never appended to.
     */
    var categories: ArrayList<DepartmenCategoriesItem> = ArrayList()

    val isLoading = MutableLiveData<Boolean>()

    // LiveData for UI state management
    var resultState = MutableLiveData<SearchResult>()
    val showEmptyState = MutableLiveData<Boolean>()
    val showError = MutableLiveData<Boolean>()
    val showContent = MutableLiveData<Boolean>()
    val isRefreshing = MutableLiveData<Boolean>()
    val isEmpty = MutableLiveData<Boolean>(false)
    val isOffline = MutableLiveData<Boolean>()

    val isVisible = MutableLiveData<Boolean>()
    val hasPoints = MutableLiveData<Boolean>()
    var region: String = ""
    var storeName: String = ""
    var zoneName: String = ""

    var categoryCount: Int = 0
    var currentQuery: String? = null
    var pageIndex: Int = 0

    private val app: Application = app
    /**
     * A SupervisorJob, so one failing child coroutine does not cancel the others; cancelling it in
     * onCleared cancels everything started in scope.
     */
    private var dispatcher: Job = SupervisorJob()
    /**
     * Main dispatcher, because loadCategories sets LiveData values directly, and that must happen
     * on the main thread.
     */
    private val coroutineScope = CoroutineScope(dispatcher + Dispatchers.Main)

    val isPickupAvailable = MutableLiveData<Boolean>()
    var pickupMessage = ""

    var appTokens: GetAppTokens? = null

    var isBuyEnabled = MutableLiveData(false)
    val isDeliveryEnabled = MutableLiveData<Boolean>()


    var catalogRepository = CatalogRepository()


    /**
     * Matches runs of combining marks, which NFD normalization splits off accented letters.
     */
    private val diacriticsRegex = "\\p{InCombiningDiacriticalMarks}+".toRegex()


    val pointsCount = MutableLiveData<Int>()

    val isPointsVisible = MutableLiveData<Boolean>()


    val isFirebaseError = MutableLiveData(false)


    val isPerformanceEnabled = MutableLiveData(false)
    private val performance = FirebasePerformance.getInstance()


    private lateinit var pointsStream: Observer<Int>

    private var visibilityListener: ListenerRegistration? = null


    init {
        ProfileRepository()
        val config = CacheConfig(app)
        catalogRepository.setupCache(config)

        // postValue queues these for the main thread instead of setting them at once.
        hasPoints.postValue(true)
        isVisible.postValue(false)
        pointsCount.postValue(0)
        isPointsVisible.postValue(true)
        isEmpty.postValue(false)

        pointsStream = Observer<Int> { }

        val firestore = FirebaseFirestore.getInstance()
        // Only the listener registration is guarded, and a failure there sets isFirebaseError. The
        // registration is kept so onCleared can remove it.
        try {
            visibilityListener = firestore.collection("nativePuntosVisibility")
                .addSnapshotListener { _, _ -> }
        } catch (e: Exception) {
            isFirebaseError.setValue(true)
        }
    }


    /**
     * NFD splits each accented letter into its base letter and a combining mark, and the regex
     * then drops the marks, so "Café" becomes "Cafe".
     */
    fun String.removeAccents(): String {
        val normalizedText: String = Normalizer.normalize(this, Normalizer.Form.NFD)

        return diacriticsRegex.replace(normalizedText, "")
    }



    /** The application context (the fragment checks the connection with it). */
    val context: Context get() = app

    /** Where the fragment starts the categories' request. */
    val scope: CoroutineScope get() = coroutineScope

    /** The identity token the categories are asked for with (the fragment sets it). */
    var iAccessToken: String = ""

    /**
     * Asks the catalog for the departments and their categories and keeps the categories of
     * [department] (matched without case or accents); the list empty or the request failed shows
     * the empty state.
     */
    suspend fun loadCategories() {
        isLoading.value = true
        // department must be set before this call, because the success callback reads it. The
        // isActive checks stop a resume after the coroutine has been cancelled.
        val result: Pair<List<DepartmenCategoriesItem>?, List<ServiceError>> = suspendCancellableCoroutine { continuation ->
            catalogRepository.getDepartmentsAndCategories(
                Environment.PROD, null, iAccessToken, storeName, "exito", "",
                { data ->
                    val wanted = department.removeAccents().lowercase()
                    // Picks the first department whose id or name equals department once both lose
                    // accents and case. For example, department "Electrónica" gives "electronica",
                    // which matches a name "ELECTRÓNICA".
                    val match = data.departments.firstOrNull {
                        it.id.removeAccents().lowercase() == wanted || it.name.removeAccents().lowercase() == wanted
                    }
                    // Each subcategory becomes an item with its name, null, the count of its own
                    // subcategories and its id. When no department matches, items is null, the
                    // same as a failed request.
                    val items = match?.subCategories?.map {
                        DepartmenCategoriesItem(it.name, null, it.subCategories.size, it.id)
                    }
                    if (continuation.isActive) continuation.resume(items to emptyList())
                },
                { errors -> if (continuation.isActive) continuation.resume(null to errors) }
            )
        }
        // A null result, whether from a failure or from no match, becomes an empty list.
        categories = ArrayList(result.first ?: emptyList())
        categoryCount = categories.size
        // Set true whatever the outcome of the request.
        isBuyEnabled.value = true
        isEmpty.value = categories.isEmpty()
        // Nothing in this class sets showError back to false, so it stays true after a later
        // successful load.
        if (result.first == null) showError.value = true
        isLoading.value = false
    }

    override fun onCleared() {
        // Removing the Firestore registration stops its snapshot callbacks; cancelling the job
        // then ends any coroutines still running in scope.
        visibilityListener?.remove()
        dispatcher.cancel()
        super.onCleared()
    }
}
