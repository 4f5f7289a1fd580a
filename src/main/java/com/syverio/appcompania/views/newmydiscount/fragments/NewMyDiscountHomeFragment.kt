/*
 * Runs the discounts home screen inside a two-level nested host. It inflates the binding, wires
 * click listeners and many LiveData observers to view models shared through the navigation graph
 * or the grandparent fragment, and shows the content on a two-column grid through one
 * ConcatAdapter. Header, category, section and coupon lists are built in setupHomeData,
 * setupCategories and updateAdapters from view model state, always submitted as copies.
 * loadDiscounts checks connectivity, tokens and session before a cached repository call, and
 * network failures lead to a dialog and a delayed retry. One-shot values (onboarding flag, pending
 * PLU codes) live in the "data" shared preferences.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.hilt.navigation.fragment.hiltNavGraphViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import com.syverio.appcompania.models.newmydiscount.DiscountDepartment
import com.syverio.appcompania.models.newmydiscount.DiscountHomeData
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAddressViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountCartViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.newmydiscount.utilities.NewMyDiscountOnBoarding
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import repository.mydiscount.RequestParamsDiscount
import unnamed.CachedDiscountsFailureCallback
import unnamed.CachedDiscountsSuccessCallback
import unnamed.CartSyncCallback
import unnamed.CartSyncHelper
import unnamed.ClickListener
import unnamed.CouponsAdapter
import unnamed.CouponsWithoutSellersCallback
import unnamed.DiscountCache
import unnamed.DiscountFlagObserver
import unnamed.DiscountHeaders
import unnamed.DiscountListObserver
import unnamed.DiscountModelObserver
import unnamed.DiscountStatusObserver
import unnamed.NewMyDiscountUiState as DiscountUiState
import unnamed.DiscountsFailureCallback
import unnamed.DiscountsSuccessCallback
import unnamed.EnableCachedCallback
import unnamed.EndIconClickListener
import unnamed.Environment
import unnamed.FragmentNewMyDiscountHomeBinding
import unnamed.HomeClickListener
import unnamed.HomeEventObserver
import unnamed.HomeIconClickListener
import unnamed.HomeLayoutClickListener
import unnamed.HomeLiveDataObserver
import unnamed.HomeResultObserver
import unnamed.HomeSearchClickListener
import unnamed.HomeSectionsAdapter
import unnamed.HomeSpanSizeLookup
import unnamed.HomeStateObserver
import unnamed.HomeUpdateObserver
import unnamed.LoadingAdapter
import unnamed.NavigationHelper
import unnamed.NetworkUtils
import unnamed.NewMyDiscountSnackbar
import unnamed.NoInternetError
import unnamed.ServerError
import unnamed.StorageDataHelper
import unnamed.TextChangeDebouncer
import unnamed.UiStateCollector
import unnamed.ValueHolder
import unnamed.collectWithLifecycle
import unnamed.configureRecyclerView
import java.util.UUID

/**
 * Acts as the onboarding listener, the listener for section selection from HomeSectionsAdapter,
 * and the host's selection listener, so callbacks from all three arrive here.
 */
