/*
 * Shows the detail screen for the discount currently selected in a view model that is shared
 * across a navigation graph, and lets the user activate it, buy it or change its cart quantity.
 * onCreateView inflates a data-bound layout, wires toolbar and card buttons to click listeners,
 * and subscribes many observer objects to LiveData from four view models. It then hands the
 * selected discount to a ProductCardRenderer. The coupon must be refreshed in the view model
 * before selectedDiscountLive is read. The companion's helpers take the fragment as a parameter:
 * they dismiss the delivery dialog and turn add or remove taps into view model actions and
 * analytics events.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentNewMyDiscountDetailBinding
import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountCartViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import unnamed.ActivateDiscountClickListener
import unnamed.AddToCartClickListener
import unnamed.AddToCartItemsObserver
import unnamed.BaseFragment
import unnamed.BuyDiscountClickListener
import unnamed.ControlUnitActionListener
import unnamed.ControlUnitObserver
import unnamed.DebouncedClickListener
import unnamed.DeleteCartItemObserver
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.FirebaseAnalyticsHelper
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.NavGraphViewModelFactory
import unnamed.NavigationHelper
import unnamed.OrderFormObserver
import unnamed.QuantityChangesObserver
import unnamed.DiscountDetailArgs
import unnamed.ProductCardRenderer
import unnamed.ProfileMenuClickListener
import unnamed.RemoveFromCartClickListener
import unnamed.SnackbarHelper
import unnamed.UpdateCartItemsObserver

/**
 * Reads and writes the selected discount through view models scoped to a navigation graph entry,
 * so changes made here are seen by other destinations in that graph.
 */
class NewMyDiscountDetailFragment : BaseFragment() {
    /**
     * Resolved on first access, so it needs an attached fragment with a nav controller; the back
     * stack entry's ViewModelStore keeps the view models alive while the graph is on the back
     * stack.
     */
    private val navGraphEntry by lazy {
        NavigationHelper.findNavController(this)
            .getBackStackEntry(R.id.new_my_discount_nav_graph)
    }

    /**
     * Scoped to the graph entry rather than to this fragment, so it holds the same instance the
     * other screens of the graph use.
     */
    val newMyDiscountViewModel: NewMyDiscountViewModel by createViewModelLazy(
        NewMyDiscountViewModel::class,
        { navGraphEntry.viewModelStore },
        factoryProducer = { NavGraphViewModelFactory(requireActivity(), navGraphEntry) }
    )
    /**
     * Looks up the same graph id as navGraphEntry, so both view models live in one ViewModelStore.
     */
    private val cartNavGraphEntry by lazy{
        NavigationHelper.findNavController(this)
            .getBackStackEntry(R.id.new_my_discount_nav_graph)
    }

    val newMyDiscountCartViewModel: NewMyDiscountCartViewModel by createViewModelLazy(
        NewMyDiscountCartViewModel::class,
        { cartNavGraphEntry.viewModelStore },
        factoryProducer = { NavGraphViewModelFactory(requireActivity(), cartNavGraphEntry) }
    )
    /**
     * Scoped to this fragment only, so it is not shared with other destinations, unlike the
     * graph-scoped view models above.
     */
    val cartViewModel: CartViewModel by viewModels()
    val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    /**
     * Inside a property initializer `this` is the fragment, so the callback goes back through the
     * companion's dismissDialogSafely, which also updates the delivery address.
     */
    var errorSnackbarHelper = DialogFragmentWrapper(
        1,
        { dismissDialogSafely(this) }
    )
    var productCardRenderer = ProductCardRenderer()
    private val args: DiscountDetailArgs by navArgs()
    /**
     * Assigned in onCreateView; calling showMessage or any binding access before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding:FragmentNewMyDiscountDetailBinding
    /**
     * Set to the grandparent fragment in onCreateView.
     */
    lateinit var hostFragment:NewMyDiscountHostFragment
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    /**
     * A null discount or a null or false active flag all give false. For example, active == true
     * sets true.
     */
    fun updateActiveState() {
        val discount = newMyDiscountViewModel.selectedDiscountLive.value
        newMyDiscountViewModel.lastSelectedFilter.value = discount?.active == true
    }

