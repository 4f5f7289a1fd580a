package com.syverio.appcompania.viewmodels.common

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.localorderform.LocalOrderForm
import com.syverio.appcompania.models.myshopping.PdpAdditionalOffers
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import repository.cart.CartRepository
import unnamed.AddItemUseCase
import unnamed.AddItemsFromListsUseCase
import unnamed.AddItemsToLocalOrderUseCase
import unnamed.AppendItemUseCase
import unnamed.BaseViewModel2
import unnamed.CartResponse
import unnamed.Environment
import unnamed.GetSalesChannelUseCase
import unnamed.LocalOrderFormUseCase
import unnamed.OrderItem
import unnamed.RemoveItemUseCase
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import unnamed.UpdateItemUseCase
import unnamed.UpdateSalesChannelUseCase

class CartViewModel(
    app: Application,
    private val updateLocalOrderFormSalesChanelUseCase: UpdateSalesChannelUseCase,
    private val addItemToLocalOrderFormUseCase: AddItemUseCase,
    private val appendItemToLocalOrderFormUseCase: AppendItemUseCase,
    private val removeItemFromLocalOrderFormUseCase: RemoveItemUseCase,
    private val updateItemInLocalOrderFormUseCase: UpdateItemUseCase,
    addItemsToLocalOrderFormUseCase: AddItemsToLocalOrderUseCase,
    private val getLocalOrderFormUseCase: LocalOrderFormUseCase,
    private val getLocalOrderFormActualSalesChanelUseCase: GetSalesChannelUseCase,
    private val addItemsFromListsToLocalOrderFormUseCase: AddItemsFromListsUseCase
) : BaseViewModel2(app) {
    var totalQuantity = 0
    var application: Application
    var pendingOrderItem: OrderItem? = null
    var cartUpdated = false
    /**
     * Starts true, is set to true after each cart change and is cleared to null by
     * resetUpdateSignal.
     */
    val updateSignal = MutableLiveData(true)
    val totalQuantityLiveData = MutableLiveData<Int>()

    // Listas
    var plpItems: ArrayList<PlpItem> = ArrayList()
    var additionalOffers: ArrayList<PdpAdditionalOffers> = ArrayList()
    init {
        application = app
    }

    /**
     * Must run on the main thread because updateSignal is set with value; a null form from the use
     * case throws.
     */
    fun updateItem(orderItem: OrderItem) {
        updateItemInLocalOrderFormUseCase.execute(application, orderItem)!!.let { orderFormUpdated ->
            totalQuantity = orderFormUpdated.totalQuantityItems
            syncPlpItemsWithForm(orderFormUpdated)
            syncOffersWithForm(orderFormUpdated)
            updateTotalQuantity(orderFormUpdated.totalQuantityItems)
            cartUpdated = true
            updateSignal.value = true
        }
    }

    fun getOrderForm(): LocalOrderForm? {
        return getLocalOrderFormUseCase.execute(application)
    }

    /** The stored local order form, read now (PlpItem takes its quantities from it). */
    fun currentOrderForm(): LocalOrderForm? = getOrderForm()

    // Carrito del backend
    private val cartRepository = CartRepository()
    val cartResult = MutableLiveData<CartResponse>()
    val cartError = MutableLiveData<List<ServiceError>>()

    /**
     * Loads from the backend the cart of the local order form's id (else of the order form the
     * lobby stored) and posts it to cartResult. Without a backend order form id or without app
     * tokens no request is made and cartError gets one error.
     */
    fun loadCart() {
        val orderFormId = getOrderForm()?.orderFormId.orEmpty()
            .ifEmpty { SharedPreferenceUtils.getOrderForm(application)?.orderFormId.orEmpty() }
        val appTokens = SharedPreferenceUtils.getAppTokens(application, 1)
        if (orderFormId.isEmpty() || appTokens == null) {
            cartError.postValue(listOf(ServiceError(null, "Sin carrito")))
            return
        }
        cartRepository.getCart(
            Environment.PROD,
            orderFormId,
            appTokens.iaccessToken,
            appTokens.accessToken,
            "exito",
            { cart -> cartResult.postValue(cart) },
            { error -> cartError.postValue(error.errors) }
        )
    }

    fun addItem(orderItem: OrderItem, isAppend: Boolean) {
        addItemToLocalOrderFormUseCase.execute(application, orderItem, isAppend).let {
            totalQuantity = it.totalQuantityItems
            syncPlpItemsWithForm(it)
            syncOffersWithForm(it)
            updateTotalQuantity(it.totalQuantityItems)
            cartUpdated = true
            updateSignal.value = true
        }
    }

    fun getActualSalesChannel(): Int {
        val salesChannel = getLocalOrderFormActualSalesChanelUseCase.execute(application)
        return salesChannel
    }
    fun removeItem(orderItems: OrderItem, isRemove: Boolean) {
        removeItemFromLocalOrderFormUseCase.execute(application, orderItems, isRemove)!!.let {
            totalQuantity = it.totalQuantityItems
            syncPlpItemsWithForm(it)
            syncOffersWithForm(it)
            updateTotalQuantity(it.totalQuantityItems)
            cartUpdated = true
            updateSignal.value = true
        }
    }

    private fun updateTotalQuantity(quantity: Int) {

        // postValue is delivered later on the main thread, so observers of updateSignal, which
        // callers set synchronously, run before this total arrives.
        totalQuantityLiveData.postValue(quantity)
        //SI NO HAY NADA EN EL CARRITO RESTABLECER CANAL DE VENTA A 1
        if(quantity==0) setSalesChannel(1)
    }

    /**
     * For each PLP item, copies the quantity of the cart line with the same itemId and sellerId.
     * Both must match, so a cart line (A, seller 1, qty 3) gives PLP (A, 1) a quantity of 3 and
     * PLP (A, 2) a quantity of 0.
     */
    fun syncPlpItemsWithForm(localOrderForm: LocalOrderForm) {
        // The form's add list must be non-null; a null list throws here, and an empty list zeroes
        // every PLP quantity.
        if (localOrderForm.items?.add?.size!! > 0) {
            for (i in 0 until plpItems.size) {
                for (j in 0 until localOrderForm.items?.add?.size!!) {
                    if (plpItems[i].itemId == localOrderForm.items?.add?.get(j)?.id && plpItems[i].sellerId == localOrderForm.items?.add?.get(j)?.seller) {
                        plpItems[i].quantity = localOrderForm.items?.add?.get(j)?.quantity!!
                        break
                    } else {
                        // Zeroed on each miss; a later match overwrites it and breaks, so an item
                        // missing from the cart ends at 0.
                        plpItems[i].quantity = 0
                    }
                }
            }
        } else {
            for (i in 0 until plpItems.size) {
                plpItems[i].quantity = 0
            }
        }
    }

    /**
     * Same seller-plus-id matching as for PLP items, but offer quantities change only when both
     * the cart lines and the offers are non-empty; an empty cart leaves them as they were.
     */
    fun syncOffersWithForm(localOrderForm: LocalOrderForm) {
        if(localOrderForm.items?.add?.size!! >0 && additionalOffers.size >0) {
            for (i in 0 until additionalOffers.size) {
                if(localOrderForm.items?.add?.size==0) additionalOffers[i].quantity =0
                for (j in 0 until localOrderForm.items?.add?.size!!) {
                    if(additionalOffers[i].sellerId == localOrderForm.items?.add?.get(j)?.seller && (additionalOffers[i].itemId == localOrderForm.items?.add?.get(j)?.id) ) {
                        additionalOffers[i].quantity = localOrderForm.items?.add?.get(j)?.quantity!!
                        break
                    }else{
                        additionalOffers[i].quantity =0
                    }
                }
            }
        }
    }


    fun resetUpdateSignal() {
        updateSignal.postValue(null)
    }

    fun setSalesChannel(salesChannel: Int){
        updateLocalOrderFormSalesChanelUseCase.execute(application, salesChannel)
    }

    /**
     * Re-reads the stored form, whose items must be non-null. A null or empty add list zeroes all
     * PLP quantities instead of throwing.
     */
    fun refreshCart() {
        getOrderForm()!!.let { orderForm ->
            val orderItems = orderForm.items!!.add

            if (orderItems.isNullOrEmpty()) {
                for (i in 0 until plpItems.size) {
                    plpItems[i].quantity = 0
                }
            } else {
                for (i in 0 until plpItems.size) {
                    for (j in 0 until orderItems.size) {
                        if (plpItems[i].itemId == orderItems[j].id && plpItems[i].sellerId == orderItems[j].seller) {
                            plpItems[i].quantity = orderItems[j].quantity
                            break
                        } else {
                            plpItems[i].quantity = 0
                        }
                    }
                }

            }

            if (orderItems != null) syncOffersWithForm(orderForm)
            updateTotalQuantity(orderForm.totalQuantityItems)
            updateSignal.value = true

        }
    }

    /**
     * A null form leaves the total untouched but still fires updateSignal.
     */
    fun onOrderFormLoaded(orderForm: LocalOrderForm?) {
        orderForm?.let {
            updateTotalQuantity(it.totalQuantityItems)
        }
        updateSignal.value = true
    }

    fun setSearchText(q: String) {


    }

    /**
     * Matches on item id only, not seller, and takes the first match. Returns 0 when there is no
     * form, no add list or no match.
     */
    fun getItemQuantity(itemId: String, orderForm: LocalOrderForm?): Int {
        return orderForm?.items?.add?.indexOfFirst { it.id.contentEquals(itemId) }?.let { index ->
            if (index >= 0) orderForm.items?.add?.get(index)?.quantity ?: 0 else 0
        } ?: 0
    }

    /** The order form being edited (the shopping home watches it). */
    val editOrderForm = androidx.lifecycle.MutableLiveData<Boolean>()

    // What the product list asks of the cart: a card's new quantity (added, changed or, at 0,
    // taken out), the cards' quantities from the form, the form it watches (localOrderForm) and
    // the sale channel of its products.
    var orderItem: OrderItem? = null
    val localOrderForm = androidx.lifecycle.MutableLiveData<LocalOrderForm?>()
    val errorEvent = androidx.lifecycle.MutableLiveData<String?>()

    fun addOrUpdateItem(orderItem: OrderItem, isAppend: Boolean) {
        if (getItemQuantity(orderItem.itemId, getOrderForm()) > 0) updateItem(orderItem) else addItem(orderItem, isAppend)
        localOrderForm.value = getOrderForm()
    }

    fun addToCart(orderItem: OrderItem, isAppend: Boolean) = addOrUpdateItem(orderItem, isAppend)

    fun updateItemQuantity(orderItem: OrderItem, isRemove: Boolean) {
        if (isRemove || orderItem.quantity <= 0) removeItem(orderItem, isRemove) else updateItem(orderItem)
        localOrderForm.value = getOrderForm()
    }

    fun updateItemsQuantity(items: List<PlpItem>) {
        val form = getOrderForm()
        for (item in items) item.quantity = getItemQuantity(item.itemId ?: "", form)
    }

    fun syncOrderForm(orderForm: LocalOrderForm?) = onOrderFormLoaded(orderForm)

    fun getCurrentSalesChannel(): Int = getActualSalesChannel()

    fun updateSalesChannel(salesChannel: Int) = setSalesChannel(salesChannel)

    /** The fashion subcategories' name for localOrderForm (the cart's items as the cards show them). */
    val cartItems get() = localOrderForm
    /** The fashion list's name for cartResult, and whether its mini cart is open. */
    val cartResponse get() = cartResult
    var isMiniCartOpen: Boolean = false

    /*----- discount: Mi descuento's lists -----*/
    /** Set while the coupons' quantities are put back from the cart (their answers are not applied again). */
    var resetQuantity: Boolean = false

    /** The update signal was seen. */
    fun signalHandled() = resetUpdateSignal()

    /**
     * A coupon's quantity asked to change (a SingleEvent of CartQuantityAction): its product's line
     * in the local order form takes the quantity asked for (Remove takes the line out).
     */
    fun updateQuantityGlobally(value: Any?) {
        val action = (value as? unnamed.SingleEvent<*>)?.getContentIfNotHandled() as? unnamed.CartQuantityAction ?: return
        val coupon = action.discountModel
        val item = unnamed.OrderItem(coupon.pluNumber, coupon.quantityAction, coupon.sellerId.toString())
        if (action is unnamed.CartQuantityAction.Remove) removeItem(item, true) else addItem(item, false)
        coupon.quantity = coupon.quantityAction
    }

    // The search header's cart (BaseSearchFragment): the local order form's products and their
    // count; refreshCart(true) first brings the screens' quantities in line with the form.
    val cartProducts = MutableLiveData<List<com.syverio.appcompania.models.myshopping.OrderItems>>()
    val cartCount = MutableLiveData<Int>()

    fun refreshCart(syncQuantities: Boolean) {
        val form = getOrderForm() ?: return
        if (syncQuantities && form.items != null) refreshCart()
        val items = form.items?.add.orEmpty()
        cartProducts.setValue(items)
        cartCount.setValue(items.sumOf { it.quantity })
    }

    /*----- lists: what the frequent products ask of the cart -----*/
    /** The local order form as it stands (an empty one when none is kept yet). */
    fun getLocalOrderForm(): LocalOrderForm = getOrderForm() ?: LocalOrderForm(
        com.syverio.appcompania.models.localorderform.Items(arrayListOf(), arrayListOf()),
        null, null, null, null, 0, "", getActualSalesChannel(), false
    )

    /** The form read before a page's cards were built: the cart's count follows it again. */
    fun restoreLocalOrderForm(orderForm: LocalOrderForm) = onOrderFormLoaded(orderForm)

    fun currentSalesChannel(): Int = getActualSalesChannel()
}

