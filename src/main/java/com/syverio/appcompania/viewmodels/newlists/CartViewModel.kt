/*
 * Keeps the quantities on a product list in step with a remote cart and sends cart changes back to
 * it. getCart, addCart and updateCart each read the stored order form id and app tokens, then call
 * a cart repository inside a scope bound to the main dispatcher. On success they copy the returned
 * quantities onto plpItems, set cartCount and refresh rows of plpAdapter. The sales channel is
 * kept in shared preferences under "intSalesChannel" and compared with the channel of the selected
 * row. changeCommertialPolicy switches the policy and then re-adds pendingItems. plpAdapter is
 * lateinit, so it must be assigned before any cart answer arrives.
 */
package com.syverio.appcompania.viewmodels.newlists

import android.app.Application
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import repository.cart.CartRepository
import repository.profile.ProfileRepository
import unnamed.AddCartRequest
import unnamed.BaseViewModel2
import unnamed.CartResponse as Cart
import unnamed.PolicyResponse as ComercialPolicy
import unnamed.Environment
import androidx.lifecycle.MutableLiveData
import unnamed.Offer
import unnamed.OrderItem
import unnamed.PlpAdapter
import unnamed.RequestState
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper
import unnamed.UpdateCartRequest

class CartViewModel(application: Application) : BaseViewModel2(application) {

    val application: Application
    /**
     * SupervisorJob keeps one failed request from cancelling the others. Cancelling it in
     * onCleared means any later launch in the repository callbacks is cancelled before its body
     * runs.
     */
    private val dispatcher: Job = SupervisorJob()
    private val scope: CoroutineScope = CoroutineScope(dispatcher + Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()
        dispatcher.cancel()
    }
    private val itemCount = MutableLiveData<Int>(0)
    private val flagProductsCatSub = MutableLiveData<Boolean>(false)
    private val productsVisible = MutableLiveData<Boolean?>(true)
    val loading = MutableLiveData<Boolean?>(true)
    val cartEnabled = MutableLiveData<Boolean?>(true)
    lateinit var orderFormId: String
    /**
     * salesChannel stays 0 until loadSalesChannel reads it. currentChannel stays 1 until
     * updateSalesChannel moves it to 2.
     */
    private var salesChannel = 0
    private var currentChannel = 1
    lateinit var storageDataHelper: StorageDataHelper
    /** The favourites screen's name of storageDataHelper. */
    var storageHelper: StorageDataHelper
        get() = storageDataHelper
        set(value) { storageDataHelper = value }
    /** The cart's load: true once the cart's quantities came, false when it could not be read. */
    val cartLoadState = MutableLiveData<Boolean?>()
    lateinit var plpAdapter: PlpAdapter
    private var onComplete: (() -> Unit)? = null
    private var timestamp: Long = 0L
    private var requestState: RequestState? = null
    var cartItems  = arrayListOf<OrderItem>()
    var offers  = arrayListOf<Offer>()
    var pendingItems  = arrayListOf<OrderItem>()

    private var selectedIndex = 0
    private val progress = MutableLiveData<Boolean?>()
    private val isEmpty = MutableLiveData<Boolean?>()
    val showError = MutableLiveData<Boolean?>()
    val refreshFlag = MutableLiveData<Boolean?>()
    val toastMessage = MutableLiveData<String?>()

    var  plpItems = arrayListOf<PlpItem>()
    lateinit var updatedPlpItemList: ArrayList<OrderItem>
    val cartCount = MutableLiveData<Int>()

    init {
        this.application = application
    }


    // Copies the cart quantities onto the matching PLP items; items not in the cart get 0
    fun applyCartResponse(cart: Cart) {
        // Rows match cart entries on both itemId and sellerId. The inner loop writes 0 for each
        // entry that misses before it tries the next one, and a match breaks out with the cart's
        // quantity. For a cart of [(A, s1, 3)], row A/s1 ends at 3 and row B/s1 at 0.
        if (cart.items!!.size > 0) {
            for (i in plpItems.indices) {
                var j = 0
                while (j < cart.items!!.size) {
                    if (plpItems[i].itemId == cart.items!![j].itemId
                        && plpItems[i].sellerId == cart.items!![j].sellerId
                    ) {
                        plpItems[i].quantity = cart.items!![j].quantity
                        break
                    }
                    plpItems[i].quantity = 0
                    j++
                }
            }
        } else {
            for (i in plpItems.indices) {
                plpItems[i].quantity = 0
            }
        }

    }
 /**
  * The index is not used. Each item refreshes the row that indexOfItem finds for it.
  */
 fun refreshAdapterItems(items: ArrayList<OrderItem>) {
        items.forEachIndexed { index, orderItem ->
           plpAdapter.notifyItemChanged(indexOfItem(orderItem))
        }
    }


