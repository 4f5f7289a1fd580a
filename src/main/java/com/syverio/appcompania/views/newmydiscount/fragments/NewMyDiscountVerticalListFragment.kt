/*
 * Shows a two-column list of discounts as either a category listing or a search listing, chosen by
 * the requestType navigation argument. It can add a header row and a row of removable
 * applied-filter chips. The header and discount adapters are joined once in a ConcatAdapter in
 * onCreate. onCreateView then wires the header controls, picks the layout manager and observes
 * many LiveData streams from the nav-graph-scoped discount view model and the cart view models.
 * Most of those streams end in refreshContent, which rebuilds the list, header and chips from view
 * model state and switches the empty-state layouts. Cart item events flow into the discount view
 * model, and its quantity changes flow back out to the shared cart view model.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.hilt.navigation.fragment.hiltNavGraphViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountHeaderModel
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountCartViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import unnamed.BaseFragment
import unnamed.CartSyncHelper as CartUpdateHandler
import unnamed.DebouncedClickListener
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.DiscountFilterAppliedAdapter
import unnamed.DiscountHeaderAdapter
import unnamed.DiscountUiHelper
import unnamed.FragmentNewMyDiscountVerticalListBinding
import unnamed.NewMyDiscountVerticalListFragmentArgs
import unnamed.CouponsAdapter as VerticalListDiscountAdapter
import unnamed.collectFlow
import unnamed.gone
import unnamed.setUpRecycler
import unnamed.visible

/**
 * Suppresses shadowing warnings, such as the inner catch variable e in closeDialog hiding the
 * outer one.
 */
@Suppress("NAME_SHADOWING")
class NewMyDiscountVerticalListFragment : BaseFragment() {