@AndroidEntryPoint(Fragment::class)
class NewMyDiscountHomeFragment : Hilt_NewMyDiscountHomeFragment(), NewMyDiscountOnBoarding.OnboardingListener,
    HomeSectionsAdapter.SelectionListener, NewMyDiscountHostFragment.SelectionListener {

    /**
     * Set in onCreateView and cleared in onDestroyView and onDestroy. Methods that use binding!!
     * throw if called while no view exists.
     */
    internal var binding: FragmentNewMyDiscountHomeBinding? = null
    /**
     * Assigned in onCreateView by casting the grandparent fragment. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var newMyDiscountHostFragment: NewMyDiscountHostFragment
    /**
     * Limits the loading-time network dialog to one showing per fragment instance. Nothing in this
     * class resets it.
     */
    private var errorDialogShown: Boolean = false

    /**
     * All five view models are scoped to the grandparent fragment, so sibling fragments under the
     * same host share them. requireParentFragment throws if this fragment is not nested two levels
     * deep.
     */
    // The coupons' view models are the graph's, which the detail, lists and sheets share.
    val viewModel: NewMyDiscountViewModel by hiltNavGraphViewModels(R.id.new_my_discount_nav_graph)
    /**
     * Shares the navigation graph's scope with viewModel, so its cart state outlives this
     * fragment's view and instance.
     */
    internal val cartViewModel: NewMyDiscountCartViewModel by hiltNavGraphViewModels(R.id.new_my_discount_nav_graph)
    /**
     * Resolved lazily on first access, so the requireParentFragment chain runs only then and must
     * find a grandparent by that time.
     */
    internal val sharedCartViewModel: CartViewModel by viewModels<CartViewModel>(
        ownerProducer = { requireParentFragment().requireParentFragment() })
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels<LocalOrderFormViewModel>(
        ownerProducer = { requireParentFragment().requireParentFragment() })
    internal val myShoppingAddressViewModel: MyShoppingAddressViewModel by viewModels<MyShoppingAddressViewModel>(
        ownerProducer = { requireParentFragment().requireParentFragment() })


    /**
     * Per-instance flag, so updateSession runs once per fragment even when the view is recreated.
     */
    private var firstLoad: Boolean = true
    /**
     * Holds the "MyDiscountsHome" Firebase Performance trace started in onAttach.
     */
    private var trace: Trace? = null

    init {
        // The debouncer is created for its side effects only; the instance is not kept.
        TextChangeDebouncer(1, { _ -> refreshAll() })
    }

    /**
     * The three section adapters share handleAction and this listener but receive different
     * content. headerAdapter gets the homeData snapshot, categoriesAdapter gets the categoriesData
     * snapshot, and sectionsAdapter gets the home sections.
     */
    internal var sectionsAdapter: HomeSectionsAdapter = HomeSectionsAdapter(::handleAction, this)
    internal var headerAdapter: HomeSectionsAdapter = HomeSectionsAdapter(::handleAction, this)
    internal var categoriesAdapter: HomeSectionsAdapter = HomeSectionsAdapter(::handleAction, this)
    /**
     * updateAdapters swaps this adapter and sectionsAdapter in and out of concatAdapter, so at
     * most one of them is attached at a time.
     */
    internal var couponsAdapter: CouponsAdapter = CouponsAdapter(12, "mi descuento", ::handleAction)
    internal var loadingAdapter: LoadingAdapter = LoadingAdapter()
    /**
     * With isolated view types off, child adapters share one view-type space. Equal type ids from
     * different adapters are treated as the same view type and recycled across them.
     */
    internal val concatAdapter =
        ConcatAdapter(
            ConcatAdapter.Config.Builder().setIsolateViewTypes(false)
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS).build()
        )

    /**
     * Mutated in place by setupHomeData and submitted as a shallow copy, so each submission is a
     * new object while list fields stay shared.
     */
    private var homeData: DiscountHomeData = DiscountHomeData(type = 13)
    /**
     * Mutated in place by setupCategories and submitted the same way, as a shallow copy wrapped in
     * a single-item list.
     */
    private var categoriesData: DiscountHomeData = DiscountHomeData(type = 15)
    /**
     * Cleared in onCloseOnBoarding before the tooltip check reads it.
     */
    private var onboardingPending: Boolean = true

    private var refreshNeeded: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created at attach time so that the trace covers onCreate and view creation.
        val newTrace = FirebasePerformance.getInstance().newTrace("MyDiscountsHome")
        newTrace.start()
        trace = newTrace
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets the delivery-methods flag each time the fragment is created, before the home
        // refresh is requested.
        viewModel.app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
            .putBoolean("showDeliveryMethodsNewMyDiscount", false).apply()
        viewModel.refreshHome()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate<FragmentNewMyDiscountHomeBinding>(
            inflater, R.layout.fragment_new_my_discount_home, container, false, null
        ).also {
            // Uses the nullable parentFragment of the parent. If the grandparent is missing or of
            // another type, the cast throws and view creation fails.
            newMyDiscountHostFragment = requireParentFragment().parentFragment as NewMyDiscountHostFragment
            it.viewModel = viewModel
            // The shimmer starts in loading mode until later state updates change it.
            it.shimmer.isLoading = true
            it.onboarding.setEventListener(this@NewMyDiscountHomeFragment)

            // The onboarding pager is shown only the first time
            val onboarding = it.onboarding
            val onboardingPrefs = onboarding.context.getSharedPreferences("data", Context.MODE_PRIVATE)
            // On first display the flag is saved as soon as the pager adapter is attached, so
            // every later view creation takes the else branch even if the pager was never
            // completed. The branches fire onFinish or onNext on the onboarding's eventListener.
            if (!onboardingPrefs.getBoolean("onboardingNewMyDiscountIsAlreadyShown", false)) {
                onboarding.mBinding?.viewPager?.adapter = onboarding.adapter
                onboarding.context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                    .putBoolean("onboardingNewMyDiscountIsAlreadyShown", true).apply()
                onboarding.eventListener?.onFinish()
            } else {
                onboarding.mBinding?.root?.visibility = View.GONE
                onboarding.eventListener?.onNext()
            }

            // Every observer is bound to viewLifecycleOwner, so each one detaches in onDestroyView
            // and is registered again on the next onCreateView. Each helper class gets this
            // fragment plus an index, and one class is reused with different indexes for different
            // sources.
            viewModel.syncFinished.observe(viewLifecycleOwner, HomeLiveDataObserver(this, 0))
            viewModel.showSuccessDialog.observe(viewLifecycleOwner, HomeEventObserver(this, 0))

            // The retry button on the shimmer reruns the full discount load.
            it.shimmer.retry.setOnClickListener(object : ClickListener(1000L) {
                override fun onClick() {
                    loadDiscounts()
                }
            })

            // The search field takes no focus or cursor here, so a tap goes to the click listeners
            // below instead of opening typing in place.
            it.searchField.apply {
                isFocusable = false
                isCursorVisible = false
            }

            it.searchLayout.apply {
                isFocusable = false
            }

            // Four listener classes are reused with indexes 0 and 1 (and 2 for the end icon) to
            // tell the targets apart.
            it.clearButton.setOnClickListener(HomeClickListener(this, 0))
            it.searchField.setOnClickListener(HomeSearchClickListener(this, 0))
            it.searchLayout.setOnClickListener(HomeLayoutClickListener(this, 0))
            it.searchLayout.setStartIconOnClickListener(HomeIconClickListener(this, 0))
            it.searchLayout.setEndIconOnClickListener(EndIconClickListener(this, 2))
            it.addressName.setOnClickListener(HomeClickListener(this, 1))
            it.cartContainer.setOnClickListener(HomeSearchClickListener(this, 1))
            it.activatedCouponsContainer.setOnClickListener(HomeLayoutClickListener(this, 1))
            it.categoriesButton.setOnClickListener(HomeIconClickListener(this, 1))

            it.searchLayout.setStartIconTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.new_my_discount_color_gray_8)
                )
            )

            // Makes the shimmer placeholders non-interactive while they stand in for content.
            it.shimmer.title.isClickable = false
            it.shimmer.subtitle.isClickable = false

            it.shimmer.title.isFocusable = false
            it.shimmer.subtitle.isFocusable = false
            it.shimmer.counterBadge.isClickable = false

            // Guarded by firstLoad, so recreating the view does not refresh the address session
            // again.
            if (firstLoad) {
                myShoppingAddressViewModel.updateSession()
                firstLoad = false
            }

            // Runs before the observers below are attached, so its synchronous reads see whatever
            // the view models hold at this point.
            syncCart()

            val sharedPreferencesManager = StorageDataHelper(requireContext())
            val pluNewDiscount = sharedPreferencesManager.sharedPref.getString("pluNewDiscount", null) ?: ""
            val pluDiscount = sharedPreferencesManager.sharedPref.getString("pluDiscount", null) ?: ""
            // pluNewDiscount wins over pluDiscount, and each one is cleared to "" once used. For
            // example, if both are stored, only pluNewDiscount becomes requestedPluNumber and
            // pluDiscount waits for the next view creation. A missing key reads as "" and is
            // skipped.
            if (pluNewDiscount.isNotEmpty()) {
                viewModel.requestedPluNumber = pluNewDiscount
                sharedPreferencesManager.save("pluNewDiscount", "")
            } else if (pluDiscount.isNotEmpty()) {
                viewModel.pendingSearchText.value = pluDiscount
                sharedPreferencesManager.save("pluDiscount", "")
            }

            myShoppingAddressViewModel.addresses.observe(viewLifecycleOwner, HomeUpdateObserver(this, 2))
            myShoppingAddressViewModel.selectedAddress.observe(viewLifecycleOwner, HomeStateObserver(this, 2))
            myShoppingAddressViewModel.addressError.observe(viewLifecycleOwner, HomeLiveDataObserver(this, 3))
            // Collects the uiState StateFlow under the view lifecycle; UiStateCollector receives
            // this fragment.
            collectWithLifecycle(viewLifecycleOwner, viewModel.uiState.asStateFlow(), UiStateCollector(this))
            val model = viewModel
            // These observers also receive the view model instance along with the fragment.
            model.activateCouponResult.observe(viewLifecycleOwner, DiscountModelObserver(this, model, 2))
            model.couponsResult.observe(viewLifecycleOwner, DiscountListObserver(this, model, 3))
            model.couponDetailResult.observe(viewLifecycleOwner, DiscountStatusObserver(this, model, 3))
            model.deactivateCouponResult.observe(viewLifecycleOwner, DiscountFlagObserver(this, model, 2))
            viewModel.loadingState.observe(viewLifecycleOwner, HomeEventObserver(this, 4))
            viewModel.errorMessage.observe(viewLifecycleOwner, HomeResultObserver(this, 3))
            viewModel.successMessage.observe(viewLifecycleOwner, HomeUpdateObserver(this, 3))
            viewModel.networkError.observe(viewLifecycleOwner, HomeStateObserver(this, 3))
            viewModel.emptyState.observe(viewLifecycleOwner, HomeLiveDataObserver(this, 4))
            viewModel.searchTextValue.observe(viewLifecycleOwner, HomeResultObserver(this, 0))
            viewModel.deliveryAddress.observe(viewLifecycleOwner, HomeUpdateObserver(this, 0))
            viewModel.filtersResult.observe(viewLifecycleOwner, HomeStateObserver(this, 0))
            viewModel.navigateToDetail.observe(viewLifecycleOwner, HomeLiveDataObserver(this, 1))
            viewModel.navigateToCart.observe(viewLifecycleOwner, HomeEventObserver(this, 1))
            viewModel.navigateToSearch.observe(viewLifecycleOwner, HomeEventObserver(this, 2))
            viewModel.categoriesResult.observe(viewLifecycleOwner, HomeResultObserver(this, 1))
            viewModel.selectedDepartment.observe(viewLifecycleOwner, HomeUpdateObserver(this, 1))
            viewModel.parameterization.observe(viewLifecycleOwner, HomeStateObserver(this, 1))
            viewModel.addToCartResult.observe(viewLifecycleOwner, HomeLiveDataObserver(this, 2))
            viewModel.removeFromCartResult.observe(viewLifecycleOwner, HomeEventObserver(this, 3))
            viewModel.discountsResult.observe(viewLifecycleOwner, HomeResultObserver(this, 2))
            sharedCartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner, HomeUpdateObserver(this, 4))
            sharedCartViewModel.cartResult.observe(viewLifecycleOwner, HomeStateObserver(this, 4))
            cartViewModel.cartItemsState.observe(viewLifecycleOwner, HomeLiveDataObserver(this, 5))
            cartViewModel.cartError.observe(viewLifecycleOwner, HomeEventObserver(this, 6))
            cartViewModel.cartLoading.observe(viewLifecycleOwner, HomeResultObserver(this, 5))
            viewModel.sellersResult.observe(viewLifecycleOwner, HomeUpdateObserver(this, 5))
            viewModel.couponsWithoutSellers.observe(viewLifecycleOwner, HomeStateObserver(this, 5))
            cartViewModel.addToCartResult.observe(viewLifecycleOwner, HomeLiveDataObserver(this, 6))
            cartViewModel.removeFromCartResult.observe(viewLifecycleOwner, HomeLiveDataObserver(this, 7))
            cartViewModel.updateCartResult.observe(viewLifecycleOwner, HomeEventObserver(this, 7))
            cartViewModel.checkoutResult.observe(viewLifecycleOwner, HomeResultObserver(this, 6))
            viewModel.deliveryMethodResult.observe(viewLifecycleOwner, HomeUpdateObserver(this, 6))

            // Two spans per row. HomeSpanSizeLookup, given this fragment, decides how many spans
            // each position takes.
            val layoutManager = GridLayoutManager(requireContext(), 2)
            layoutManager.orientation = GridLayoutManager.VERTICAL
            layoutManager.spanSizeLookup = HomeSpanSizeLookup(this)
            it.recyclerViewMyDiscount.layoutManager = layoutManager

            setupActionBar()

            // Uses the fragment's lifecycleScope, not the view's, while observing cartSyncState
            // with viewLifecycleOwner. Results come back through CartSyncCallback.
            CartSyncHelper(requireContext(), lifecycleScope, cartViewModel.cartSyncState, viewLifecycleOwner)
                .start(CartSyncCallback(this))
            localOrderFormViewModel.orderForm.observe(viewLifecycleOwner, HomeEventObserver(this, 5))
            localOrderFormViewModel.orderFormError.observe(viewLifecycleOwner, HomeResultObserver(this, 4))

            // Replaces the host's listener with this fragment on each view creation, so the host's
            // selection callbacks reach onSelected.
            newMyDiscountHostFragment.listener = this
            sharedCartViewModel.refreshCart()
            configureRecyclerView(it.recyclerViewMyDiscount)

            // Set last so binding expressions start following LiveData once all wiring is in
            // place.
            it.lifecycleOwner = viewLifecycleOwner
        }
        return binding!!.root
    }


    override fun onResume() {
        super.onResume()
        // Reloads cart and filters on every resume, including returns from other screens.
        viewModel.loadCart()
        viewModel.loadFilters()
        (activity as AppCompatActivity).supportActionBar?.hide()
        // isFirstLoad lives on the graph-scoped view model, so the order form loading state is set
        // only once across fragment recreations within the graph.
        if (viewModel.isFirstLoad) {
            localOrderFormViewModel.setLoading(true)
            viewModel.isFirstLoad = false
        }
    }

    /**
     * Hides the action bar again once the view exists; onResume and setupActionBar hide it too.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.hide()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // binding is still set here and is cleared once the motion layout state is read. The
        // motion layout state is kept in savedState so a recreated view can restore it.
        val currentState = binding!!.motionLayout.currentState
        viewModel.savedState.set("current_state", currentState)
        binding = null
    }

    /**
     * The graph-scoped view model outlives this fragment, so uiState is reset to Initial and a new
     * instance does not start from a stale Loading or result state.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.uiState.update { DiscountUiState.Initial }
        binding = null
    }

    private fun setupActionBar() {
        (activity as AppCompatActivity).supportActionBar?.hide()
        // Recolours the status bar; onSelected later changes it to the primary colour.
        requireActivity().window.statusBarColor =
            ContextCompat.getColor(requireContext(), R.color.color_blue_my_discount)
    }

    /**
     * Full notifyDataSetChanged on each adapter, including the concat adapter, so every visible
     * item is rebound.
     */
    internal fun refreshAll() {
        viewModel.refreshHome()
        sectionsAdapter.notifyDataSetChanged()
        couponsAdapter.notifyDataSetChanged()
        concatAdapter.notifyDataSetChanged()
    }

    /**
     * Sets uiState to Loading and starts loadHome on the IO dispatcher in viewModelScope, which
     * survives the view. Next it installs the cache and fetches discounts. Offline, it reports
     * NoInternetError at once with no request. Missing tokens or session give ServerError(null,
     * null). Otherwise a cached call runs with the configured TTL. refreshHome runs at the end on
     * every path.
     */
    internal fun loadDiscounts() {
        // Used when a cached result comes back. If the view still exists it builds a snackbar on
        // the root, whose callback opens the network dialog only when enabled is true.
        val enableCached: (Boolean) -> Unit = { enabled ->
            binding?.let { b -> NewMyDiscountSnackbar(b.root) { if (enabled) showErrorNetWorkDialog() } }
        }
        val model = viewModel
        val ttlMinGetDiscount = model.configProvider.getConfig().ttlMinGetDiscount
        model.uiState.update { DiscountUiState.Loading }
        model.viewModelScope.launch(model.ioDispatcher) {
            model.loadHome()
        }
        val useCase = model.getDiscountsUseCase
        val onEnableCached = EnableCachedCallback(enableCached)
        val onSuccessGetDiscounts = DiscountsSuccessCallback(model)
        val onFailureGetDiscounts = DiscountsFailureCallback(model)
        val onSuccessCouponsWithoutSellers = CouponsWithoutSellersCallback(model)
        // The cache is installed on the repository on every call, before any branch runs.
        useCase.repository.setupCache(DiscountCache(useCase.context))
        if (!NetworkUtils.isConnected(useCase.context)) {
            onFailureGetDiscounts(listOf(NoInternetError))
        } else {
            val tokens = useCase.securityRepository.getAppTokens(useCase.context, 1)
            val session = useCase.securityRepository.getUserSession(useCase.context)
            if (tokens != null && session != null) {
                // The store's second value is cast to String and throws ClassCastException if it
                // holds another type.
                val storeId = useCase.storeProvider.getStore().second as String
                val channel = useCase.channelProvider.getChannel()
                // A fresh UUID per call, so every discount request carries its own request id in
                // the headers.
                val requestId = UUID.randomUUID().toString()
                val headers = DiscountHeaders(channel, storeId, requestId)
                val params = RequestParamsDiscount(
                    Environment.PROD, tokens.iaccessToken, tokens.accessToken, "exito", session.documentId
                )
                useCase.repository.getDiscountCached(
                    params, headers, ttlMinGetDiscount,
                    CachedDiscountsSuccessCallback(onSuccessGetDiscounts, useCase, onSuccessCouponsWithoutSellers, onEnableCached),
                    CachedDiscountsFailureCallback(onSuccessGetDiscounts, onFailureGetDiscounts)
                )
            } else {
                onFailureGetDiscounts(listOf(ServerError(null, null)))
            }
        }
        viewModel.refreshHome()
    }

    internal fun syncCart() {
        // Copies discounts into the cart view model only while its coupon list is empty, so
        // repeated syncs do not add them twice.
        if (cartViewModel.coupons.isEmpty()) {
            cartViewModel.addCouponsFromLists(viewModel.discounts)
        }
        sharedCartViewModel.refreshCart()
        // Reads the LiveData value as it stands right after refreshCart is called, falling back to
        // 0 when it holds null.
        val c = sharedCartViewModel.totalQuantityLiveData.value ?: 0
        viewModel.updateCartCount(c)
        viewModel.updateActivatedCount()
    }

    /**
     * After each call exactly one of sectionsAdapter and couponsAdapter is in concatAdapter,
     * chosen by shouldShowCategories. The contains checks keep an adapter from being added twice,
     * and a newly added one goes at the end of the concatenation.
     */
    internal fun updateAdapters() {
        if (viewModel.shouldShowCategories()) {
            val sections = viewModel.getHomeSections()
            sectionsAdapter.submit(sections)
            if (concatAdapter.adapters.contains(couponsAdapter)) {
                concatAdapter.removeAdapter(couponsAdapter)
            }
            if (!concatAdapter.adapters.contains(sectionsAdapter)) {
                concatAdapter.addAdapter(sectionsAdapter)
            }
        } else {
            val coupons = viewModel.getFilteredCoupons()
            couponsAdapter.submit(coupons)
            if (concatAdapter.adapters.contains(sectionsAdapter)) {
                concatAdapter.removeAdapter(sectionsAdapter)
            }
            if (!concatAdapter.adapters.contains(couponsAdapter)) {
                concatAdapter.addAdapter(couponsAdapter)
            }
        }
    }

    internal fun showErrorNetWorkDialog() {
        // While the loading layout is visible, the dialog appears only on the first failure, and
        // every call schedules loadDiscounts again after 5000 ms. Example: two failed loads while
        // loading is shown give one dialog and two retries. Otherwise the dialog appears on every
        // call with no retry.
        if (binding!!.loadingLayout.visibility == View.VISIBLE) {
            if (!errorDialogShown) {
                NavigationHelper.createDialog(requireContext()) { }.show()
                errorDialogShown = true
            }
            // The view's lifecycleScope is cancelled when the view is destroyed, which also drops
            // a pending retry.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(5000L)
                loadDiscounts()
            }
        } else {
            NavigationHelper.createDialog(requireContext()) { }.show()
        }
    }

    internal fun showSnackbar(message: String) {
        // Converts 32 dp to pixels with 160 dpi as the baseline. At densityDpi 480 this gives 480
        // / 160 * 32 = 96 px of top inset.
        val topInsetPx = (requireContext().resources.displayMetrics.densityDpi / 160f * 32).toInt()
        NavigationHelper.showTopSnackbar(requireActivity().window.decorView, message, topInsetPx)
    }

    internal fun showSnackbarWithContext(message: String) {
        NavigationHelper.showSnackbarWithContext(binding!!.root, requireContext(), message)
    }

    /**
     * Builds the department list once from the discounts, then applies parameterization, sorts,
     * keeps only visible entries and ensures one is selected. The displayed list and
     * viewModel.departments hold the same department objects, so changing selected on one shows in
     * both.
     */
    internal fun setupCategories() {
        categoriesData.let { data ->
            if (viewModel.departments.isEmpty()) {
                // Example: deptos of "A", "B", "A" give departments A and B. Hot Sale is inserted
                // at index 0 when any discount is killer-eligible, and Tus marcas at index 1 when
                // any is eligible for it.
                val deptos = viewModel.discounts.map { it.depto }.distinct()

                val isHotSaleNeeded = viewModel.discounts.any {
                    viewModel.isKillerEligible(it)
                }

                val isTusMarcasEligible = viewModel.discounts.any {
                    viewModel.isTusMarcasEligible(it)
                }

                viewModel.departments.addAll(deptos.map {
                    DiscountDepartment(id = it, departmentId = it, visible = true)
                })

                if (isHotSaleNeeded) {
                    viewModel.departments.add(
                        0,
                        DiscountDepartment(
                            id = "Hot Sale",
                            departmentId = "Hot Sale",
                            departmentOrder = 0L,
                            visible = true,
                            nameSwitchCategories = true,
                        )
                    )
                }

                if (isTusMarcasEligible) {
                    viewModel.departments.add(
                        1,
                        DiscountDepartment(
                            selected = false,
                            id = "Tus marcas",
                            departmentId = "Tus marcas",
                            departmentOrder = 1L,
                            visible = true,
                            nameSwitchCategories = false,
                        )
                    )
                }
            }

            val omittedDepartments = listOf("Tuya", "Viajes", "Tus marcas", "Hot Sale", "Segmento")

            // Only when parameterization exists. A department whose id matches an entry, ignoring
            // case, takes that entry's visibility, logo, position and name. Otherwise it is hidden
            // if its id is in the omitted list and gets its order from getDepartmentOrder. Without
            // parameterization, visibility and order stay as they were.
            viewModel.parameterization.value?.let {
                viewModel.departments.forEach { department ->
                    val existingDepartment =
                        viewModel.parameterization.value?.departments?.firstOrNull {
                            it.id.equals(department.departmentId, ignoreCase = true)
                        }
                    existingDepartment?.let {
                        department.visible = it.visible
                        department.departmentImage = it.logoURL
                        department.departmentOrder = it.position
                        department.showCategories = it.showCategories
                        department.departmentName = it.name ?: department.departmentId
                    } ?: run {
                        department.visible = !omittedDepartments.contains(department.departmentId)
                        department.departmentName = department.departmentId
                        department.departmentImage = ""
                        department.departmentOrder = viewModel.getDepartmentOrder(department)?.toLong()
                        department.showCategories = false
                    }
                }
            }

            // Both filters compare ids ignoring case. Omitted ids are stored first, sorted by
            // getDepartmentOrder (sortedBy puts null keys first), then the rest by departmentOrder
            // with null last.
            val omittedList = viewModel.departments.filter { department ->
                omittedDepartments.any { it.lowercase() == department.departmentId?.lowercase() }
            }
            val remainingList = viewModel.departments.filterNot { department ->
                omittedDepartments.any { it.lowercase() == department.departmentId?.lowercase() }
            }

            val sortedOmitted = omittedList.sortedBy { viewModel.getDepartmentOrder(it) }
            val sortedRemaining = remainingList.sortedBy {
                it.departmentOrder ?: Long.MAX_VALUE
            }

            var sortedDepartments = (sortedOmitted + sortedRemaining).toMutableList()

            viewModel.departments = ArrayList(sortedDepartments)

            // The displayed list is sorted again by departmentOrder alone, so the omitted-first
            // order applies only to viewModel.departments. Example: orders 3, null, 1 become 1, 3,
            // null before hidden entries are dropped.
            sortedDepartments = (if (sortedDepartments.any { it.departmentOrder == null }) {
                viewModel.departments.sortedWith(compareBy(nullsLast()) { it.departmentOrder })
            } else {
                viewModel.departments.sortedBy { it.departmentOrder }
            }).filter { it.visible }.toMutableList()

            val anyActiveDepartment = sortedDepartments.any { department -> department.selected }
            val anyVisibleDepartment = sortedDepartments.any { department -> department.visible }

            // When nothing visible is selected, the first selected department in the full list (a
            // hidden one) is cleared. Then the first visible entry is selected, both by id match
            // in the full list and directly in the displayed list.
            if ((!anyActiveDepartment && sortedDepartments.isNotEmpty()) || (anyActiveDepartment && !anyVisibleDepartment)) {
                val id = sortedDepartments.first().departmentId.toString()
                viewModel.departments.find { department -> department.selected }?.selected = false
                if (viewModel.departments.none { department -> department.selected }) {
                    viewModel.departments.find { department -> department.departmentId?.trim()?.lowercase() == id.trim().lowercase() }?.selected =
                        true
                }
                sortedDepartments.first().selected = true
            }

            data.categoriesList = sortedDepartments
            categoriesData.discountParameterization = viewModel.parameterization.value
            // The categories row goes to its adapter as a single-item list holding a shallow copy.
            categoriesAdapter.submit(listOf(categoriesData.copy()))
        }
    }

    internal fun setupHomeData() {
        homeData.let { data ->
            val omittedDepartments = listOf("Segmento")
            // Takes the first 5 discounts that are not couponType 3 and not in "Segmento"
            // (ignoring case), then adds a see-more cell unless parameterization marks it
            // invisible. With 7 eligible discounts this gives 6 items. With no parameterization
            // the cell is still added, and with no discounts the list is empty.
            data.discountList = if (viewModel.discounts.isNotEmpty()) {
                val isSeeMoreCellHidden = viewModel.parameterization.value?.seeMoreCell?.visible == false
                (viewModel.discounts.filter {
                    (it.couponType != 3) && (!omittedDepartments.any { department ->
                        department.lowercase() == it.depto.lowercase()
                    })
                }.take(5) + if (isSeeMoreCellHidden) listOf() else listOf(
                    DiscountModel(typeView = 8, seeMoreStyle = viewModel.parameterization.value?.seeMoreCell)
                )).map { it.copy() }
            } else emptyList()
            homeData.currentAddress = viewModel.deliveryAddress.value
            homeData.keyword = viewModel.searchTextValue.value ?: ""
            homeData.isAlternativeHeader = false
            homeData.showTooltip = viewModel.showTooltip.value ?: false
            homeData.counterCart = sharedCartViewModel.totalQuantityLiveData.value ?: 0
            homeData.counterActivatedCupons = viewModel.countActiveCoupons()
            homeData.discountParameterization = viewModel.parameterization.value
            // Everything else in the header comes from current LiveData values, so calling this
            // again after any of them changes refreshes the header.
            headerAdapter.submit(listOf(homeData.copy()))
        }
    }

    /**
     * Resubmits content to whichever adapter matches shouldShowCategories without changing
     * concatAdapter membership. If that adapter is not attached, nothing on screen changes.
     */
    internal fun updateDeliveryAdapters() {
        if (viewModel.shouldShowCategories()) {
            sectionsAdapter.submit(viewModel.getHomeSections())
        } else {
            couponsAdapter.submit(viewModel.getFilteredCoupons())
        }
    }

    /**
     * Pushes header data into fixed views outside the list, overwriting the search text with the
     * keyword each time. Throws if the view has been destroyed.
     */
    override fun onDataChanged(data: DiscountHomeData) {
        binding!!.let {
            if (data.showTooltip) {
                it.appCompatTextViewActivatedCuponsTooltip.visibility = View.VISIBLE
            } else {
                it.appCompatTextViewActivatedCuponsTooltip.visibility = View.GONE
            }
            it.setParameterization(ValueHolder(data.discountParameterization))
            it.counterCart.text = "${data.counterCart}"
            it.addressName.text = data.currentAddress?.addressName
            it.searchField.text = Editable.Factory.getInstance().newEditable(data.keyword)
        }
    }

    /**
     * Called by the host when this screen is selected; sets the primary status bar colour and
     * hides the host's bottom navigation.
     */
    override fun onSelected() {
        requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_primary)
        newMyDiscountHostFragment.hideBottomNavigation()
    }

    /**
     * Fired on the first-time onboarding path in onCreateView, which sets loading to true and
     * hides the bottom navigation.
     */
    override fun onFinish() {
        viewModel.setLoading(true)
        newMyDiscountHostFragment.hideBottomNavigation()
    }

    /**
     * Fired when onboarding was already shown; loading is set to null, not false.
     */
    override fun onNext() {
        viewModel.setLoading(null)
    }

    override fun onCloseOnBoarding() {
        // Because onboardingPending is cleared first, the check depends only on the tooltip being
        // null. The tooltip shows for 5000 ms and the header is rebuilt both times. The delay runs
        // in the fragment's scope, not the view's, and loading is set to false at once.
        onboardingPending = false
        if (viewModel.showTooltip.value == null && !onboardingPending) {
            viewModel.showTooltip.value = true
            setupHomeData()
            lifecycleScope.launch {
                delay(5000L)
                viewModel.showTooltip.value = null
                setupHomeData()
            }
        }
        viewModel.setLoading(false)
    }

    /**
     * Every section adapter and the coupons adapter route their item actions here, unchanged, to
     * the view model.
     */
    private fun handleAction(action: DiscountAdpaterAction) {
        viewModel.onAction(action)
    }
}
