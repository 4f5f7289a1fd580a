/*
 * Drives a product list screen: searchProducts checks the network, clears the repository's
 * products and pagination for a filter change, and asks the repository for the window between its
 * getFrom and getTo. A search that is not pagination also requests filters under a fresh request
 * id. Results come back through the listener methods, which copy them into the LiveData holders:
 * onSearchSuccess sets the total, the mapped PlpItem list and the raw pair, while failures post a
 * null pair with -1, a null list or null filters. loadAccessTokens must run before searchProducts,
 * because searchProducts reads the lateinit tokens that loadAccessTokens fills.
 */
package com.syverio.appcompania.viewmodels.fashion

import android.app.Application

import com.syverio.appcompania.models.fashion.FilterPlp

import java.util.ArrayList
import java.util.UUID

import unnamed.BaseViewModel2
import unnamed.CategoryProducts
import unnamed.ControlUnitViewModel
import unnamed.FashionSearchProductsGraphQlCacheUseCase
import unnamed.GetFiltersUseCase
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.NetworkChecker
import unnamed.SearchSession
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import androidx.lifecycle.MutableLiveData

/**
 * Receives product search and filter results through its listener callbacks and republishes them
 * through the MutableLiveData holders.
 */
class FashionPlpViewModel(
    app: Application,
    controlUnitViewModel: ControlUnitViewModel,
    val fashionSearchProductsGraphQlCacheUseCase: FashionSearchProductsGraphQlCacheUseCase,
    val getHasCoverageForBuyAndPickupUseCase: HasCoverageForBuyAndPickupUseCase,
    val getFiltersUseCase: GetFiltersUseCase
) : BaseViewModel2(app), FashionSearchProductsGraphQlCacheUseCase.Listener, GetFiltersUseCase.Listener {

    /**
     * Filled by loadAccessTokens; reading any of these lateinit fields before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var iaccessToken: String
    lateinit var accessToken: String
    lateinit var vtexSegment: String

    lateinit var salesAccountId: String
    var isSearchInProgress = false
    var isPickupAvailable: Boolean = false
    var pageNumber: Int = 0
    var isSearchPending: Boolean = false
    var application: Application = app
    var currentOrderBy: String = ""

    /**
     * Holds the search result paired with the repository's getFrom value, read when the result
     * arrived; a failed search posts Pair(null, -1).
     */
    val searchDataLiveData: MutableLiveData<Pair<CategoryProducts?, Int>> = MutableLiveData()
    val searchFromLiveData = MutableLiveData<Pair<CategoryProducts?, Int>>()
    /** The fashion home's name for searchDataLiveData. */
    val searchResults: MutableLiveData<Pair<CategoryProducts?, Int>> get() = searchDataLiveData
    val filtersLiveData: MutableLiveData<ArrayList<FilterPlp>?> = MutableLiveData()
    val errorLiveData: MutableLiveData<String?> = MutableLiveData()
    /**
     * Starts as true, so an observer sees the loading state before the first search answers.
     */
    var isLoadingLiveData: MutableLiveData<Boolean?> = MutableLiveData(true)
    val controlUnitCallback = controlUnitViewModel.controlUnitCallback
    val searchKeywordLiveData = MutableLiveData<String>()
    val isCoverageLiveData = MutableLiveData<Boolean>()
    var selectedFilters = arrayListOf<FilterPlp>()

    fun searchProducts(
        isPagination: Boolean,
        searchKeyword: String,
        orderBy: String,
        link: String,
        map: String,
        isFilter: Boolean
    ) {
        // Coverage is read on every call, before the network check, and is passed to the
        // repository as its own argument.
        val hasCoverageForBuyAndPickup = getHasCoverageForBuyAndPickupUseCase.execute(application)
        val useCase = fashionSearchProductsGraphQlCacheUseCase
        val appIaccessToken = iaccessToken
        val appAccessToken = accessToken
        val sessionVtexSegment = vtexSegment
        if (NetworkChecker.isNetworkAvailable(useCase.context)) {
            // A filter change restarts the list: stored products and pagination are cleared first,
            // so getFrom below reads the reset position.
            if (isFilter) {
                useCase.repository.clearProducts()
                useCase.repository.resetPagination()
            }
            val sessionId = useCase.sessionIdProvider.getSessionId()
            val repository = useCase.repository
            val from = repository.getFrom()
            // The success lambda reads getFrom again when results arrive, so the pair's Int is the
            // position at that moment, which need not match the from sent here; false, 2 and true
            // are passed as they stand.
            repository.searchProducts(
                false,
                appIaccessToken,
                appAccessToken,
                sessionVtexSegment,
                searchKeyword,
                from,
                useCase.repository.getTo(),
                orderBy,
                link,
                map,
                hasCoverageForBuyAndPickup,
                2,
                true,
                sessionId,
                { categoryProducts -> onSearchSuccess(Pair(categoryProducts, useCase.repository.getFrom())) },
                { errors -> onSearchError(errors) }
            )
        } else {
            // Without a network no search is sent and errorLiveData gets the fixed
            // "ErrorConnection"; the filters request below still runs when isPagination is false.
            onNetworkError()
        }
        // Filters are only reloaded for a new search, not when loading another page
        if (!isPagination) {
            // The same new id is stored in SearchSession and sent with this filters request.
            val requestId = UUID.randomUUID().toString()
            SearchSession.requestId = requestId
            getFiltersUseCase.getFilters(
                iaccessToken,
                accessToken,
                vtexSegment,
                searchKeyword,
                link,
                map,
                requestId = requestId,
                this
            )
        }
    }

    /**
     * The !! on the app tokens, the session tokens and the association result throws
     * NullPointerException if any is missing, and fields assigned before that point stay set; a
     * null salesAccountId becomes an empty string.
     */
    fun loadAccessTokens() {
        val appTokens = SharedPreferenceUtils.getAppTokens(application, 1)
        val sessionTokens = SharedPreferenceUtils.getSessionTokens(application)

        iaccessToken = appTokens!!.iaccessToken
        accessToken = appTokens.accessToken
        vtexSegment = sessionTokens!!.vtexSegment
        val associationResult = SharedPreferenceUtils.getAssociationResult(application)!!
        salesAccountId = associationResult.salesAccountId ?: ""
    }

    /** The last search's page of products as list items (null after a failed search). */
    val products = MutableLiveData<List<com.syverio.appcompania.models.myshopping.plp.PlpItem>?>()

    // What the fashion list (FashionPlpFragment) reads and keeps here.
    val loading get() = isLoadingLiveData
    val productsError get() = errorLiveData
    var screenTitle: String = ""
    val isNewSearch = MutableLiveData<Boolean>(true)
    val orderBy = MutableLiveData<String>()
    val emptyResult = MutableLiveData<Boolean>(false)
    var isReturningFromDetail = false
    var shouldReloadOrderForm = false
    /** How many products the last search found in all. */
    var totalProducts = 0

    /** A new search: no products kept, from the first page. */
    fun resetSearch() {
        fashionSearchProductsGraphQlCacheUseCase.repository.clearProducts()
        fashionSearchProductsGraphQlCacheUseCase.repository.resetPagination()
        totalProducts = 0
    }

    /**
     * False both when products is null (a failed search, or none yet) and when it holds an empty
     * list.
     */
    fun hasLoadedProducts(): Boolean = products.value?.isNotEmpty() == true

    /** A new screen's searches start from the first page. */
    fun resetUpdateSignal() {
        // Unlike resetSearch, stored products and totalProducts are kept.
        fashionSearchProductsGraphQlCacheUseCase.repository.resetPagination()
        isSearchPending = false
    }

    /**
     * Copies one product field by field; ammountOtherOffers goes through toInt, with null staying
     * null, while partnerOffer is always null, quantity 0 and showPrice true.
     */
    private fun toPlpItem(product: unnamed.Product) = com.syverio.appcompania.models.myshopping.plp.PlpItem(
        allowAddCart = product.allowAddCart, allowAddList = product.allowAddList,
        ammountOtherOffers = product.ammountOtherOffers?.toInt(), discountPercent = product.discountPercent,
        imageUrl = product.imageUrl, isInternationalSeller = product.isInternationalSeller,
        itemId = product.itemId, listPrice = product.listPrice, otherOffersFrom = product.otherOffersFrom,
        partnerOffer = null, price = product.price, productTitle = product.productTitle, pum = product.pum,
        sellerId = product.sellerId, quantity = 0, categories = product.categories,
        measurementUnit = product.measurementUnit, unitMultiplier = product.unitMultiplier, showPrice = true,
        puntosColombiaPay = product.puntosColombiaPay, payOnlyWithPuntosColombia = product.payOnlyWithPuntosColombia,
        requiredValidateCoverage = product.requiredValidateCoverage, notFood = product.notFood,
        brand = product.brand, colors = product.colors, totalReviews = product.totalReviews,
        averageRating = product.averageRating, productId = product.productId
    )

    /**
     * setValue requires the main thread; products and totalProducts are set before
     * searchDataLiveData, so an observer of the pair can already read the mapped list and the
     * total.
     */
    override fun onSearchSuccess(searchDataAndFrom: Pair<CategoryProducts, Int>) {
        totalProducts = searchDataAndFrom.first.total
        products.setValue(searchDataAndFrom.first.products.map { toPlpItem(it) })
        searchDataLiveData.setValue(searchDataAndFrom)
        searchFromLiveData.setValue(searchDataAndFrom)
    }

    /**
     * The error list is not read; Pair(null, -1) marks the failure for pair observers and products
     * becomes null, while totalProducts keeps its last value.
     */
    override fun onSearchError(listSharedError: List<ServiceError>) {
        searchDataLiveData.setValue(Pair(null, -1))
        searchFromLiveData.setValue(Pair(null, -1))
        products.setValue(null)
    }

    override fun onFiltersLoaded(listFilter: ArrayList<FilterPlp>) {
        // The list is saved to shared preferences before it is published.
        SharedPreferenceUtils.saveCategoryFilterList(listFilter, application)
        filtersLiveData.setValue(listFilter)
    }

    /**
     * Asks the use case on each call; nothing is cached here.
     */
    fun hasCoverageForBuyAndPickup(): Boolean {
        return getHasCoverageForBuyAndPickupUseCase.execute(application)
    }

    override fun onNetworkError() {
        errorLiveData.setValue("ErrorConnection")
    }

    /**
     * A null list marks the failure; the error list is not read.
     */
    override fun onFiltersError(listSharedError: List<ServiceError>) {
        filtersLiveData.setValue(null)
    }
}
