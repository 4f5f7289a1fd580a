/*
 * Pages the user's lists from the catalog repository into one accumulated list, and publishes
 * loading, emptiness and paging state as LiveData. pageSizes records how many entries each loaded
 * page added, so that a refreshed page or a deleted entry can be found in the list. fetchLists
 * asks for the page after pageNumber and then appends that page or replaces it. refreshLists
 * clears everything and starts again from page 1. Coroutines run on the main dispatcher under one
 * SupervisorJob, which onCleared cancels.
 */
package com.syverio.appcompania.viewmodels.lists

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import repository.catalog.CatalogRepository
import unnamed.BaseViewModel2
import unnamed.CacheConfig
import unnamed.Environment
import unnamed.GetList
import kotlinx.coroutines.Job
import kotlin.Lazy
import unnamed.ListAdapter
import androidx.lifecycle.MutableLiveData
import unnamed.ServiceError
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import kotlinx.coroutines.SupervisorJob
import unnamed.SharedPreferenceUtils as TokenManager
import unnamed.UserProfile
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.lazy
import kotlin.coroutines.CoroutineContext

class ListsViewModel(app: Application) : BaseViewModel2(app), CoroutineScope {

     var application: Application = app
     val job: Job
     var catalogRepository: CatalogRepository = CatalogRepository()
     /**
      * Computed once, on first access: the JSON stored under "profile" in the private "data"
      * preferences, parsed with Gson, or null when it is missing or empty. A profile saved after
      * that first read is never picked up.
      */
     val profileLazy: Lazy<UserProfile?> = lazy {
        application.getSharedPreferences("data", Context.MODE_PRIVATE)
            .getString("profile", "")?.let {
                if (it.isNullOrEmpty()) null
                else Gson().fromJson(it, UserProfile::class.java)
            }
    }

    val hasError = MutableLiveData<Boolean>()

    val searchText = MutableLiveData<String>("")

    val showEmpty = MutableLiveData<Boolean>()

    /**
     * Variable para manejo de loading
     */
    val isLoading = MutableLiveData(true)

    val isRefreshing = MutableLiveData(false)

    val listsState = MutableLiveData<List<ServiceError>>()

    val isListEmpty = MutableLiveData(false)

    val hasMorePages = MutableLiveData(false)

    /**
     * Indica el numero de pagina actual
     */
    val pageNumber = MutableLiveData(0)

    /**
     * Indica si hay mas paginas por cargar
     */
    val canLoadMore = MutableLiveData(false)

    val errorMessage = MutableLiveData<Boolean>()

    val listAdapter = ListAdapter(mutableListOf<GetList>())

    /** Listas acumuladas de todas las páginas cargadas */
    val lists = mutableListOf<GetList>()

    /** [MutableList] de enteros con el tamaño de cada página cargada */
    private val pageSizes: MutableList<Int> = mutableListOf()

    private var currentPage: Int = 0

    val navigationEvent = MutableLiveData<Boolean>()

    /** What the lists screen tells the user once the lists show again. */
    val message = MutableLiveData<String?>()

    /** Position of the list being deleted. */
    var deletePosition: Int = -1


    init {
        // The job must be set before anything is launched, because coroutineContext combines it
        // with the main dispatcher.
        job = SupervisorJob()
        // Instancia creada sin referencia posterior
        MutableLiveData<Any>()

        catalogRepository.setupCache(CacheConfig(application))
    }