    companion object {
        /**
         * Index at which the header adapter is put back into the ConcatAdapter, so that it stays
         * ahead of the discount adapter and its row stays at position 0.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Assigned in onCreateView, so the public update methods that read it must only run once the
     * view exists.
     */
    lateinit var binding: FragmentNewMyDiscountVerticalListBinding

    /**
     * Scoped to the navigation graph, so every destination in that graph shares one instance and
     * its filters, search text and isFirstLoad flag outlive this fragment's view.
     */
    val viewModel: NewMyDiscountViewModel by hiltNavGraphViewModels(R.id.new_my_discount_nav_graph)

    private val cartViewModel: NewMyDiscountCartViewModel by hiltNavGraphViewModels(R.id.new_my_discount_nav_graph)

    /**
     * Both of these are scoped to this fragment alone, so each new fragment instance gets fresh
     * cart and order-form view models.
     */
    private val commonCartViewModel: CartViewModel by viewModels()

    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()

    /**
     * Shown while localOrderFormViewModel.isLoading is true; its result callback runs closeDialog,
     * which dismisses it and refreshes the delivery address.
     */
    private var loadingController: DialogFragmentWrapper = DialogFragmentWrapper(
        1,
        onResult = {
            closeDialog(this)
        }
    )

    /**
     * Builds the navigation arguments from the fragment's Bundle on first access and throws
     * IllegalStateException when the fragment has no arguments; onCreate is the first reader.
     */
    private val navArgsLazy = NavArgsLazy(NewMyDiscountVerticalListFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }
    val navArgs: NewMyDiscountVerticalListFragmentArgs by navArgsLazy

    /**
     * These three are set in onCreate or onCreateView and must not be read before those run.
     */
    private lateinit var verticalListDiscountAdapter: VerticalListDiscountAdapter
    private lateinit var newMyDiscountHostFragment: NewMyDiscountHostFragment
    private lateinit var concatAdapter: ConcatAdapter

    // 11: listado por categorías, 12: listado de búsqueda
    private var requestType: Int = 11
    /**
     * Created with the fragment rather than with its view, so it outlives view recreation; that is
     * why its presence in concatAdapter is checked before every add or remove.
     */
    private val headerAdapter = DiscountHeaderAdapter()
    /**
     * Set from viewTypeFlow; it decides coupon-message style, whether checkout visibility is
     * updated and whether a false coupon update shows an error.
     */
    private var isRegularView = true

    /**
     * Removing a chip clears the matching criterion in the view model's applied filter, then sets
     * showDialogOk to true, whose observer runs refreshContent to rebuild the list, header and
     * chips. For a type 1 chip named X, only the first category whose name equals X is unselected;
     * if no category has that name, nothing changes.
     */
    private val filterAdapter = DiscountFilterAppliedAdapter { appliedFilter ->
        when (appliedFilter.type) {
            1 -> {
                viewModel.appliedFilter.categoriesList.firstOrNull { category ->
                    category.categoryName == appliedFilter.filterName
                }?.isSelected = false
            }
            2 -> {
                // Type 2 chips are matched against the two localized title strings, so a chip
                // whose name equals neither clears no flag.
                when (appliedFilter.filterName) {
                    viewModel.app.getString(R.string.new_my_discount_puntos_colombia_title) ->
                        viewModel.appliedFilter.filterPuntosColombia = false

                    viewModel.app.getString(R.string.new_my_discount_own_card_title) ->
                        viewModel.appliedFilter.filterOwnCard = false
                }
            }
            3 -> {
                // A type 3 chip puts the ordering back to value 1 instead of removing it.
                viewModel.appliedFilter.orderBy = 1
            }
        }
        viewModel.showDialogOk.setValue(true)
    }

    /**
     * Runs once per fragment instance before any view exists, so the adapters built here are
     * reused by every view this fragment later creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Replaces the default of 11 with the navigation argument before any branch reads it.
        requestType = navArgs.requestType
        // Built with list type 11 in every case; onCreateView later overwrites listType for the
        // actual request. A null section name falls back to "mi seccion", and every item action
        // goes to viewModel.onAction.
        verticalListDiscountAdapter = VerticalListDiscountAdapter(
            11,
            navArgs.sectionName ?: "mi seccion",
            { action ->
                viewModel.onAction(action)
            }
        )

        // With view types not isolated, the view type values from both child adapters are passed
        // through unchanged, so equal values in the two adapters would be treated as one type; no
        // stable ids are used.
        val config = ConcatAdapter.Config.Builder().setIsolateViewTypes(
            false).setStableIdMode(
            ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS
        ).build()

        // Header adapter first, discount adapter second, so when the header is present it occupies
        // position 0.
        concatAdapter = ConcatAdapter(
            config,
            headerAdapter,
            verticalListDiscountAdapter
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the root is returned at the end of this
        // method.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_new_my_discount_vertical_list,
            container,
            false
        )

        // The two flags below compare the title ignoring case, while screenNames is later checked
        // with contains, which matches exact case only.
        val discountScreen = navArgs.title
        val screenNames = listOf("Cupones activados", "Recommended")
        val isActivatedCouponsScreen = navArgs.title.equals("Cupones activados", true)
        val isRecommendedScreen = navArgs.title.equals("Recommended", true)

        // The host is the parent of this fragment's parent. requireParentFragment throws if there
        // is no parent, and the cast throws ClassCastException if the grandparent is another type.
        newMyDiscountHostFragment =
            (requireParentFragment().parentFragment) as NewMyDiscountHostFragment

        // By Kotlin precedence, && binds first: filters reset on the recommended screen, or on the
        // activated-coupons screen once the host is initialized.
        if (NewMyDiscountHostFragment.isInitialized && isActivatedCouponsScreen || isRecommendedScreen)
            viewModel.resetFilters()

        binding.viewModel = viewModel
        binding.setIsVisible(true)
        // Collected with the view lifecycle. After trimming, "regular" and "wow" switch the header
        // variant and set the list's bottom padding to 64 or 0 pixels; any other value keeps the
        // previous state.
        viewLifecycleOwner.collectFlow(viewModel.viewTypeFlow) { viewType ->
            when (viewType.trim()) {
                "regular" -> {
                    isRegularView = true
                    binding.IncludeHeader.setIsRegularView(true)
                    binding.recyclerViewMyDiscountList.setPadding(0, 0, 0, 64)
                }
                "wow" -> {
                    isRegularView = false
                    binding.IncludeHeader.setIsRegularView(false)
                    binding.recyclerViewMyDiscountList.setPadding(0, 0, 0, 0)
                }
            }
        }

        // A category listing always starts with the search cleared; the requestType 11 branch
        // below clears it again.
        if (requestType == 11) viewModel.clearSearch()

        // When the argument asks for it, the search field gets a custom end icon, whose click
        // listener is set to do nothing further down.
        if (navArgs.hasCustomEndIcon) binding.IncludeHeader.appCompatEditTextSearchDiscount.apply {
            endIconMode = TextInputLayout.END_ICON_CUSTOM
        }

        (activity as AppCompatActivity).supportActionBar?.hide()

        // Each header control ignores repeat taps within 1000 ms. The filter area sets
        // showMaxReached, whose observer shows the max-reached message.
        binding.IncludeHeader.constraintLayoutFilters.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                viewModel.showMaxReached.setValue(true)
            }
        })

        binding.IncludeHeader.ivBackButton.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                // Goes through the activity's back handling, which reaches the dispatcher callback
                // registered below, so the filter reset and pop also happen here.
                requireActivity().onBackPressed()
            }
        })

        binding.IncludeHeader.layoutFailureField.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                viewModel.showNetworkErrorOn()
            }
        })

        binding.IncludeHeader.layoutEmptyField.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                viewModel.showEmptyStateOn()
            }
        })

        binding.IncludeHeader.layoutResultsField.setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick() {
                viewModel.showEmptyStateOn()
            }
        })

        // Not debounced, unlike the other header controls, so each tap starts a favorites load on
        // the host.
        binding.IncludeHeader.ivWishlistButton.setOnClickListener {
            newMyDiscountHostFragment.performDMFavoritesLoad()
        }

        // Fills the list for the request type and attaches concatAdapter; a value other than 11 or
        // 12 leaves the recycler without an adapter.
        when (requestType) {
            11 -> {
                verticalListDiscountAdapter.listType = 11
                viewModel.clearSearch()
                updateHeaderModels()
                updateDiscountList()
                binding.recyclerViewMyDiscountList.adapter = concatAdapter
            }
            12 -> {
                // The trimmed keyword and the raw keyword are posted, so observers see them on a
                // later main-thread pass; updateSearchList reads the navigation arguments instead
                // and does not wait for them.
                viewModel.searchTextValue.postValue(navArgs.keyword.orEmpty().trim())
                viewModel.searchTextLiveData.postValue(navArgs.keyword.orEmpty())
                verticalListDiscountAdapter.listType = 12
                updateSearchList()

                // The header is kept only when a category id was passed or the screen is the
                // activated coupons one.
                val showHeader = !navArgs.categoryId.isNullOrEmpty() ||
                        navArgs.title.equals("Cupones activados", true)

                if (!showHeader) {
                    // Removal is guarded because concatAdapter survives view recreation and may
                    // already lack the header.
                    if (concatAdapter.adapters.contains(headerAdapter)) {
                        concatAdapter.removeAdapter(headerAdapter)
                    }
                    binding.recyclerViewMyDiscountList.adapter = concatAdapter
                } else {
                    updateHeaderModels()

                    if (headerAdapter !in concatAdapter.adapters) {
                        concatAdapter.addAdapter(DEFAULT_INDEX, headerAdapter)
                    }

                    binding.recyclerViewMyDiscountList.adapter = concatAdapter
                }

                // The activated-coupons screen hides the filters and search and shows its empty
                // layout when no coupon is active. Other screens show the generic empty layout and
                // hide the host's bottom navigation only when resultCount is exactly 0, so a null
                // count shows neither.
                if (navArgs.title.equals("Cupones activados", true)) {
                    binding.IncludeHeader.constraintLayoutFilters.gone()
                    binding.IncludeHeader.appCompatEditTextSearchDiscount.gone()
                    if (viewModel.countActiveCoupons() == 0)
                        binding.layoutEmptyActivatedCupons.root.visible()
                } else {
                    if (viewModel.resultCount.value == 0) {
                        binding.layoutEmptyMyDiscount.root.visible()
                        newMyDiscountHostFragment.hideBottomNavigation()
                    }
                }

                updateFilters()
            }
        }

        var searchScreens: ArrayList<Int> = arrayListOf()
        if (requestType != 11) {
            if (navArgs.categoryId.orEmpty().isNotEmpty() && !navArgs.title
                    .equals("Cupones activados", true)
            ) {
                searchScreens.add(0)
            }
        } else {
            searchScreens.add(0)
        }

        // A true showRecommended gives a two-column staggered grid; any other value gives a plain
        // two-column grid whose span lookup lets a present, non-empty header fill both columns.
        if (viewModel.showRecommended.value == true) {
            val layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            binding.recyclerViewMyDiscountList.layoutManager = layoutManager
        } else {
            val layoutManager =
                GridLayoutManager(activity, 2)
            binding.recyclerViewMyDiscountList.layoutManager = layoutManager
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The header sits at position 0 only while headerAdapter is in the
                    // ConcatAdapter and holds a header, so it then spans both columns and every
                    // discount takes one.
                    return if (position == 0 && headerAdapter in concatAdapter.adapters &&
                        headerAdapter.itemCount > 0) 2 else 1
                }
            }
        }

        // Bound to the view lifecycle, so it is removed with the view. It takes over back presses:
        // it resets filters on the activated and recommended screens, then pops the navigation
        // back stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (isActivatedCouponsScreen || isRecommendedScreen) viewModel.resetFilters()
            findNavController().popBackStack()
        }

        // Any search result update rebuilds the list, header and chips.
        viewModel.searchResultsUpdated.observe(viewLifecycleOwner) {
            refreshContent()
        }

        viewModel.showCouponError.observe(viewLifecycleOwner) { couponError ->
            couponError?.let {
                showTopMessage(getString(R.string.new_my_discount_error_registering_coupon))
            }
        }

        // True shows the success mark or wow dialog through showCouponMessage. False shows an
        // error only in the regular view, and null shows nothing.
        viewModel.isCouponsUpdated.observe(viewLifecycleOwner) { couponsUpdated ->
            if (couponsUpdated == true) {
                showCouponMessage(getString(R.string.new_my_discount_active_coupon_description))
            } else if (couponsUpdated == false) {
                if (isRegularView) {
                    showCouponMessage(getString(R.string.new_my_discount_error_registering_coupon))
                }
            }
        }

        viewModel.showDialogOk.observe(viewLifecycleOwner) { show ->
            if (show == true) {
                refreshContent()
            }
        }

        viewModel.innerCouponDetail.observe(viewLifecycleOwner) { showCouponDetail ->
            showCouponDetail?.let {
                refreshContent()
            }
        }

        // The flag is set back to false before onActivationClick runs. LiveData hands its latest
        // value to new observers, so a recreated view will not open the dialog again.
        viewModel.couponDialogVisible.observe(viewLifecycleOwner) { dialogVisible ->
            if (dialogVisible == true) {
                DiscountUiHelper.showDialog(
                    requireContext(),
                    true,
                    R.string.new_my_discount_lets_go_description
                ) {
                    viewModel.couponDialogVisible.setValue(false)
                    viewModel.onActivationClick()
                }.show()
            }
        }

        viewModel.noDiscountsVisible.observe(viewLifecycleOwner) { discountsVisible ->
            if (discountsVisible == true) {
                showTopMessage(getString(R.string.new_my_discount_no_coupons_available))
            }
        }

        viewModel.showDeliverySelector.observe(viewLifecycleOwner) { showDelivery ->
            if (showDelivery == true) {
                viewModel.updateDeliveryAddress()
            }
        }

        viewModel.textActionLiveData.observe(viewLifecycleOwner) { text ->
            text?.let { txt -> showTopMessage(txt) }
        }

        viewModel.showEmptyState.observe(viewLifecycleOwner) { showEmpty ->
            if (showEmpty == true) {
                showTopMessage(getString(R.string.new_my_discount_required_information))
            }
        }

        viewModel.showMaxReached.observe(viewLifecycleOwner) { maxReached ->
            if (maxReached == true) {
                showTopMessage(getString(R.string.new_my_discount_max_reached))
            }
        }

        viewModel.showActivationLimit.observe(viewLifecycleOwner) { limitReached ->
            if (limitReached == true) {
                showTopMessage(getString(R.string.new_my_discount_activation_limit_reached))
            }
        }

        // The flag is cleared right after the message, so a re-attached observer does not show the
        // same error again; the network error below follows the same pattern.
        viewModel.showGroupedActivationError.observe(viewLifecycleOwner) { error ->
            if (error == true) {
                showTopMessage(getString(R.string.new_my_discount_grouped_activation_limit_reached))
                viewModel.showGroupedActivationError.setValue(false)
            }
        }

        // The parameterization supplies the header titles, icons and categories, so each new value
        // rebuilds the header.
        viewModel.parameterization.observe(viewLifecycleOwner) {
            updateHeaderModels()
        }

        // The cart's total quantity is passed on only once the adapter holds discounts.
        commonCartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner) { quantity ->
            if (verticalListDiscountAdapter.discounts
                    .isNotEmpty()
            ) viewModel.setStateStandardCartQuantity(quantity)
        }

        // Acknowledges the cart update signal so it is handled once.
        commonCartViewModel.updateSignal.observe(viewLifecycleOwner) { signal ->
            if (signal == true) {
                commonCartViewModel.signalHandled()
            }
        }

        // When quantities change, the cart view model reloads its items.
        cartViewModel.quantitiesUpdated.observe(viewLifecycleOwner) { quantities ->
            if (quantities == true) {
                cartViewModel.cartItems()
            }
        }

        cartViewModel.salesChannelEvent.observe(viewLifecycleOwner) {
            refreshContent()
        }

        cartViewModel.message.observe(viewLifecycleOwner) { message ->
            message?.let { txt -> showTopMessage(txt) }
        }

        viewModel.showNetworkError.observe(viewLifecycleOwner) { networkError ->
            if (networkError == true) {
                showTopMessage(getString(R.string.new_my_discount_network_error))
                viewModel.showNetworkError.setValue(false)
            }
        }

        cartViewModel.networkError.observe(viewLifecycleOwner) { error ->
            if (error == true) {
                showTopMessage(getString(R.string.new_my_discount_network_error))
            }
        }

        viewModel.textActionMessage.observe(viewLifecycleOwner) { action ->
            action?.let { showTopMessage(it) }
        }

        // Added, updated and deleted cart items reach onReplenishmentReceived as a list, with a
        // single deleted item wrapped in one. All three are skipped while resetQuantity is true.
        cartViewModel.addToCartItems.observe(viewLifecycleOwner) { items ->
            if (!commonCartViewModel.resetQuantity) items?.let { viewModel.onReplenishmentReceived(it.toMutableList()) }
        }

        cartViewModel.updateCartItems.observe(viewLifecycleOwner) { items ->
            if (!commonCartViewModel.resetQuantity) items?.let { viewModel.onReplenishmentReceived(it.toMutableList()) }
        }

        cartViewModel.deleteFromCartItem.observe(viewLifecycleOwner) { items ->
            if (!commonCartViewModel.resetQuantity) items?.let { viewModel.onReplenishmentReceived(mutableListOf(it)) }
        }

        // Quantity changes made in the discount view model are pushed to the shared cart view
        // model.
        viewModel.quantityChanges.observe(viewLifecycleOwner) { value ->
            commonCartViewModel.updateQuantityGlobally(value)
        }

        // The search fields cannot take focus or show a cursor, so taps act as buttons that open
        // the search field and no keyboard comes up here.
        binding.IncludeHeader.fieldEditText.isFocusable = false
        binding.IncludeHeader.fieldEditText.isCursorVisible = false
        binding.IncludeHeader.appCompatEditTextSearchDiscount.isFocusable = false
        binding.IncludeHeader.fieldEditText.setOnClickListener {
            viewModel.showSearchField()
        }

        binding.IncludeHeader.appCompatEditTextSearchDiscount.apply {
            setOnClickListener {
                viewModel.showSearchField()
            }

            setStartIconOnClickListener {
                // The start icon runs the search directly.
                viewModel.search()
            }

            setEndIconOnClickListener {}
            setStartIconTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.new_my_discount_color_gray_8
                    )
                )
            )
        }

        // Started with the cart event stream and view lifecycle; its callback rebuilds the screen
        // content.
        CartUpdateHandler(requireContext(), lifecycleScope, cartViewModel.cartEvents, viewLifecycleOwner)
            .start {
                refreshContent()
            }

        // True shows the loading dialog under its tag; false and null both run closeDialog.
        localOrderFormViewModel.isLoading.observe(viewLifecycleOwner) {
            if (it == true) {
                loadingController.show(
                    requireActivity().supportFragmentManager,
                    "CartAddDialogFragment"
                )
            } else {
                closeDialog(this)
            }
        }

        // A successful sync shows checkout only in the regular view; a failure shows a generic
        // error, and null does nothing.
        localOrderFormViewModel.syncFinished.observe(viewLifecycleOwner) { success ->
            if (success == true) {
                if (isRegularView) newMyDiscountHostFragment.updateCheckoutVisibility(true)
            } else if (success == false) {
                showTopMessage(getString(R.string.discount_home_generic_error))
            }
        }

        binding.apply {
            buttonScrollTop.setOnClickListener {
                recyclerViewMyDiscountList.smoothScrollToPosition(0)
            }

            // The scroll-to-top button is managed only on the two named screens. It shows whenever
            // the list can still scroll up, meaning it is not at the top, and hides once it is.
            if (screenNames.contains(discountScreen)) {
                recyclerViewMyDiscountList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Muestra el botón para volver arriba sólo cuando la lista ya se desplazó
                        if (recyclerView.canScrollVertically(-1)) buttonScrollTop.visible()
                        else buttonScrollTop.gone()
                    }
                })
            }
        }

        // Loads the cart so the quantity observers above receive a value.
        commonCartViewModel.refreshCart()

        binding.recyclerViewMyDiscountList.setUpRecycler()

        // Set just before returning so data-binding expressions follow the view lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        viewModel.updateActivatedCount()
        return binding.root
    }

    /**
     * Refreshes the delivery address first, then dismisses the loading dialog. If dismissing
     * throws, it tries dismissAllowingStateLoss, and a second failure is only printed. Both the
     * dialog callback and the isLoading observer call it.
     */
    private fun closeDialog(fragment: NewMyDiscountVerticalListFragment) {
        fragment.viewModel.updateDeliveryAddress()

        try {
            fragment.loadingController.dialog?.dismiss()
        } catch (e: Exception) {
            try {
                fragment.loadingController.dismissAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // isFirstLoad lives on the nav-graph view model, so the order form syncs on the first
        // resume only, not on each fragment instance sharing that graph.
        if (viewModel.isFirstLoad) {
            localOrderFormViewModel.syncOrderForm(true)
            viewModel.isFirstLoad = false
        }
    }

    /**
     * Without a category id, and outside the activated coupons screen, the header is one type 11
     * recommended header when no filter is applied. With any filter applied, the list is empty.
     * Otherwise a single type 13 header is built. Passing an empty list leaves the header adapter
     * with no headers.
     */
    fun updateHeaderModels() {
        val headerModels: ArrayList<DiscountHeaderModel> = if (navArgs.categoryId
                .isNullOrEmpty() && !navArgs.title.equals("Cupones activados", true)
        ) {
            if (viewModel.getAppliedFilters().isEmpty()) arrayListOf(
                DiscountHeaderModel(
                    viewModel.parameterization.value?.headerRecommended?.title ?: "",
                    viewModel.parameterization.value?.headerRecommended?.subtitle ?: "",
                    type = 11
                )
            ) else arrayListOf()
        } else {
            // The category is found ignoring case, so an id of "abc" matches "ABC". When no
            // category matches, the title and icon fall back to the navigation title and logo URL,
            // then to "".
            val stringId: String = navArgs.categoryId ?: ""

            // Categoría parametrizada cuyo id coincide con el recibido
            val category = viewModel.parameterization.value
                ?.categories?.firstOrNull { category ->
                    category.id.equals(stringId, true)
                }

            arrayListOf(
                DiscountHeaderModel(
                    title = category?.name ?: navArgs.title ?: "",
                    icon = category?.logoURL ?: navArgs.logoUrl ?: "",
                    type = 13
                )
            )
        }
        headerAdapter.setHeaders(headerModels)
    }

    /**
     * Muestra un mensaje en la parte superior de la pantalla (Top Message).
     * @param message El texto a mostrar.
     */
    fun showTopMessage(message: String) {
        // The !! throws NullPointerException if the activity has no window. The offset converts 32
        // dp to pixels: at 480 dpi it is 480 / 160 × 32 = 96.
        val decorView = requireActivity().window?.decorView!!
        DiscountUiHelper.showTopMessage(
            decorView,
            message,
            (requireContext().resources.displayMetrics.densityDpi.toFloat() / 160 * 32.0f).toInt()
        )
    }

    /**
     * Muestra el mensaje del cupón en la vista regular; en la vista wow
     * muestra el diálogo de activación y marca como activos todos los cupones del listado.
     * @param message El texto del cupón a mostrar.
     */
    fun showCouponMessage(message: String) {
        if (isRegularView) {
            DiscountUiHelper.showMessageMark(
                binding.root,
                requireContext(),
                message
            )
        } else {
            // Marks the coupons of the selected department index through the view model before the
            // dialog is shown.
            viewModel.applyCouponChanges(
                viewModel.selectedDepartmentIndexState.value.toInt(),
                false
            )
            DiscountUiHelper.showDialog(
                requireContext(),
                true,
                R.string.new_my_discount_active_coupon_wow_description
            ) {}.show()
            // Each discount object is changed in place to active and the same objects are
            // reassigned. notifyDataSetChanged then redraws every row.
            verticalListDiscountAdapter.discounts = verticalListDiscountAdapter.discounts.map { discount ->
                discount.active = true
                discount
            }
            verticalListDiscountAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The list is rebuilt before the header and chips, and the empty-state checks read the rebuilt
     * adapter contents. On a non-empty list, only the generic empty layout is hidden. Checkout
     * visibility then follows sellerPresenceFlag in the regular view.
     */
    fun refreshContent() {
        when (requestType) {
            11 -> updateDiscountList()
            12 -> updateSearchList()
        }
        updateHeaderModels()
        updateFilters()

        if (verticalListDiscountAdapter.discounts.isEmpty()) {
            if (navArgs.title.equals("Cupones activados", true)) {
                binding.layoutEmptyActivatedCupons.root.visible()
            } else {
                binding.layoutEmptyMyDiscount.root.visible()
                newMyDiscountHostFragment.hideBottomNavigation()
            }
        } else {
            binding.layoutEmptyMyDiscount.root.gone()
            if (isRegularView)
                newMyDiscountHostFragment.updateCheckoutVisibility(viewModel.sellerPresenceFlag.value)
        }
    }


    /**
     * The chip adapter is attached on first use. It receives copies of the applied filters made
     * with copy(), and the row shows only when there is at least one chip outside the activated
     * coupons screen.
     */
    fun updateFilters() {
        if (binding.filterRecyclerview.adapter == null) {
            binding.filterRecyclerview.adapter = filterAdapter
        }
        filterAdapter.filters = viewModel.getAppliedFilters().map { appliedFilter -> appliedFilter.copy() }
        if (filterAdapter.filters.isNotEmpty() && !navArgs.title
                .equals("Cupones activados", true)
        ) binding.filterRecyclerview.visibility = View.VISIBLE
        else binding.filterRecyclerview.visibility = View.GONE
    }

    /**
     * With no filters applied, coupons of type 3 are dropped, and so are those whose department
     * lowercases to "segmento": "SEGMENTO" and "Segmento" both go. Each kept discount is copied
     * with the parameterized recommend style. With filters applied, the list comes from
     * filterAndSearchDiscounts with empty category and department.
     */
    fun updateDiscountList() {
        if (viewModel.getAppliedFilters().isEmpty()) {
            verticalListDiscountAdapter.discounts = viewModel.discounts.filter { element ->
                element.couponType != 3 && element.depto.lowercase(Locale.ROOT) != "Segmento"
                    .lowercase(Locale.ROOT)
            }.map { discount ->
                discount.copy(recommendStyle = viewModel.parameterization.value?.recommendHeaderCell)
            }
        } else verticalListDiscountAdapter.discounts = viewModel.filterAndSearchDiscounts("", "", true)
    }

    /**
     * The activated coupons screen filters with empty category and department and isFilterEnabled
     * set. Other screens search by the passed category id and department, using "" for null.
     */
    fun updateSearchList() {
        if (navArgs.title.equals("Cupones activados", true)) {
            verticalListDiscountAdapter.discounts = viewModel.filterAndSearchDiscounts(
                "",
                "",
                isFilterEnabled = true
            )
        } else {
            verticalListDiscountAdapter.discounts = viewModel.filterAndSearchDiscounts(
                navArgs.categoryId ?: "",
                navArgs.department ?: ""
            )
        }
    }
}