    fun saveSalesChannel(intSalesChannel: Int) {
        // Each save replaces storageDataHelper with a new helper, and commit writes synchronously.
        storageDataHelper = StorageDataHelper(application)
        val editor = storageDataHelper.sharedPref.edit()
        editor.putInt("intSalesChannel", intSalesChannel)
        editor.commit()
    }

    fun saveCartCount() {
        storageDataHelper = StorageDataHelper(application)
            val editor = storageDataHelper.sharedPref.edit()
            // Callers set cartCount first, because the !! throws while the LiveData has no value.
            editor.putInt("cartCount", cartCount.value!!)
            editor.commit()
    }

    /**
     * Matches on itemId alone, so two sellers of one item resolve to the first of them. The result
     * falls back to 0 when no row matches or the list is empty.
     */
    fun indexOfItem(orderItem: OrderItem): Int {
        var j = 0
        for (i in plpItems.indices) {
            if (orderItem.itemId==plpItems[i].itemId) {
                j = i
                break
            }
        }
        return j
    }

    fun addCart(orderItems: ArrayList<OrderItem>) {

        // The items are kept in a field so that the success callback can find their row. That
        // callback then clears this list, which is the caller's own list object.
        updatedPlpItemList  = orderItems

        val associationResult =
            SharedPreferenceUtils.getAssociationResult(application!!)
        orderFormId = associationResult!!.orderFormId

        // When no app tokens are stored, nothing is sent and neither callback runs.
        SharedPreferenceUtils.getAppTokens(application, 1)
            ?.let { appTokens ->
                val addCartRequest1 =
                    AddCartRequest(orderFormId, orderItems)
                scope.launch {
                    CartRepository().addCart(
                        enviroment = Environment.PROD,
                        addCartRequest = addCartRequest1,
                        iAccessTokenBearer = appTokens.iaccessToken,
                        accessToken = appTokens.accessToken,
                        partnerId = "acmeshop",
                        // The repository answers off the main thread: the cart's values are set on it.
                        success = { wo1 -> scope.launch {
                            setCartCount(wo1.cartCount)
                            saveCartCount()
                            saveSalesChannel(wo1.channel.toInt())
                            applyCartResponse(wo1)

                            // Only the single row of the first added item is refreshed.
                            plpAdapter.notifyItemRangeChanged(
                                indexOfItem(updatedPlpItemList[0]), 1, null
                            )

                            updatedPlpItemList.clear()

                          } },
                        failure = { ko1 -> showError.postValue(true) },
                    )

                }
            }
    }

    fun setCartCount(cartCount: Int) {
        this.cartCount.value = cartCount
    }



    fun changeCommertialPolicy() {
        // false when the stored sales channel is already 2
        val salesChannel = this.salesChannel != 2
        val sessionTokens =
            SharedPreferenceUtils.getSessionTokens(application)
        val clientId = sessionTokens!!.sessionToken
        SharedPreferenceUtils.getAppTokens(application, 1)
            ?.let { appTokens ->
                scope.launch {
                    // orderFormId is lateinit, so getCart, addCart or updateCart must have run
                    // before this call, or reading it throws.
                    ProfileRepository().changeCommertialPolicy(
                        enviroment = Environment.PROD,
                        isInternational = salesChannel,
                        orderFormId = orderFormId,
                        sessionToken = clientId,
                        iAccessTokenBearer = appTokens.iaccessToken,
                        accessToken = appTokens.accessToken,
                        partnerId = "acmeshop",
                        success = { wo:ComercialPolicy ->
                        if (wo!!.policyId != null && wo!!.policyId == this@CartViewModel.salesChannel) {
                            // The returned policy equals the stored channel, so nothing changes
                            // and loading ends.
                            loading.postValue(false)
                        } else {
                            scope.launch {
                                // The new policy is stored in the field and in preferences before
                                // pendingItems are re-added under it.
                                this@CartViewModel.salesChannel = wo.policyId!!
                                saveSalesChannel(wo.policyId!!)
                                addCart(pendingItems)
                                loading.postValue(true)
                            }
                        }
                    },
                        failure = { ko -> loading.postValue(false) })
                }
            }
    }


