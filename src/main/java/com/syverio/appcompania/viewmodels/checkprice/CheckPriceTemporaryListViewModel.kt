/*
 * Backs a temporary price-check list by loading cached checked products into a ListState store and
 * exposing the screen state as LiveData. Four listeners registered in init react to the store's
 * events: three recompute the quantity and price totals, and the fourth refreshes the list
 * options. getDataFromCache rebuilds the store's detail list from the cached entries, then posts
 * the empty and cached flags and drops the filler item. clearCache removes the entry under the
 * same key the store uses and marks the screen empty.
 */
package com.syverio.appcompania.viewmodels.checkprice

import android.app.Application
import com.syverio.appcompania.models.lists.ProductCheckedLists
import com.syverio.appcompania.models.lists.ProductDetailLists
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CacheLoader
import unnamed.CacheSDK
import unnamed.ErrorObserver
import unnamed.GenderChangeObserver
import unnamed.ListOptionsState
import unnamed.ListState
import unnamed.LoadingObserver
import androidx.lifecycle.MutableLiveData
import unnamed.QuantitySetterCallback

class CheckPriceTemporaryListViewModel(app: Application) : BaseViewModel(app) {
    
    val loading = MutableLiveData<Boolean>()
    val empty = MutableLiveData<Boolean>()
    var progress = MutableLiveData<Boolean>()
    var totalPrice = MutableLiveData<String>()
    var totalQuantity = MutableLiveData<String>()
    var hasCachedList = MutableLiveData<Boolean>()
    private val cacheManager = CacheSDK(CacheConfig(app))
    private var cacheTime = 0L
    var cacheLoaded = false
    var iaccessToken = ""
    var accessToken = ""
    var sessionId = ""
    var sessionToken = ""



    private val checkedProductList = arrayListOf<ProductCheckedLists>()
    val productListStore = ListState(
        data = ArrayList<ProductDetailLists>(),
        cacheKey = "CPL1"
    )

    /**
     * Starts with one filler item, so the list shows a placeholder until updateListState(false)
     * clears it.
     */
    val listState = ListOptionsState(listOf(1))
    val busy = MutableLiveData<Boolean>()
    var itemCount = MutableLiveData<Int>()


    private val checkedListener = GenderChangeObserver { data ->
        updateTotals(data)
    }

    private val amountListener = LoadingObserver<List<ProductDetailLists>>  { data ->
        updateTotals(data)
    }

    private val priceListener = ErrorObserver { data ->
        updateTotals(data)
    }

    private val statusListener = QuantitySetterCallback { _ ->
        listState.refresh()
    }

    /**
     * observeForever attaches without a lifecycle owner, so these listeners receive every store
     * event whatever state the screen is in.
     */
    init {
        productListStore.checkedEvent.observeForever(checkedListener)
        productListStore.amountEvent.observeForever(amountListener)
        productListStore.priceEvent.observeForever(priceListener)
        productListStore.statusEvent.observeForever(statusListener)
    }

    fun clearCache() {
        cacheManager.remove("CPL1")
        checkedProductList.clear()
        setEmptyState(true)
    }






    suspend fun getDataFromCache() {
        val cacheManager = CacheLoader
        // A null result means nothing is cached and leads to the empty branch.
        val dataFromCache = cacheManager.load(this.cacheManager) as ArrayList<ProductCheckedLists>?
        if(dataFromCache != null){
            // The first entry's createdTime stands for the whole list, and a missing time is
            // stored as 0.
            val cacheT = dataFromCache[0].createdTime ?: 0L
            cacheTime = cacheT // Guardamos la fecha de los datos
            checkedProductList.clear()
            checkedProductList.addAll(dataFromCache)
            val productList = ArrayList<ProductDetailLists>()
            // Each checked product contributes its single detail entry, in cached order.
            for (checkedProduct in checkedProductList) {
                productList.add(checkedProduct.productList)
            }
            productListStore.detailList = productList
            setEmptyState(false)
            hasCachedList.postValue(true)
            updateListState(false)


        }
        else{
            setEmptyState(true)
            hasCachedList.postValue(false)
            updateListState(false)
        }
    }


    fun updateTotals(resultsFound: List<ProductDetailLists>) {
        // postValue lets totals be updated from any thread.
        totalQuantity.postValue(resultsFound.sumOf { it.amount }.toString())
        val total = resultsFound.sumOf { product ->
            val priceStr = product.price.replace(".", "")
            val priceNum = priceStr.toIntOrNull()
            if (priceNum != null) {
                priceNum * product.amount
            } else {
                0
            }
        }
        // The German locale groups digits with dots, so 3750 is shown as "3.750", the same form
        // the prices were read in.
        val formatoPersonalizado = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
        totalPrice.postValue(formatoPersonalizado.format(total))
    }

    /**
     * Passing true restores the single filler item, and passing false empties the options list.
     */
    fun updateListState(needItems : Boolean){
        // Un solo elemento de relleno mientras se necesitan items
        listState.items = if (needItems) listOf(1) else emptyList()
        listState.refresh()
    }

    private fun setEmptyState(isEmpty: Boolean) {
        empty.postValue(isEmpty)
    }




}
