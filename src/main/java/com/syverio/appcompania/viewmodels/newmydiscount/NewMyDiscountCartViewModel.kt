/*
 * Turns coupon actions into cart changes that a screen applies. It follows a list of coupons and
 * copies each one's quantity from the cart lines. Add, update and remove first check the network.
 * Adding and raising a quantity also pass through the category validator. The sales channel, read
 * from the local repository, then decides whether the cart may change. Results travel as LiveData
 * values that the clear methods reset. Several getters expose the same LiveData objects under
 * names used by the lobby, the home and the vertical list.
 */
package com.syverio.appcompania.viewmodels.newmydiscount

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.google.firebase.perf.FirebasePerformance
import unnamed.BaseViewModel
import unnamed.ControlUnitViewModel
import unnamed.GetLocalOrderFormActualSalesChanelUseCase
import unnamed.NetworkChecker
import unnamed.SelectionCallback
import unnamed.finishTrace

class NewMyDiscountCartViewModel(
    app: Application,
    val controlUnitViewModel: ControlUnitViewModel,
    val network: NetworkChecker,
    val getLocalOrderFormActualSalesChanelUseCase: GetLocalOrderFormActualSalesChanelUseCase
) : BaseViewModel(app) {
    var app: Application = app
    /**
     * The cart change is passed as the trailing callback, so it runs only if the validator invokes
     * it.
     */
    val categoryValidator: SelectionCallback<Int, List<String>, () -> Unit, Unit> =
        controlUnitViewModel.categoryValidator()
    var discounts: List<DiscountModel> = listOf()
    var selectedDiscount: DiscountModel = DiscountModel()
    /**
     * Refreshed by loadSalesChannel before each check. Only the value 1 lets the cart change; any
     * other value raises salesChannelEvent instead.
     */
    var salesChannelType: Int = 0

    // Performance
    val performance: FirebasePerformance = FirebasePerformance.getInstance()

    val quantitiesUpdated: MutableLiveData<Boolean?> = MutableLiveData(null)
    val addToCartItems: MutableLiveData<ArrayList<OrderItems>?> = MutableLiveData(null)
    val deleteFromCartItem: MutableLiveData<OrderItems?> = MutableLiveData(null)
    val updateCartItems: MutableLiveData<ArrayList<OrderItems>?> = MutableLiveData(null)
    val salesChannelEvent: MutableLiveData<Boolean?> = MutableLiveData(null)
    val networkError: MutableLiveData<Boolean?> = MutableLiveData(null)
    val message: MutableLiveData<String?> = MutableLiveData(null)

    fun loadSalesChannel() {
        salesChannelType = getLocalOrderFormActualSalesChanelUseCase.repository.getActualSalesChannel(app)
    }

    fun updateQuantities(cartItem: List<OrderItems>) {
        val performanceInstance =
            performance.newTrace("updateQuantitiesByDiscount")
        performanceInstance.start()
        // Each coupon takes the quantity of the cart line whose id equals its pluNumber, or 0 if
        // no line matches. quantityAction is reset to the same value, so no change is pending.
        // Example: a line with id "123" and quantity 2 gives coupon 123 quantity 2 and
        // quantityAction 2.
        discounts.forEach { model ->
            model.calledCart = true
            model.quantity = cartItem.find { it.id == model.pluNumber }?.quantity ?: 0
            model.quantityAction = model.quantity
        }
        // postValue lets this run off the main thread; the observers see true only after this
        // loop.
        quantitiesUpdated.postValue(true)
        performanceInstance.finishTrace()
    }

    fun validateAndUpdateCoupon(y: DiscountModel) {
        if (!network.isConnected(app)) {
            networkError.postValue(true)
        } else {
            // A target lower than the current quantity is a decrease, which skips the category
            // validator. Example: quantity 3 and quantityAction 2 go straight to the sales channel
            // check. Equal or higher targets pass through the validator with the new quantity.
            if (y.quantityAction < y.quantity) {
                loadSalesChannel()
                if (salesChannelType == 1) {
                    addCouponToCart(y)
                } else {
                    // setValue, unlike the postValue calls, must be called on the main thread.
                    salesChannelEvent.setValue(true)
                }
            } else {
                categoryValidator.invoke(
                    y.quantityAction,
                    y.categories
                ) {
                    loadSalesChannel()
                    if (salesChannelType == 1) {
                        addCouponToCart(y)
                    } else {
                        salesChannelEvent.setValue(true)
                    }
                }
            }
        }
    }

    fun validateAndAddCoupon(y: DiscountModel) {
        if (!network.isConnected(app)) {
            networkError.postValue(true)
        } else {
            categoryValidator.invoke(
                y.quantityAction,
                y.categories
            ) {
                // The coupon is kept as the selection before its cart line is built from it.
                selectedDiscount = y
                loadSalesChannel()
                if (salesChannelType == 1) {
                    val items = OrderItems(
                        selectedDiscount.pluNumber,
                        selectedDiscount.quantityAction,
                        selectedDiscount.sellerId.toString()
                    )
                    // New coupons go out on addToCartItems, while changes to existing lines use
                    // updateCartItems.
                    addToCartItems.postValue(arrayListOf(items))
                    message.postValue(app.getString(R.string.new_my_discount_add_to_cart))
                } else {
                    salesChannelEvent.setValue(true)
                }
            }
        }
    }

    /**
     * Posts one line on updateCartItems, carrying the target quantity, so it is treated as a
     * quantity change.
     */
    fun addCouponToCart(model: DiscountModel) {
        val items = OrderItems(model.pluNumber, model.quantityAction, model.sellerId.toString())
        updateCartItems.postValue(arrayListOf(items))
    }

    fun removeCouponFromCart(coupon: DiscountModel) {
        if (!network.isConnected(app)) {
            networkError.postValue(true)
        } else {
            // A target of 0 removes the line. Any other target is sent as an update, with no
            // category or sales channel check.
            if (coupon.quantityAction == 0) {
                val items = OrderItems(coupon.pluNumber, coupon.quantityAction, coupon.sellerId.toString())
                deleteFromCartItem.postValue(items)
                if (coupon.quantityAction == 0) {
                    message.postValue(app.getString(R.string.new_my_discount_delete_to_cart))
                }
            } else {
                addCouponToCart(coupon)
            }
        }
    }

    /**
     * The clear methods below set their LiveData back to null, so a handled value is not delivered
     * again.
     */
    fun clearAddToCartItems() {
        addToCartItems.setValue(null)
    }

    fun clearDeleteFromCartItem() {
        deleteFromCartItem.setValue(null)
    }

    fun clearUpdateCartItems() {
        updateCartItems.setValue(null)
    }

    fun clearSalesChannelEvent() {
        salesChannelEvent.setValue(null)
    }

    fun clearNetworkError() {
        networkError.setValue(null)
    }

    fun clearMessage() {
        message.setValue(null)
    }

    /**
     * This sets false, not null, unlike the clear methods.
     */
    fun resetQuantitiesUpdated() {
        quantitiesUpdated.setValue(false)
    }

    /*----------------------------------------------------------------------------
    Carrusel "Mi descuento" del lobby
    ----------------------------------------------------------------------------*/
    /** Coupon lines in the cart: those of the stored local order form, read now. */
    val cartItems: List<OrderItems>
        get() = getLocalOrderFormActualSalesChanelUseCase.repository.getLocalOrderForm(app)?.items?.add.orEmpty()

    /** Items to add to the cart (the lobby adds them). */
    val addToCartResult: MutableLiveData<ArrayList<OrderItems>?> get() = addToCartItems
    /** Items whose quantity changes (the lobby updates them). */
    val updateResult: MutableLiveData<ArrayList<OrderItems>?> get() = updateCartItems
    /** Item to remove from the cart (the lobby removes it). */
    val removeResult: MutableLiveData<OrderItems?> get() = deleteFromCartItem
    /** True when the coupons' quantities were synced with the cart. */
    val syncResult: MutableLiveData<Boolean?> get() = quantitiesUpdated
    /** True when adding failed for lack of network. */
    val addToCartError: MutableLiveData<Boolean?> get() = networkError
    /** True when the cart cannot be changed in the current sales channel. */
    val updateError: MutableLiveData<Boolean?> get() = salesChannelEvent

    /**
     * Takes [discounts] as the coupons to follow and sets their quantities from the cart
     * lines ([cartItems]).
     */
    fun syncCoupons(discounts: List<DiscountModel>) {
        // The list must be stored first, because updateQuantities iterates this.discounts.
        this.discounts = discounts
        updateQuantities(cartItems)
    }

    /*----------------------------------------------------------------------------
    Home de "Mi descuento"
    ----------------------------------------------------------------------------*/
    /** The coupons followed, and the cart's answers, under the names the home reads. */
    val coupons: List<DiscountModel> get() = discounts
    /**
     * These names share the LiveData objects above. cartItemsState and cartSyncState are the same
     * object, so clearing one clears every alias of it.
     */
    val cartItemsState: MutableLiveData<Boolean?> get() = quantitiesUpdated
    val cartSyncState: MutableLiveData<Boolean?> get() = quantitiesUpdated
    val cartError: MutableLiveData<Boolean?> get() = networkError
    val cartLoading: MutableLiveData<Boolean?> get() = salesChannelEvent
    val checkoutResult: MutableLiveData<String?> get() = message
    val removeFromCartResult: MutableLiveData<OrderItems?> get() = deleteFromCartItem
    val updateCartResult: MutableLiveData<ArrayList<OrderItems>?> get() = updateCartItems

    /** Follows the coupons of the discount lists (their groups' inner coupons included). */
    fun addCouponsFromLists(lists: List<DiscountModel>) {
        // Flattens one level. A list [A with inner B, C] follows A, B and C, but not the inner
        // coupons of B or C. A coupon present in both places is followed twice.
        syncCoupons(lists + lists.flatMap { it.innerDiscount })
    }

    /*----------------------------------------------------------------------------
    Listado vertical
    ----------------------------------------------------------------------------*/
    /** True once the coupons follow the cart (the list waits for it before drawing). */
    val cartEvents: MutableLiveData<Boolean?> get() = quantitiesUpdated

    /** The cart lines known (the list asks for them once the coupons follow the cart). */
    fun cartItems(): List<OrderItems> = cartItems
}