    fun fetchLists() {
        isLoading.value = true

        val tokens = TokenManager.getAppTokens(application, 1)

        // Without app tokens or a saved profile nothing is requested, and only the loading flag is cleared.
        tokens?.takeIf { profileLazy.value?.id != null }?.let {
            launch {
                // The page requested is one past pageNumber, so after refreshLists (pageNumber 0)
                // page 1 is requested. The !! depends on the takeIf check above. A failure keeps
                // the lists already loaded and only updates the loading and empty flags.
                catalogRepository.getWishListCachedState(
                    Environment.PROD,
                    profileLazy.value?.id!!,
                    (pageNumber.value ?: 0) + 1,
                    it.iaccessToken,
                    it.accessToken,
                    "exito",
                    success = { response ->
                        response.page.apply {
                            // Inside apply these names belong to the response page. Loading page 2
                            // of 5 posts pageNumber 2 and canLoadMore true, and page 5 of 5 posts
                            // false.
                            pageNumber.postValue(currentPage)
                            canLoadMore.postValue(currentPage < totalPages)
                        }

                        response.page.items.let {
                            if (it.isNotEmpty()){
                                // A refresh of a page already recorded is replaced in place. With
                                // pageSizes [10, 8], a refreshed page 2 gives index 1 and start
                                // 10: the 8 old entries are removed from position 10, the new
                                // items are inserted there, and their count is stored. Any other
                                // non-empty page is appended. An empty page changes nothing.
                                if (response.isRefresh && pageSizes.size > response.page.currentPage - 1) {
                                    val index = response.page.currentPage - 1
                                    val items = pageSizes[index]

                                    val start = pageSizes.take(index).sum()
                                    repeat(items) {
                                        lists.removeAt(start)
                                    }

                                    lists.addAll(start,it)
                                    pageSizes[index] = it.size
                                }
                                else{
                                    lists.addAll(it)
                                    pageSizes.add(it.size)
                                }
                            }
                        }

                        if (lists.isEmpty()){
                            isListEmpty.postValue(true)
                        }else{
                            isListEmpty.postValue(false)
                        }
                        isLoading.postValue(false)
                    },
                    failure = {
                        isLoading.postValue(false)
                        isListEmpty.postValue(lists.isEmpty())
                    }
                )
            }
        } ?: run { isLoading.postValue(false) }
    }

    /** Loads the lists again from their first page. */
    fun refreshLists() {
        // The lists and the page sizes are cleared together so that page offsets stay consistent.
        lists.clear()
        pageSizes.clear()
        pageNumber.value = 0
        fetchLists()
    }

    /** Deletes the list (catalog service); on success it leaves the loaded lists too. */
    fun deleteList(tokens: GetAppTokens, listId: String) {
        // On success, the entry at deletePosition is removed if it still holds listId. Otherwise
        // every entry with that id is removed, scanning backwards so that each removal leaves the
        // indices still to visit unchanged.
        catalogRepository.deleteWishList(
            Environment.PROD, listId, tokens.iaccessToken, tokens.accessToken, "exito",
            success = {
                if (deletePosition in lists.indices && lists[deletePosition].id == listId) removeListAt(deletePosition)
                else for (i in lists.indices.reversed()) if (lists[i].id == listId) removeListAt(i)
                hasMorePages.postValue(false)
                isListEmpty.postValue(lists.isEmpty())
                showEmpty.postValue(true)
            },
            failure = { errors ->
                hasMorePages.postValue(false)
                listsState.postValue(errors)
            }
        )
    }

    /**
     * Keeps pageSizes in step with lists. With pageSizes [10, 8] and position 12, the first page
     * is skipped because 12 is not below 10, so start becomes 10. Since 12 < 18, the second page
     * drops to 7.
     */
    private fun removeListAt(position: Int) {
        lists.removeAt(position)
        var start = 0
        for (i in pageSizes.indices) {
            if (position < start + pageSizes[i]) {
                pageSizes[i] = pageSizes[i] - 1
                return
            }
            start += pageSizes[i]
        }
    }

    fun refreshListAdapter() {
        listAdapter.items = lists
        listAdapter.refresh()
    }

    override val coroutineContext: CoroutineContext
        get() {
            return Dispatchers.Main + job
        }

    /**
     * Cancelling this context cancels the shared job, and with it every coroutine launched by
     * fetchLists.
     */
    override fun onCleared() {
        coroutineContext.cancel()
    }

}