    fun isSameSalesChannel(): Boolean {
        // Compares the channel of the selected row with the channel read from preferences.
        return currentChannel == salesChannel
    }

    fun updateSalesChannel() {
        // selectedIndex is private and always 0 here, so the first row decides. currentChannel is
        // never set back to 1.
        if (plpItems!== null && plpItems.size > 0 && plpItems.get(selectedIndex).isInternationalSeller == true) currentChannel = 2
    }


    fun loadSalesChannel() {
        storageDataHelper = StorageDataHelper(application)
        // Falls back to 0 when nothing has been saved.
        salesChannel = storageDataHelper.sharedPref.getInt("intSalesChannel", 0)
    }

    fun getCart() {
        val associationResult =
            SharedPreferenceUtils.getAssociationResult(application!!)
        orderFormId = associationResult!!.orderFormId

        SharedPreferenceUtils.getAppTokens(application, 1)
            ?.let { appTokens ->

                scope.launch {
                    CartRepository().getCart(
                        enviroment = Environment.PROD,
                        orderFormId = orderFormId,
                        iAccessTokenBearer = appTokens.iaccessToken,
                        accessToken = appTokens.accessToken,
                        partnerId = "acmeshop",
                        success = { wo -> scope.launch {
                            // Quantities are applied before the whole list is redrawn, so every
                            // row shows the cart's numbers.
                            applyCartResponse(wo)
                            setCartCount(wo.cartCount)

                            plpAdapter.notifyDataSetChanged()
                            cartLoadState.value = true
                        } },
                        failure = { _ -> scope.launch {
                            // Both values are set on the main thread. cartLoadState false tells
                            // observers that the cart could not be read.
                            showError.value = true
                            cartLoadState.value = false
                        } }
                    )

                }
            }
    }

    fun updateCart(orderItems: ArrayList<OrderItem>) {

        val associationResult =
            SharedPreferenceUtils.getAssociationResult(application!!)
        orderFormId = associationResult!!.orderFormId

        // Kept so that both callbacks can refresh the rows of exactly these items and then clear
        // the list.
        updatedPlpItemList  = orderItems

        SharedPreferenceUtils.getAppTokens(application, 1)
            ?.let { appTokens ->
                val updateCartRequest =
                    UpdateCartRequest(orderFormId, orderItems)
                scope.launch {
                    CartRepository().updateCart(
                        enviroment = Environment.PROD,
                        updateCartRequest = updateCartRequest,
                        iAccessTokenBearer = appTokens.iaccessToken,
                        accessToken = appTokens.accessToken,
                        partnerId = "acmeshop",
                        success =  { wo2 -> scope.launch {
                            setCartCount(wo2.cartCount)
                            saveCartCount()
                            saveSalesChannel(wo2.channel.toInt())
                            applyCartResponse(wo2)
                            refreshAdapterItems(updatedPlpItemList)
                            updatedPlpItemList.clear()
                        } },
                        failure =  { ko2 -> scope.launch {
                            // An error code of "1" skips the reload. Any other code re-reads the
                            // cart so the rows show its actual quantities.
                            if(!ko2.errors[0].code.equals("1")) {
                                getCart()
                            }

                         // Runs on both failure paths, after a reload has started but before it
                         // answers.
                         refreshAdapterItems(updatedPlpItemList)

                         updatedPlpItemList.clear()
                     } }
                    )

                }
            }

    }

    fun clearUpdateState() {
        // Setting null lets observers treat the next refresh as new.
        refreshFlag.value = null
    }

    fun copyCartItems(): ArrayList<OrderItem> {
        // A shallow copy: the new list holds the same OrderItem objects, so editing an element
        // changes cartItems too.
        val list = ArrayList<OrderItem>()
        for (i in cartItems.indices) {
            list.add(cartItems[i])
        }
        return list
    }

    fun copyWithQuantity(orderItem: OrderItem, newQuantity: Int): OrderItem {
        // The copy carries only the seller, the item id and the new quantity.
        return OrderItem(
            sellerId = orderItem.sellerId,
            itemId = orderItem.itemId,
            quantity = newQuantity,

        )
    }



    /** The cart read for the screen: its sales channel, then the cart's quantities on the rows. */
    fun loadCart() {
        loadSalesChannel()
        // Without an association result, getCart would throw on its !!. The cart is reported as
        // not loaded instead.
        if (SharedPreferenceUtils.getAssociationResult(application) == null) return cartLoadState.setValue(false)
        getCart()
    }
}
