package com.syverio.appcompania.views.myshopping.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.google.android.material.snackbar.BaseTransientBottomBar
import kotlin.jvm.internal.Ref
import unnamed.AppsFlyerTracker
import unnamed.LambdaBase
import unnamed.OrderItem

class MyShoppingPLPFragment {
}

/**
 * Clears the tracker and lets the PLP view model update the cart item at [index].
 *
 * @constructor Create a new [UpdateCartItemAction] instance.
 */
private class UpdateCartItemAction(
    private val analytics: AppsFlyerTracker,
    private val fragment: MyShoppingPLPFragment,
    private val item: PlpItem,
    private val index: Int
) : LambdaBase(0), () -> Any {
    override fun invoke(): Any {
        // The tracker is cleared before it is handed to updateCartItem, so the update starts from
        // an empty tracker.
        analytics.clear()
        fragment.plpViewModel.updateCartItem(
            plpItem = item,
            position = index,
            cartViewModel = fragment.cartViewModel,
            highDemandViewModel = fragment.highDemandViewModel,
            appsFlyerTracker = analytics
        )
        return Unit
    }
}


/**
 * Adds one unit of [item] to the cart: tracks the event, raises the item's quantity
 * and hands the resulting order item to the view models.
 *
 * @constructor Create a new [AddToCartAction] instance.
 */
private class AddToCartAction(
    private val item: PlpItem,
    private val fragment: MyShoppingPLPFragment,
    private val index: Int,
    private val analytics: AppsFlyerTracker
) : LambdaBase(0), () -> Any {
    /**
     * A null quantity counts as zero, so the first add sends a quantity of 1, and a stored
     * quantity of 2 becomes 3.
     */
    override fun invoke(): Any {
        val addItem = item.quantity ?: 0
        item.copy(quantity = addItem)
        fragment.plpViewModel.selectedIndex = index

        // This runs before the quantity is raised, so this event sees the old quantity while
        // trackProductAdded below sees the new one.
        analytics.trackEvent(item, index, "af_add_to_cart")
        val count = addItem + 1

        // A null itemId or sellerId goes into the cart as an empty string.
        val orderItem = OrderItem(
            itemId = item.itemId.orEmpty(),
            quantity = count,
            sellerId = item.sellerId.orEmpty()
        )
        // The item is changed in place after the order item is built, so the list entry and the
        // order item end up with the same count.
        item.quantity = count
        // pendingItem and the cart call come from the same orderItem, so both carry the raised
        // quantity.
        fragment.plpViewModel.pendingItem = fragment.plpViewModel.toCartItem(orderItem)
        fragment.cartViewModel.addOrUpdateItem(orderItem, false)

        fragment.ecommerceAnalyticsEvent.trackProductAdded(
            item, position = index
        )
        return Unit
    }
}

/**
 * Calls the bottom bar held in [snackbarRef] with event code 3, if a bar is set.
 *
 * @constructor Create a new [HideSnackbarAction] instance.
 */
private class HideSnackbarAction(private val snackbarRef: Ref.ObjectRef<BaseTransientBottomBar<*>>) : LambdaBase(0), () -> Any {
    override fun invoke(): Any {
        // The ref is read each time this is called, so a bar set after construction is used, and a
        // null bar does nothing.
        snackbarRef.element?.b(3)
        return Unit
    }
}

/**
 * The owner is resolved on the first call and Lazy then returns that same owner, so every call
 * gives the same store.
 */
private class ViewModelStoreSupplier(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = ownerLazy.value.viewModelStore
}

private class ViewModelStoreSupplierB(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = ownerLazy.value.viewModelStore
}

private class ViewModelStoreSupplierC(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = ownerLazy.value.viewModelStore
}

private class ViewModelStoreSupplierD(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = ownerLazy.value.viewModelStore
}

private class ViewModelStoreSupplierE(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = ownerLazy.value.viewModelStore
}

private class FragmentArgumentsSupplier(val fragment: Fragment) : LambdaBase(0), () -> Any {
    /**
     * A fragment without arguments throws an IllegalStateException instead of returning null.
     */
    override fun invoke() = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}

private class FragmentArgumentsSupplierB(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}

private class FragmentSupplier(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment
}

private class FragmentSupplierB(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment
}

private class FragmentSupplierC(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment
}

private class FragmentOrOwnerFactorySupplier(
    val fragment: Fragment,
    val ownerLazy: Lazy<ViewModelStoreOwner>
) : LambdaBase(0), () -> Any {
    /**
     * The owner's factory is used when the owner provides one, otherwise the fragment's default
     * factory.
     */
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}

private class FragmentOrOwnerFactorySupplierB(
    val fragment: Fragment,
    val ownerLazy: Lazy<ViewModelStoreOwner>
) : LambdaBase(0), () -> Any {
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}

private class FragmentOrOwnerFactorySupplierC(
    val fragment: Fragment,
    val ownerLazy: Lazy<ViewModelStoreOwner>
) : LambdaBase(0), () -> Any {
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}

private class FragmentOrOwnerFactorySupplierD(
    val fragment: Fragment,
    val ownerLazy: Lazy<ViewModelStoreOwner>
) : LambdaBase(0), () -> Any {
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}

private class CreationExtrasSupplier(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    /**
     * An owner without default creation extras yields CreationExtras.Empty, so callers never get
     * null.
     */
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}

private class CreationExtrasSupplierB(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}

private class CreationExtrasSupplierC(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}

private class CreationExtrasSupplierD(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}

private class CreationExtrasSupplierE(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}

private class ViewModelOwnerSupplier(private val block: () -> ViewModelStoreOwner) :
    LambdaBase(0), () -> Any {
    /**
     * The block runs on every call and its result is not cached, so it may return a different
     * owner each time.
     */
    override fun invoke() = block()
}

private class ViewModelOwnerSupplierB(private val block: () -> ViewModelStoreOwner) :
    LambdaBase(0), () -> Any {
    override fun invoke() = block()
}

private class ViewModelOwnerSupplierC(private val block: () -> ViewModelStoreOwner) :
    LambdaBase(0), () -> Any {
    override fun invoke() = block()
}

private class ViewModelOwnerSupplierD(private val block: () -> ViewModelStoreOwner) :
    LambdaBase(0), () -> Any {
    override fun invoke() = block()
}

private class ViewModelOwnerSupplierE(private val block: () -> ViewModelStoreOwner) :
    LambdaBase(0), () -> Any {
    override fun invoke() = block()
}