    /**
     * Converts a 32 dp offset to pixels with densityDpi / 160. For example, at 480 dpi the factor
     * is 3.0, so the offset is 96 px. The `!!` throws if the activity has no window.
     */
    fun showTopMessage(message: String) {
        val rootView = requireActivity().window?.decorView!!
        val offsetDp = 32
        val pixels = (offsetDp * (requireContext().resources.displayMetrics.densityDpi / 160f)).toInt()
        
        SnackbarHelper.showTopSnackbar(rootView, message, yOffsetPx = pixels)
    }

    /**
     * Anchored to this fragment's root view rather than to the window decor used by
     * showTopMessage.
     */
    fun showMessage(message: String) {
        SnackbarHelper.showSnackbar(binding.root, requireContext(), message)
    }

    /**
     * Refreshes the coupon first so the read below sees the current selection, then passes the
     * discount to the card renderer.
     */
    fun bindDiscountData() {
        newMyDiscountViewModel.refreshSelectedCoupon()
        newMyDiscountViewModel.selectedDiscountLive.value?.let { discount ->
            newMyDiscountViewModel.selectedSubCoupon?.let {
                discount.quantity = it.quantity
                discount.loaderBuy = it.loaderBuy
                discount.sellerId = it.sellerId
                discount.allowAddCart = it.allowAddCart
                discount.calledCart = it.calledCart
                discount.isRequiredCoverageAndAvailability = it.isRequiredCoverageAndAvailability
                discount.categories = it.categories
            }
            productCardRenderer.bindCard(discount, requireContext(), isFromMainAddCart = false, isGeneralStore = false)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_new_my_discount_detail,
            container,
            false
        )

        // Ties bottom navigation visibility to the view lifecycle, so it follows this view's
        // creation and destruction.
        BottomNavigationVisibilityUtil.setVisibilityWithTransitionAnimation(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel
        )

        // Skips the direct parent and casts the parent's parent. If that fragment is missing or of
        // another type, the cast throws.
        hostFragment = requireParentFragment().getParentFragment() as NewMyDiscountHostFragment
        hostFragment.hideBottomNavigation()

        binding.viewModel = newMyDiscountViewModel
        binding.loadingVisible = true

        binding.toolbar.showBack = true
        // Refreshed before updateActiveState so lastSelectedFilter reflects the coupon being
        // shown.
        newMyDiscountViewModel.refreshSelectedCoupon()
        updateActiveState()

        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.hide()
        requireActivity().window.statusBarColor =
            ContextCompat.getColor(requireContext(), R.color.color_blue_my_discount)
        
        // The debounce ignores repeated taps within 1000 ms, so a double tap triggers only one
        // back press.
        binding.toolbar.imageViewBack.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                requireActivity().onBackPressed()
            }
        })
        // The network-error and empty-state controls only signal the view model; showNetworkError
        // and showEmptyState are observed below.
        binding.toolbar.imageViewNetworkError.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                newMyDiscountViewModel.showNetworkErrorOn()
            }
        })
        binding.toolbar.imageViewEmptyState.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                newMyDiscountViewModel.showEmptyStateOn()
            }
        })
        binding.toolbar.textViewEmptyState.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                newMyDiscountViewModel.showEmptyStateOn()
            }
        })
        binding.toolbar.imageViewProfile.setOnClickListener(ProfileMenuClickListener(this, 4))
        binding.toolbar.extraActionPrimary.visibility = View.GONE
        binding.toolbar.extraActionSecondary.visibility = View.GONE

        // Each observer class receives the fragment and an int, and the same class is reused with
        // different ints for different sources. All of them are bound to viewLifecycleOwner, so
        // they stop when the view is destroyed.
        newMyDiscountViewModel.showServerError.observe(viewLifecycleOwner, AddToCartItemsObserver(this, 1))
        newMyDiscountViewModel.showCouponError.observe(viewLifecycleOwner, UpdateCartItemsObserver(this, 1))
        newMyDiscountViewModel.isCouponsUpdated.observe(viewLifecycleOwner, DeleteCartItemObserver(this, 1))
        newMyDiscountViewModel.showNetworkError.observe(viewLifecycleOwner, OrderFormObserver(this, 1))
        newMyDiscountViewModel.couponStatusMessage.observe(viewLifecycleOwner, QuantityChangesObserver(this, 2))
        newMyDiscountViewModel.showDeliverySelector.observe(viewLifecycleOwner, AddToCartItemsObserver(this, 2))
        newMyDiscountViewModel.showActivationLimit.observe(viewLifecycleOwner, UpdateCartItemsObserver(this, 2))
        cartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner, DeleteCartItemObserver(this, 2))
        cartViewModel.updateSignal.observe(viewLifecycleOwner, OrderFormObserver(this, 2))

        newMyDiscountCartViewModel.quantitiesUpdated.observe(viewLifecycleOwner, QuantityChangesObserver(this, 3))
        newMyDiscountCartViewModel.salesChannelEvent.observe(viewLifecycleOwner, AddToCartItemsObserver(this, 3))
        newMyDiscountCartViewModel.message.observe(viewLifecycleOwner, UpdateCartItemsObserver(this, 3))
        newMyDiscountViewModel.showEmptyState.observe(viewLifecycleOwner, DeleteCartItemObserver(this, 3))
        newMyDiscountCartViewModel.networkError.observe(viewLifecycleOwner, OrderFormObserver(this, 3))

        // The quantity and cart-change streams, all registered with 0.
        newMyDiscountViewModel.quantityChanges.observe(viewLifecycleOwner, QuantityChangesObserver(this, 0))
        newMyDiscountCartViewModel.addToCartItems.observe(viewLifecycleOwner, AddToCartItemsObserver(this, 0))
        newMyDiscountCartViewModel.updateCartItems.observe(viewLifecycleOwner, UpdateCartItemsObserver(this, 0))
        newMyDiscountCartViewModel.deleteFromCartItem.observe(viewLifecycleOwner, DeleteCartItemObserver(this, 0))

        // The renderer gets its button views here, before bindDiscountData calls bindCard below,
        // so the card has views to fill.
        productCardRenderer.setupActivateText(binding.newMyDiscountButtons.appCompatTextViewMyDiscountActivate)
        productCardRenderer.setupActivateLayout(binding.newMyDiscountButtons.constraintLayoutMyDiscountActivate)
        productCardRenderer.setupBuyLayout(binding.newMyDiscountButtons.constraintLayoutMyDiscountBuy)
        productCardRenderer.setupLoadingAnimation(binding.newMyDiscountButtons.lottieAnimationViewLoading)
        productCardRenderer.setupAddButton(binding.newMyDiscountButtons.appCompatImageViewAddItem)
        productCardRenderer.setupDeleteButton(binding.newMyDiscountButtons.appCompatImageViewDeleteItem)
        productCardRenderer.setupBuyLoadingAnimation(binding.newMyDiscountButtons.lottieAnimationViewLoadingBuy)
        productCardRenderer.setupBuyText(binding.newMyDiscountButtons.appCompatTextViewMyDiscountBuy)
        productCardRenderer.setupUnitText(binding.newMyDiscountButtons.appCompatTextViewUnit)

        // Each listener receives the fragment, so it can reach these view models and the companion
        // helpers.
        binding.newMyDiscountButtons.constraintLayoutMyDiscountActivate.setOnClickListener(ActivateDiscountClickListener(this))
        binding.newMyDiscountButtons.constraintLayoutMyDiscountBuy.setOnClickListener(BuyDiscountClickListener(this))
        binding.newMyDiscountButtons.appCompatImageViewAddItem.setOnClickListener(AddToCartClickListener(this))
        binding.newMyDiscountButtons.appCompatImageViewDeleteItem.setOnClickListener(RemoveFromCartClickListener(this))

        // Runs after the renderer setup and after the observers are registered; it calls
        // refreshSelectedCoupon again.
        bindDiscountData()
        // Watches the cart view model's control-unit state with this view's lifecycle and forwards
        // its actions to ControlUnitActionListener.
        ControlUnitObserver(
            context = requireContext(),
            navController = findNavController(),
            viewModel = newMyDiscountCartViewModel.controlUnitViewModel,
            lifecycleOwner = viewLifecycleOwner
        ).setOnAction(ControlUnitActionListener(this))

        cartViewModel.refreshCart()

        // These order form streams are registered after the first refreshCart call.
        localOrderFormViewModel.isLoading.observe(viewLifecycleOwner, OrderFormObserver(this, 0))
        localOrderFormViewModel.syncFinished.observe(viewLifecycleOwner, QuantityChangesObserver(this, 1))

        cartViewModel.refreshCart()

        // Set so LiveData used in the layout's binding expressions updates while the view is
        // alive.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Runs when the fragment is destroyed, not when its view is. Because the view model is
     * graph-scoped, the reset to false is visible to other destinations still in the graph.
     */
    override fun onDestroy() {
        super.onDestroy()
        newMyDiscountViewModel.lastSelectedFilter.value = false

    }

    /**
     * The flag is cleared after the refresh, so each request to refresh the order form causes only
     * one refreshOrderForm(true) on resume.
     */
    override fun onResume() {
        super.onResume()
        if (newMyDiscountViewModel.needsOrderFormRefresh) {
            localOrderFormViewModel.refreshOrderForm(true)
            newMyDiscountViewModel.needsOrderFormRefresh = false
        }
    }

    companion object {
        /**
         * Updates the delivery address before dismissing. If dialog is null nothing is dismissed
         * and the fallback is not reached. If dismiss throws, dismissSafely is tried, and a second
         * failure is only printed.
         */
        fun dismissDialogSafely(fragment: NewMyDiscountDetailFragment) {
            fragment.newMyDiscountViewModel.updateDeliveryAddress()
            try {
                fragment.errorSnackbarHelper.dialog?.dismiss()
            } catch (e: Exception) {
                try {
                    fragment.errorSnackbarHelper.dismissSafely()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        /**
         * Returns without effect when no discount is selected. Otherwise it sends an action built
         * from the sub-coupon when one is selected, or from the discount itself.
         */
        fun updateCartItem(fragment: NewMyDiscountDetailFragment, type: Int) {
            val discount = fragment.newMyDiscountViewModel.selectedDiscountLive.value ?: return
            if (fragment.newMyDiscountViewModel.selectedSubCoupon == null) {
                fragment.newMyDiscountViewModel.onAction(
                    DiscountAdpaterAction(
                        discount.pluNumber,
                        discount.code,
                        dhCouponId = discount.dhCouponId,
                        actionType = type
                    )
                )
                // Type 2 is logged as add_to_cart with the quantity after the add. For example,
                // quantity 0 logs 1 with method "comprar", and quantity 3 logs 4 with method "+".
                if (type == 2) {
                    if (discount.quantity == 0) {
                        FirebaseAnalyticsHelper(fragment.requireContext()).trackCartEvent(
                            action = "add_to_cart",
                            itemId = discount.pluNumber,
                            itemName = discount.couponDescription,
                            brand = discount.brand,
                            category1 = discount.depto,
                            category2 = discount.category,
                            quantity = discount.quantity + 1,
                            value = discount.couponProfit,
                            method = "comprar"
                        )
                    } else {
                        FirebaseAnalyticsHelper(fragment.requireContext()).trackCartEvent(
                            action = "add_to_cart",
                            itemId = discount.pluNumber,
                            itemName = discount.couponDescription,
                            brand = discount.brand,
                            category1 = discount.depto,
                            category2 = discount.category,
                            quantity = discount.quantity + 1,
                            value = discount.couponProfit,
                            method = "+"
                        )
                    }
                } else {
                    // Any type other than 2 is logged as remove_from_cart with quantity minus one.
                    // For example, quantity 3 logs 2.
                    FirebaseAnalyticsHelper(fragment.requireContext()).trackCartEvent(
                        action = "remove_from_cart",
                        itemId = discount.pluNumber,
                        itemName = discount.couponDescription,
                        brand = discount.brand,
                        category1 = discount.depto,
                        category2 = discount.category,
                        quantity = discount.quantity - 1,
                        value = discount.couponProfit,
                        method = "-"
                    )
                }
            } else {
                // Sub-coupon branch: a null pluNumber or dhCouponId becomes an empty string, the
                // code may stay null, and no analytics event is logged.
                fragment.newMyDiscountViewModel.onAction(
                    DiscountAdpaterAction(
                        fragment.newMyDiscountViewModel.selectedSubCoupon?.pluNumber ?: "",
                        fragment.newMyDiscountViewModel.selectedSubCoupon?.code,
                        dhCouponId = fragment.newMyDiscountViewModel.selectedSubCoupon?.dhCouponId
                            ?: "",
                        actionType = type
                    )
                )
            }
        }

        const val NO_INDEX = 0
    }
}
