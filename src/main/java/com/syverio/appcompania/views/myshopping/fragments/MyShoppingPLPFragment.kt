/*
 * Drives a two-column product listing screen. From its arguments it decides whether products come
 * from a search keyword, a carousel link, frequent products, a collection, a brand, a category or
 * a stored smart list, asks MyShoppingPLPViewModel to load them, and pages further results from
 * scroll listeners. Selected filters and sort order live in shared preferences, and applyFilters
 * turns them into link and map strings before reloading. onCreateView binds the layout,
 * onViewCreated registers observers and runs initData on a first load, onPause drops the scroll
 * listeners and onResume adds them again. The private classes at the end are small callable
 * objects for cart actions and view-model lookup.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.landing.models.CMSRedirect
import com.syverio.appcompania.models.fashion.FilterPlp
import com.syverio.appcompania.models.myshopping.MyShoppingPlpRedirect
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.plp.PlpHeaderItem
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionHomeFragmentViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAddressViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingContingencyMessagesViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.material.snackbar.BaseTransientBottomBar
import kotlin.jvm.internal.Ref
import unnamed.AppsFlyerTracker
import unnamed.LambdaBase
import unnamed.OrderItem
import unnamed.BaseFragment
import unnamed.CartOrderItem
import unnamed.CategoryFilterListTypeToken
import unnamed.CategoryUtils
import unnamed.CmsEnvironment
import unnamed.CmsErrorCallback
import unnamed.CmsSuccessCallback
import unnamed.CompositeSubscriptions
import unnamed.ConnectionObserver
import unnamed.CustomSnackbar
import unnamed.DebouncedClickListener
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DeliveryMenuFragment
import unnamed.DeliveryMethodCheck
import unnamed.DepartmentRedirect
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.MyShoppingMyListsBottomMenu
import unnamed.MyShoppingPLPOrderByBottomMenu
import unnamed.RibbonContent
import unnamed.showItemInfoDialog
import unnamed.EcommerceEventHelper
import unnamed.FilterAdapter
import unnamed.FirebaseAnalyticsHelper
import unnamed.FlagObserver
import unnamed.FragmentClickListener
import unnamed.FragmentMyShoppingPlpBinding
import unnamed.MyShoppingPLPFragmentArgs
import unnamed.MyShoppingPLPFragmentDirections
import unnamed.NetworkChecker
import unnamed.PlpClickListener
import unnamed.PlpConnectionCallback
import unnamed.PlpDataObserver
import unnamed.PlpEventObserver
import unnamed.PlpHeaderClickListener
import unnamed.PlpObserver
import unnamed.PlpResultObserver
import unnamed.PlpSearchClickListener
import unnamed.PlpStateObserver
import unnamed.ProductViewHolder
import unnamed.RibbonContent
import unnamed.showItemInfoDialog
import unnamed.SearchResultsRefresh
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper
import unnamed.TraceHelper
import unnamed.ViewClickListener

/**
 * Receives product-cell callbacks through ProductViewHolder.Listener and filter-chip callbacks
 * through FilterAdapter.Listener. Most screen state sits in the fragment-scoped view models below
 * rather than in fields, so a recreated view reuses the loaded list, and the isFirstLoad flag
 * decides whether to fetch again.
 */
class MyShoppingPLPFragment : BaseFragment(), ProductViewHolder.Listener, FilterAdapter.Listener {
    /**
     * Set in onCreateView. Every method that touches views assumes it is already assigned;
     * otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentMyShoppingPlpBinding
    /**
     * Null until setupFilterList runs. The ?. calls in refreshFilters and applyFilters are skipped
     * while it is null.
     */
    private var filterAdapter: FilterAdapter? = null
    /**
     * Replaced by setupRecyclerLayout in initData and on every onResume. Both scroll listeners and
     * applyFilters read whichever instance is current, so it must be set before any scroll or
     * filter reload.
     */
    lateinit var staggeredGridLayoutManager: StaggeredGridLayoutManager
    /**
     * This helper and the two below are created in onViewCreated, before initData or any click
     * handler can use them.
     */
    lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    lateinit var ecommerceAnalyticsEvent: EcommerceEventHelper
    lateinit var storageDataHelper: StorageDataHelper
    /**
     * Built eagerly with a callback that routes the sheet's result string to onLoginStatusChanged,
     * which then dismisses this same sheet.
     */
    var bottomMenuFragment: DialogFragmentWrapper = DialogFragmentWrapper(1) { onLoginStatusChanged(it) }
    private var deliveryMenu: DeliveryMenuFragment? = null
    private var myListsMenu: DialogFragmentWrapper? = null
    /**
     * Holds the product a guest tried to add to a list. addToList sets it when no token is stored
     * and clears it once a token exists, and onLoginStatusChanged republishes it after the login
     * sheet closes.
     */
    private var pendingOrderItems: OrderItems? = null
    /**
     * Guards attachPrefetchListener, the search-results scroll listener, against adding a second
     * copy; onPause resets it.
     */
    private var isPaginationAttached = false
    /**
     * Guards attachPaginationListener, the browse scroll listener. onPause and updateAddressUi
     * reset it so the listener can be added again.
     */
    private var isScrollListenerAttached = false
    private var hasPendingRefresh = false
    private val subscriptions = CompositeSubscriptions()
    /**
     * Each of these view models is scoped to this fragment by viewModels(). They outlive the view
     * across onDestroyView and configuration changes, but not the fragment itself.
     */
    val viewModel: MyShoppingPLPViewModel by viewModels()
    val cartViewModel: CartViewModel by viewModels()
    val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    val addressViewModel: MyShoppingAddressViewModel by viewModels()
    val highDemandViewModel: MyShoppingHighDemandViewModel by viewModels()
    val contingencyMessagesViewModel: MyShoppingContingencyMessagesViewModel by viewModels()
    private val fashionHomeViewModel: FashionHomeFragmentViewModel by viewModels()
    /**
     * Reused output buffer for findFirstVisibleItemPositions. The grid has two spans, so only the
     * first two slots are written, and positions[0] is the top visible index of the first column.
     */
    private val firstVisiblePositions = IntArray(20)
    /**
     * Makes onViewCreated register the change-address observer at most once per fragment instance.
     */
    private var isAddressInitialized = true
    /**
     * Allows at most one contingency-message load until handleCmsRedirect sets it true again. Both
     * setTokens and maybeSetContingencyMessage clear it when they act.
     */
    private var isContingencyPending = true
    private var isChangeAddressPending = true

    /**
     * Invoked by bottomMenuFragment. Origin "MyShopping" closes only the sheet's dialog; any other
     * origin removes the sheet fragment, allowing state loss so this also works after
     * onSaveInstanceState. Afterwards the current filters are reapplied through
     * updateAddressUi(false).
     */
    fun onLoginStatusChanged(origin: String) {
        if (origin == "MyShopping") {
            val dialog = bottomMenuFragment.dialog
            dialog?.dismiss()
        } else {
            bottomMenuFragment.dismissAllowingStateLoss()
        }
        updateAddressUi(false)
        // Without a stored token the user is sent to delivery methods. With one, pendingOrderItems
        // is published to the pendingListItems observer; it is null if nothing was deferred.
        if (SharedPreferenceUtils.getToken(requireContext()) == null) {
            navigateToDeliveryMethods()
        } else {
            viewModel.pendingListItems.setValue(pendingOrderItems)
        }
    }

    /**
     * Called by both scroll listeners on every scroll event. With shouldRefresh true it rebuilds
     * the selected-filter chips from preferences and shows the category-filter indicator when a
     * stored category filter list exists. Whether or not it refreshed, it then re-shows the empty
     * state while the view model's flag says so.
     */
    fun refreshFilters(shouldRefresh: Boolean) {
        if (shouldRefresh) {
            val selectedFilterList = SharedPreferenceUtils.getSelectedFilterList(requireContext())
            val context = requireContext()
            val gson = Gson()
            // A missing value and an empty value both yield an empty list, so the indicator stays
            // invisible. Otherwise Gson parses the stored array with the type from
            // CategoryFilterListTypeToken.
            val json = SharedPreferenceUtils.getPreferences(context).getString("DataCategoryFilterList", "")
            val categoryFilterList: Collection<*> = if (json.isNullOrEmpty()) {
                ArrayList<Any>()
            } else {
                gson.fromJson<ArrayList<*>>(json, CategoryFilterListTypeToken().type)
            }
            // setupFilterList creates a new FilterAdapter from this list, so the updateList that
            // follows hands it the list it already holds.
            setupFilterList(selectedFilterList)
            filterAdapter?.updateList(selectedFilterList)
            setFilterViewVisible(selectedFilterList.isNotEmpty())
            if (categoryFilterList.isNotEmpty()) {
                setCategoryFilterIndicatorVisible(true)
            } else {
                setCategoryFilterIndicatorVisible(false)
            }
            // Rebinds every product cell; with itemAnimator null this happens without change
            // animations.
            viewModel.productsAdapter.value?.notifyDataSetChanged()
        }
        // This check runs even when shouldRefresh is false. While filterEmptyStateVisible is true,
        // each scroll event therefore calls showEmptyState again.
        if (viewModel.filterEmptyStateVisible.value == true) {
            showEmptyState()
        }
    }

    /**
     * INVISIBLE keeps the indicator's space in the header, unlike the GONE used by the other
     * toggles. If the header row has not been bound yet, its binding is null and nothing changes.
     */
    fun setCategoryFilterIndicatorVisible(visible: Boolean) {
        if (visible) {
            viewModel.headerAdapter.binding?.categoryFilterIndicator?.visibility = View.VISIBLE
        } else {
            viewModel.headerAdapter.binding?.categoryFilterIndicator?.visibility = View.INVISIBLE
        }
    }

    /**
     * Persists the chosen filters as Gson JSON under the same "data" preferences key that
     * onViewCreated resets on a first load, and shows the chip row when the list is non-empty.
     * updateAddressUi(false) then ends in applyFilters, which reloads page one.
     */
    override fun onFilterApplied(selectedFilterList: List<FilterPlp>) {
        val sharedPreferences = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        val filterJson = Gson().toJson(selectedFilterList)
        sharedPreferences.edit().putString("DataSelectedFilterList", filterJson).apply()
        setFilterViewVisible(selectedFilterList.isNotEmpty())
        updateAddressUi(false)
    }

    /**
     * GONE removes the sort and filter controls from the header layout. showEmptyState hides them
     * for the banner empty page, and updateAddressUi shows them again on every reload.
     */
    fun setFilterOptionsVisible(visible: Boolean) {
        if (visible) {
            viewModel.headerAdapter.binding?.filterOptions?.visibility = View.VISIBLE
        } else {
            viewModel.headerAdapter.binding?.filterOptions?.visibility = View.GONE
        }
    }

    /**
     * postValue hands the flag to observers later on the main thread, while the visibility change
     * below happens at once. refreshFilters reads this flag to restore the filter empty state on
     * scroll.
     */
    fun setFilterEmptyStateVisible(visible: Boolean) {
        viewModel.filterEmptyStateVisible.postValue(visible)
        if (visible) {
            viewModel.headerAdapter.binding?.emptyFilterState?.container?.visibility = View.VISIBLE
        } else {
            viewModel.headerAdapter.binding?.emptyFilterState?.container?.visibility = View.GONE
        }
    }

    /**
     * Offline, the redirect is ignored. Otherwise it marks the address check as pending and stores
     * the redirect for handleCmsRedirect. A null deliveryMethod starts DeliveryMethodCheck on the
     * view model's scope and IO dispatcher; any non-null value, true or false, goes straight to
     * handleCmsRedirect.
     */
    fun onRedirectSelected(redirect: CMSRedirect?, deliveryMethod: Boolean?) {
        if (NetworkChecker.checkConnection(requireContext())) {
            val model = viewModel
            model.preferences.putBoolean("checkAddress", true, model.context)
            viewModel.cmsRedirect = redirect
            if (deliveryMethod == null) {
                val model1 = viewModel
                model1.viewModelScope.launch(model1.ioDispatcher, block = DeliveryMethodCheck(model1))
            } else {
                handleCmsRedirect()
            }
        }
    }

    fun setCategoriesVisible(visible: Boolean) {
        if (visible) {
            binding.categoriesRecycler.visibility = View.VISIBLE
        } else {
            binding.categoriesRecycler.visibility = View.GONE
        }
    }

    /**
     * Toggles visibility only. showLoading and the callers that hide the shimmer start and stop
     * its animation separately.
     */
    fun setShimmerVisible(visible: Boolean) {
        if (visible) {
            binding.shimmerLayout.visibility = View.VISIBLE
        } else {
            binding.shimmerLayout.visibility = View.GONE
        }
    }

    /**
     * Requires a MainActivity host and a pumCombos value that is an ArrayList; a null value or
     * another list type makes the cast throw. A null title is passed on as an empty string.
     */
    override fun onProductNameClicked(item: PlpItem) {
        val activity = activity as MainActivity
        val productTitle = item.productTitle ?: ""
        val pumCombos = item.pumCombos as ArrayList<String>
        activity.setTitleAndCombos(productTitle, pumCombos)
    }

    /**
     * Acts only when the item's quantity is null or at most 0, which is the first unit. Example: a
     * null quantity counts as 0, so validateAddToCart receives 1 with an AddToCartCallback for
     * this cell. Items whose allowAddCart is not true open product detail instead of being added.
     */
    override fun onItemQuantityIncrement(
        item: PlpItem,
        position: Int,
        viewHolder: ProductViewHolder,
        isCustomQuantity: Boolean
    ) {
        // Stored before any branch, because navigateToProductDetail and the analytics helpers
        // index plpItemsList with this position.
        viewModel.itemActualPositionSelected = position
        if ((item.quantity ?: 0) <= 0) {
            // Saved on the view model before validation; a null category list is stored as an
            // empty list.
            viewModel.selectedCategories = item.categories ?: emptyList()
            if (item.allowAddCart == true) {
                ecommerceAnalyticsEvent.logAddToCart(item, position)
                val quantity = (item.quantity ?: 0) + 1
                viewModel.validateAddToCart(quantity, item.categories, AddToCartCallback(viewHolder, this, item, position))
            } else {
                onItemPressed(item, false, false, false)
            }
        }
    }

    /**
     * Acts only when the stored redirect's value equals the fashion functionality string resource
     * and the device is online. Without a delivery method, the navigation waits for the order-by
     * sheet's callback in runWithAddressCheck.
     */
    fun navigateToFashionHome() {
        val redirect = viewModel.cmsRedirect
        if (redirect?.getValue() == resources.getString(R.string.functionality_modaexito)) {
            if (NetworkChecker.checkConnection(requireContext())) {
                if (viewModel.hasDeliveryMethod()) {
                    findNavController().navigate(
                        MyShoppingPLPFragmentDirections.actionMyShoppingPLPFragment2ToFashionHomeFragment()
                    )
                } else {
                    runWithAddressCheck {
                        findNavController().navigate(
                            MyShoppingPLPFragmentDirections.actionMyShoppingPLPFragment2ToFashionHomeFragment()
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the adapter stack once; while concatAdapter holds a value this does nothing, and
     * updateAddressUi(true) posts null to force a rebuild. The header holds one PlpHeaderItem with
     * the list name, the current sort (empty if unset) and the search flag. initProductsAdapter
     * must run before productsAdapter is read into the ConcatAdapter.
     */
    fun setupHeaderItems() {
        if (viewModel.concatAdapter.value == null) {
            // The list is cleared before the products adapter is created, so a rebuilt stack
            // starts empty and the following load fills it again.
            viewModel.plpItemsList.clear()
            val headerAdapter = viewModel.headerAdapter
            val headerItem = PlpHeaderItem(
                "Mensaje",
                viewModel.getListName(),
                543,
                false,
                viewModel.orderBy.value ?: "",
                viewModel.isSearchResult
            )
            headerAdapter.items = listOf(headerItem)
            viewModel.initProductsAdapter(this)
            // Isolated view types keep each child adapter's view-type ids separate, so header,
            // product and loading rows may reuse the same numbers without clashing.
            val config = ConcatAdapter.Config.Builder()
                .setIsolateViewTypes(true)
                .build()
            viewModel.concatAdapter.setValue(
                ConcatAdapter(config, viewModel.headerAdapter, viewModel.productsAdapter.value, viewModel.loadingAdapter)
            )
        }
    }

    /**
     * Sets the beverage flag to true when the lowercased department name or lowercased department
     * category contains the licores string resource, or when isLicor is true. In every other case,
     * including a null isLicor, the flag becomes false.
     */
    fun updateLicorFlag() {
        val department = viewModel.getDepartmentName().lowercase()
        if (!department.contains(getString(R.string.licores))) {
            val departmentCategory = viewModel.departmentCategory.lowercase()
            if (!departmentCategory.contains(getString(R.string.licores)) && viewModel.isLicor != true) {
                viewModel.setToxicBeverageFlag(false)
                return
            }
        }
        viewModel.setToxicBeverageFlag(true)
    }

    /**
     * Starts a home load on the fashion view model and reacts to its result through FlagObserver,
     * which receives isPdp as given.
     */
    fun observeFashionHome(isPdp: Boolean) {
        fashionHomeViewModel.loadHome()
        fashionHomeViewModel.homeResult.observe(viewLifecycleOwner, FlagObserver(this, isPdp, 1))
    }

    /**
     * Search pages arrive through searchResults; initData and onResume call this on the search
     * path.
     */
    fun observeSearchResults() {
        viewModel.searchResults.observe(viewLifecycleOwner, PlpResultObserver(this, 0))
    }

    /**
     * Both branches send the item's current quantity to updateItemQuantity and store the matching
     * order form. Above 1 unit, the remove_from_cart analytics event is logged with an item
     * bundle. At 1 or fewer, the view model's tracker records the removal for the session's order
     * form, and the cell's quantity view is reset before the item is rebound.
     */
    override fun onAddToCart(item: PlpItem, position: Int, viewHolder: ProductViewHolder) {
        val orderItem = CartOrderItem(item.itemId ?: "", item.quantity ?: 0, item.sellerId ?: "")
        viewModel.selectedOrderItem = orderItem
        if ((item.quantity ?: 0) > 1) {
            viewHolder.bindAddToCart(item, position, "af_add_to_cart")
            viewModel.orderForm = viewModel.getOrderItem(orderItem)
            cartViewModel.updateItemQuantity(orderItem, false)
            val analyticsEvent = ecommerceAnalyticsEvent
            val bundle = Bundle()
            bundle.putString("currency", "COP")
            bundle.putLong("index", position.toLong())
            // Category levels come from the first entry of categories. A null list passes null to
            // getCategoryLevel, but an empty list throws IndexOutOfBoundsException.
            bundle.putString("item_category", CategoryUtils.getCategoryLevel(item.categories?.get(0), 1))
            bundle.putString("item_category2", CategoryUtils.getCategoryLevel(item.categories?.get(0), 2))
            // Optional fields are written only when present, so the bundle omits them rather than
            // holding nulls; the rating is sent under item_category3.
            if (item.itemId != null) {
                bundle.putString("item_id", item.itemId)
            }
            if (item.productTitle != null) {
                bundle.putString("item_name", item.productTitle)
            }
            if (item.discountPercent != null) {
                bundle.putString("discount", item.discountPercent.toString())
            }
            if (item.brand != null) {
                bundle.putString("item_brand", item.brand)
            }
            if (item.averageRating != null) {
                bundle.putString("item_category3", item.averageRating.toString())
            }
            if (item.price != null) {
                bundle.putString("price", item.price)
            }
            val eventBundle = Bundle()
            eventBundle.putString("event_name", "remove_from_cart")
            eventBundle.putString("element", "eliminar")
            eventBundle.putString("section", "plp")
            eventBundle.putString("origin", "app")
            // Items go as an array holding one bundle; the event name is repeated inside the
            // bundle as event_name.
            eventBundle.putParcelableArray("items", arrayOf(bundle))
            analyticsEvent.firebaseAnalytics.logEvent("remove_from_cart", eventBundle)
        } else {
            val removedItem = CartOrderItem(item.itemId ?: "", item.quantity ?: 0, item.sellerId ?: "")
            viewHolder.bindAddToCart(item, position, "af_add_to_cart")
            viewModel.orderForm = viewModel.getOrderItem(removedItem)
            cartViewModel.updateItemQuantity(removedItem, false)
            val model = viewModel
            model.cartEventTracker.trackRemoveFromCart(model.getSessionInfo().orderFormId, "")
            viewHolder.resetQuantityView()
            viewHolder.bindItem(item)
        }
    }

    /**
     * Chooses and starts the product load. A search keyword in the navigation arguments takes
     * priority. Otherwise, on a first load only, the arguments bundle (possibly replaced by
     * setPlpArguments) decides between carousel, frequent products, collection, brand, category,
     * smart list and subcategory sources. A later call with isFirstLoad false only re-attaches
     * browse pagination.
     */
    fun initData() {
        // Stored listing data is cleared before the arguments are read; search data is cleared at
        // the end of the search branch instead.
        SharedPreferenceUtils.clearPlpData(requireContext())
        viewModel.clearSearch()
        setupRecyclerLayout()
        viewModel.setLoading(false)
        // Consumes a pending cart-refresh flag. postValue clears it asynchronously, while
        // refreshCart runs immediately.
        if (viewModel.shouldRefreshCart.value == true) {
            viewModel.shouldRefreshCart.postValue(false)
            cartViewModel.refreshCart()
        }
        // Defaults the sort to "Relevancia" only when none is stored; onViewCreated already forces
        // this value on a first load.
        if (storageDataHelper.getString("orderBy").isEmpty()) {
            storageDataHelper.putString("orderBy", "Relevancia")
        }
        // navArgs reads the fragment's current arguments when first accessed. A bundle installed
        // by setPlpArguments, whose searchKeyword is null, therefore leads to the browse branch.
        val args: MyShoppingPLPFragmentArgs by navArgs()
        val keyword = args.searchKeyword
        if (!keyword.isNullOrEmpty()) {
            viewModel.searchKeyword = args.searchKeyword
            binding.searchHeader.setSearchKeyword(viewModel.searchKeyword ?: "")
            // A search hides category chips, shimmer and the filter container, and wipes
            // department and category fields left from a previous listing.
            binding.categoriesRecycler.adapter = null
            setCategoriesVisible(false)
            binding.shimmerLayout.stopShimmer()
            setShimmerVisible(false)
            binding.filtersContainer.visibility = View.GONE
            viewModel.isCategoryListVisible.postValue(false)
            viewModel.department = ""
            viewModel.departmentCategory = ""
            viewModel.categoryNameToShow = ""
            viewModel.fromFood = arguments?.getBoolean("fromFood") ?: false
            updateSearchFlag(args)
            setupHeaderItems()
            // Only the first load resets the paginator and fetches page one with filters. A return
            // to the fragment reuses the products already held by the view model.
            if (viewModel.isFirstLoad) {
                lifecycleScope.launch(block = SearchResultsRefresh(this))
                showLoading()
                // isLoadingPage is set before the request so the prefetch listener attached below
                // does not ask for the same page.
                viewModel.getPaginator().reset()
                viewModel.getPaginator()
                viewModel.isLoadingPage = true
                viewModel.getSearchProducts(cartViewModel, loadFilters = true)
                viewModel.isFirstLoad = false
            } else {
                viewModel.setLoading(false)
                setShimmerVisible(false)
            }
            observeSearchResults()
            attachPrefetchListener()
            viewModel.setToxicBeverageFlag(false)
            SharedPreferenceUtils.clearSearchData(requireContext())
        } else {
            // The browse setup runs only on a first load. The carousel branch below does not clear
            // isFirstLoad; every other branch does at the end.
            if (viewModel.isFirstLoad) {
                val arguments = arguments
                if (arguments != null) {
                    viewModel.showFrequentProducts.postValue(arguments.getBoolean("showFrequentProducts"))
                    if (viewModel.showFrequentProducts.value == true) {
                        viewModel.headerAdapter.isFilterEnabled = false
                    }
                    // Missing department and category keys become empty strings, which the source
                    // selection below treats as not set.
                    viewModel.department = arguments.getString("department") ?: ""
                    viewModel.departmentCategory = arguments.getString("departmentCategory") ?: ""
                    if (viewModel.departmentCategory.isBlank()) {
                        viewModel.isCategoryListVisible.postValue(false)
                    }
                    viewModel.categoryNameToShow = arguments.getString("categoryNameToShow").toString()
                    viewModel.subCategory.postValue(arguments.getString("subCategory"))
                    if (viewModel.subCategory.value.isNullOrBlank()) {
                        viewModel.subCategory.postValue("Todas")
                    }
                    // getBoolean returns false for absent keys, so a bundle without these flags
                    // loads as a plain category or brand listing.
                    viewModel.isLicor = arguments.getBoolean("isLicor")
                    viewModel.brand = arguments.getString("brand") ?: ""
                    viewModel.idCollection = arguments.getString("idCollection")
                    viewModel.mapCollection = arguments.getString("mapCollection")
                    viewModel.linkCollection = arguments.getString("linkCollection")
                    arguments.getBoolean("fromBanner")
                    viewModel.smartList = arguments.getBoolean("smartList")
                    viewModel.fromCarousel = arguments.getBoolean("fromCarousel")
                    // Carousel listings reuse the link and map saved in preferences; missing
                    // values become empty strings.
                    if (viewModel.fromCarousel) {
                        viewModel.linkSearchProduct = SharedPreferenceUtils.getPreferences(requireContext())
                            .getString("linkSearchProduct", "").toString()
                        viewModel.mapSearchProduct = SharedPreferenceUtils.getPreferences(requireContext())
                            .getString("mapSearchProduct", "").toString()
                    }
                    viewModel.fromFood = arguments.getBoolean("fromFood")
                    updateSearchFlag(args)
                }
                // Collection wins when idCollection is non-empty or when mapCollection and
                // linkCollection are both present. Otherwise a non-empty departmentCategory makes
                // this a category listing, and failing that a non-empty brand makes it a brand
                // listing. Example: setPlpArguments for a brand redirect stores a null
                // idCollection, no map or link, an empty departmentCategory and a brand, so
                // isBrand becomes true.
                val idCollection = viewModel.idCollection
                if (idCollection.isNullOrEmpty() && (viewModel.mapCollection == null || viewModel.linkCollection == null)) {
                    if (viewModel.departmentCategory.isNotEmpty()) {
                        viewModel.isCategory = true
                    } else if (viewModel.brand.isNotEmpty()) {
                        viewModel.isBrand = true
                    }
                } else {
                    viewModel.isCollection = true
                }
                setupHeaderItems()
                if (viewModel.fromCarousel) {
                    observeSearchResults()
                    viewModel.getSearchProducts(cartViewModel, loadFilters = true)
                    viewModel.isCategoryListVisible.postValue(false)
                } else {
                    // Frequent products are copied from the view model into plpItemsList without a
                    // request. Each position is the item's first index, so items A, B, C give 0,
                    // 1, 2. The order form is read before the copy and synced after it, and
                    // itemsLoaded tells its observer that the list is ready.
                    if (viewModel.showFrequentProducts.value == true) {
                        viewModel.setLoading(true)
                        viewModel.resetProducts()
                        viewModel.isLoadingPage = true
                        val model = viewModel
                        val cart = cartViewModel
                        model.plpItemsList.clear()
                        model.itemPositions.clear()
                        val form = cart.currentOrderForm()
                        for (item in model.frequentProducts.items) {
                            model.plpItemsList.add(item)
                            model.itemPositions.add(model.plpItemsList.indexOf(item))
                        }
                        cart.syncOrderForm(form)
                        model.itemsLoaded.setValue(true)
                        updateLicorFlag()
                    } else if (viewModel.isCollection) {
                        viewModel.setLoading(true)
                        showLoading()
                        updateLicorFlag()
                        viewModel.isCategoryListVisible.postValue(false)
                        viewModel.getPaginator().reset()
                        viewModel.getPaginator()
                        viewModel.isLoadingPage = true
                        viewModel.getCollectionProducts(cartViewModel, true)
                        viewModel.isCollectionSearch = true
                    } else if (viewModel.isBrand) {
                        viewModel.setLoading(true)
                        showLoading()
                        viewModel.isLoadingPage = true
                        viewModel.getBrandProducts(cartViewModel, true, "", "")
                    } else if (viewModel.isCategory) {
                        viewModel.setLoading(true)
                        showLoading()
                        updateLicorFlag()
                        if (!viewModel.subCategory.value.isNullOrEmpty() && viewModel.subCategory.value != "Todas") {
                            viewModel.getDepartmentCategories()
                        } else {
                            viewModel.resetProducts()
                            if (viewModel.categories.size <= 0) {
                                viewModel.getDepartmentCategories()
                            }
                            viewModel.isLoadingPage = true
                            viewModel.getCategoryProducts(cartViewModel, true)
                            updateLicorFlag()
                        }
                    } else if (viewModel.smartList) {
                        viewModel.isCategoryListVisible.postValue(false)
                        viewModel.plpItemsList = SharedPreferenceUtils.getSmartListItems(requireContext()) ?: ArrayList()
                        viewModel.initProductsAdapter(this)
                    } else if (viewModel.isFirstLoad) {
                        viewModel.setLoading(true)
                        showLoading()
                        viewModel.resetProducts()
                        viewModel.getDepartmentCategories()
                        viewModel.isLoadingPage = true
                        if (viewModel.subCategory.value == "Todas") {
                            viewModel.getCategoryProducts(cartViewModel, true)
                        } else {
                            viewModel.getSubcategoryProducts(cartViewModel, true)
                        }
                        updateLicorFlag()
                    } else if (viewModel.returnedFromDetail) {
                        setShimmerVisible(false)
                        cartViewModel.refreshCart()
                        viewModel.returnedFromDetail = false
                    } else {
                        viewModel.setLoading(false)
                        setShimmerVisible(false)
                    }
                    viewModel.isFirstLoad = false
                }
                // The price-filter flag in the "data" preferences is reset on every browse first
                // load.
                val sharedPreferences = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
                sharedPreferences.edit().putBoolean("applyFilterPrice", false).apply()
            }
            // Browse listings page through attachPaginationListener, which adds nothing if its
            // listener is already attached.
            attachPaginationListener()
        }
    }

    /**
     * Requires a MainActivity host. The delivery-methods screen is opened first, and this screen
     * is then left through onBackPressed.
     */
    fun navigateToDeliveryMethods() {
        val mainActivity = activity as MainActivity
        mainActivity.openDeliveryMethods(getString(R.string.deliverymethods_buy_recieve_order_navigate))
        requireActivity().onBackPressed()
    }

    /**
     * An empty or null discount code leaves any value previously stored under pluNewDiscount in
     * place.
     */
    fun openMyDiscount(pluNewDiscount: String?) {
        if (!pluNewDiscount.isNullOrEmpty()) {
            storageDataHelper.putString("pluNewDiscount", pluNewDiscount)
        }
        findNavController().navigate(
            ActionOnlyNavDirections(R.id.action_myShoppingPLPFragment2_to_newMyDiscountHostFragment)
        )
    }

    /**
     * Applies the redirect saved by onRedirectSelected. Without a delivery method, it opens the
     * order-by sheet through runWithAddressCheck and calls itself again from that sheet's
     * callback. The redirect therefore resumes only once a delivery method exists.
     */
    fun handleCmsRedirect() {
        if (viewModel.hasDeliveryMethod()) {
            // A null redirect or a null type ends here.
            val type = viewModel.cmsRedirect?.type ?: return
            var value = ""
            var containsFood = false
            // collection, plp, category and brand continue below and reload this same screen. pdp
            // goes to product detail, department and categories launch DepartmentRedirect, and
            // every other type is ignored.
            when (type) {
                "collection", "plp", "category", "brand" -> Unit
                "pdp" -> {
                    // Textile product redirects go through the fashion home load instead of
                    // product detail.
                    if (viewModel.cmsRedirect?.isTextil == true) {
                        observeFashionHome(true)
                        return
                    }
                    val redirectValue = viewModel.cmsRedirect?.getValue()
                    if (redirectValue != null) {
                        value = redirectValue
                    }
                    val redirectContainsFood = viewModel.cmsRedirect?.containsFood
                    if (redirectContainsFood != null) {
                        containsFood = redirectContainsFood
                    }
                    navigateToProductDetail(value, containsFood, null)
                    return
                }
                "department", "categories" -> {
                    val redirect = viewModel.cmsRedirect
                    if (redirect != null) {
                        val department = redirect.department
                        val nameToShow = redirect.nameToShow ?: ""
                        // An empty department ends the redirect without navigation.
                        if (department != "") {
                            viewLifecycleOwner.lifecycleScope.launch(
                                block = DepartmentRedirect(department, this, nameToShow)
                            )
                            return
                        }
                    }
                    return
                }
                else -> return
            }
            // Textile listing redirects also divert to the fashion home, this time with isPdp
            // false.
            if (viewModel.cmsRedirect?.isTextil == true) {
                observeFashionHome(false)
                return
            }
            // Running requests are cancelled and item positions cleared before the new source
            // parameters are set.
            viewModel.cancelRequests()
            viewModel.itemPositions.clear()
            val redirect = viewModel.cmsRedirect
            if (redirect != null) {
                val redirectValue = redirect.getValue() ?: ""
                redirect.type
                val isLicor = redirect.containsLicor ?: false
                val department = redirect.department
                val category = redirect.category
                val subCategory = redirect.subCategory
                val nameToShow = redirect.nameToShow ?: ""
                // The redirect value is parsed into department, category and subcategory parts. A
                // parsed department that is non-empty and not "plp" marks a department-style
                // value.
                val plpRedirect = MyShoppingPlpRedirect.Companion.fromString(redirect.getValue() ?: "")
                val isDepartmentRedirect = plpRedirect.department.isNotEmpty() && plpRedirect.department != "plp"
                // A collection with a value passes that value as the id and three more times, each
                // paired with productClusterIds; a brand pairs its value with brand the same way.
                if (redirect.type == "collection" && redirectValue != "") {
                    viewModel.setRedirectParams(
                        "", "", "", isLicor, true, redirectValue, nameToShow, "", true, false,
                        redirectValue, "productClusterIds", redirectValue, "productClusterIds",
                        redirectValue, "productClusterIds"
                    )
                    setPlpArguments("", "", "", isLicor, true, redirectValue, nameToShow, "")
                } else if (redirect.type == "brand") {
                    viewModel.setRedirectParams(
                        "", "", "", isLicor, false, null, nameToShow, redirectValue, false, true,
                        redirectValue, "brand", redirectValue, "brand", redirectValue, "brand"
                    )
                    setPlpArguments("", "", "", isLicor, false, null, nameToShow, redirectValue)
                } else if (redirect.type != "category" && !isDepartmentRedirect) {
                    if (department.isNotEmpty() && category.isNotEmpty() && nameToShow.isNotEmpty()) {
                        viewModel.setCategoryRedirectParams(
                            department, category, subCategory, isLicor, true, nameToShow, redirectValue
                        )
                        setPlpArguments(department, category, subCategory, isLicor, true, null, nameToShow, redirectValue)
                    }
                } else {
                    // Category types and department-style values take their parts from the parsed
                    // value and pass no link value.
                    viewModel.setCategoryRedirectParams(
                        plpRedirect.department, plpRedirect.category, plpRedirect.subCategory,
                        isLicor, false, nameToShow, ""
                    )
                    setPlpArguments(
                        plpRedirect.department, plpRedirect.category, plpRedirect.subCategory,
                        isLicor, false, null, nameToShow, ""
                    )
                }
            }
            // isFirstLoad true makes the initData run scheduled by onAddressChanged choose a
            // source again. isContingencyPending re-arms the contingency message for the new
            // listing.
            viewModel.isSearchResult = false
            viewModel.isFirstLoad = true
            isContingencyPending = true
            // containsFood is still false here because only the pdp branch sets it. The collection
            // name is therefore used exactly when departmentCategory is empty.
            val useCollectionName = if (viewModel.departmentCategory.isEmpty()) true else containsFood
            val model = viewModel
            // maybeSetContingencyMessage does nothing while plpItemsList is empty.
            maybeSetContingencyMessage(if (useCollectionName) model.collectionName else model.departmentCategory)
            // Passing true clears the adapter stack and filters, and schedules initData one second
            // later through onAddressChanged.
            updateAddressUi(true)
            return
        }
        runWithAddressCheck {
            handleCmsRedirect()
        }
    }

    /**
     * Marks the return so onResume refreshes the cart and contingency messages. When the list has
     * items, five analytics events are logged for the item at itemActualPositionSelected, which
     * must index plpItemsList. Any exception, including an out-of-range index, is logged and
     * swallowed, and navigation then does not happen.
     */
    fun navigateToProductDetail(sku: String, fromFood: Boolean, item: PlpItem?) {
        try {
            viewModel.returnedFromDetail = true
            if (viewModel.plpItemsList.isNotEmpty()) {
                val selectedItem = viewModel.plpItemsList[viewModel.itemActualPositionSelected]
                firebaseAnalytics.logProductClick(
                    viewModel.departmentCategory,
                    requireActivity().getString(R.string.analytics_firebase_my_shopping),
                    selectedItem.productTitle ?: "",
                    selectedItem.price ?: "",
                    viewModel.itemActualPositionSelected.toString(),
                    viewModel.departmentCategory,
                    selectedItem.itemId ?: ""
                )
                val detailItem = viewModel.plpItemsList[viewModel.itemActualPositionSelected]
                firebaseAnalytics.logProductDetailView(
                    viewModel.departmentCategory,
                    requireActivity().getString(R.string.analytics_firebase_my_shopping),
                    detailItem.productTitle ?: "",
                    detailItem.price ?: "",
                    viewModel.itemActualPositionSelected.toString(),
                    "",
                    viewModel.departmentCategory,
                    detailItem.itemId ?: ""
                )
                val productItem = viewModel.plpItemsList[viewModel.itemActualPositionSelected]
                firebaseAnalytics.logSelectProduct(
                    viewModel.departmentCategory,
                    requireActivity().getString(R.string.analytics_firebase_my_shopping),
                    productItem.productTitle ?: "",
                    productItem.price ?: "",
                    viewModel.itemActualPositionSelected.toString(),
                    viewModel.departmentCategory,
                    productItem.itemId ?: ""
                )
                logSelectItemEvent()
                logViewItemEvent()
            }
            // The item travels to product detail as Gson JSON. CMS product redirects pass no item,
            // so this argument is null.
            val sendPlp = if (item != null) Gson().toJson(item) else null
            val action = MyShoppingPLPFragmentDirections.ActionMyShoppingPLPFragment2ToProductDetail(sku, sendPlp)
            // fromFood is put into the generated directions' argument map so it reaches the
            // destination beside the sku and the item JSON.
            action.argumentValues.put("fromFood", fromFood)
            findNavController().navigate(action)
        } catch (e: Exception) {
            Log.d("Error", e.toString())
        }
    }

    /**
     * International sellers get their own dialog. Other partner offers show the offer description,
     * or an empty text when it is absent.
     */
    override fun onPartnerOfferClicked(item: PlpItem) {
        if (item.isInternationalSeller == true) {
            showInternationalSellerDialog(requireContext())
        } else {
            showPartnerOfferDialog(requireContext(), item.partnerOffer?.description ?: "")
        }
    }

    /**
     * A missing name or value is passed as an empty string to the web view intent.
     */
    fun openCmsWebView(redirect: CMSRedirect) {
        val nameToShow = redirect.nameToShow ?: ""
        val value = redirect.getValue() ?: ""
        startActivity(GenericWebViewActivity.newIntent(nameToShow, value, requireContext(), ""))
    }

    /**
     * Cancels running requests and reruns initData after one second in the fragment's lifecycle
     * scope, so the job is cancelled if the fragment is destroyed first. forceRefresh additionally
     * shows the address-updated snackbar.
     */
    fun onAddressChanged(forceRefresh: Boolean) {
        viewModel.cancelRequests()
        lifecycleScope.launch {
            delay(1000L)
            initData()
        }
        if (forceRefresh) {
            // snackbar is declared before make so the dismiss action can refer to the bar; it is
            // assigned right after.
            var snackbar: CustomSnackbar? = null
            val message = getString(R.string.deliverymethods_address_have_been_updated)
            val bar = CustomSnackbar.make(requireView(), message, { snackbar?.dismiss() }, null)
            snackbar = bar
            val snackbarView = bar?.view
            if (snackbarView != null) {
                val context: Context? = requireContext()
                // Converts 50 dp to pixels as densityDpi / 160 × 50. At 480 dpi that is 3 × 50 =
                // 150 px of bottom padding.
                val densityDpi = context?.resources?.displayMetrics?.densityDpi
                    ?: Resources.getSystem().displayMetrics.densityDpi
                // 50dp of bottom padding
                snackbarView.setPadding(0, 0, 0, (densityDpi.toFloat() / 160 * 50.0f).toInt())
            }
            snackbar?.show()
        }
        // Clears the header's change flag so the next updateAddressUi does not handle the same
        // change again.
        binding.searchHeader.cahngeAddress = false
    }

    /**
     * Refreshes the header address, copies the order form and sales channel ids (empty when
     * absent) into the view model, and hides the filter empty state. A pending address change
     * clears filters, reloads with a snackbar and reapplies. visible true tears down the adapter
     * stack and filters, then reloads. Otherwise the stored filters are reapplied as they are.
     */
    fun updateAddressUi(visible: Boolean) {
        binding.searchHeader.getAddress()
        val accessToken = SharedPreferenceUtils.getSessionTokens(requireContext())?.accessToken ?: ""
        viewModel.orderFormId = SharedPreferenceUtils.getOrderForm(requireContext())?.id ?: ""
        viewModel.salesChannelId = SharedPreferenceUtils.getSalesChannel(requireContext())?.id ?: ""
        setFilterEmptyStateVisible(false)
        setFilterOptionsVisible(true)
        if (binding.searchHeader.cahngeAddress) {
            SharedPreferenceUtils.saveSelectedFilterList(emptyList(), requireContext())
            setFilterViewVisible(false)
            setCategoryFilterIndicatorVisible(false)
            // onAddressChanged delays its initData by one second, while applyFilters below starts
            // a request at once.
            onAddressChanged(true)
            applyFilters()
        } else if (visible) {
            viewModel.setLoading(false)
            // A null concatAdapter lets setupHeaderItems build a fresh stack during the delayed
            // initData.
            viewModel.concatAdapter.postValue(null)
            // Allows attachPaginationListener to add its listener again on the next initData.
            isScrollListenerAttached = false
            SharedPreferenceUtils.saveSelectedFilterList(emptyList(), requireContext())
            setFilterViewVisible(false)
            setCategoryFilterIndicatorVisible(false)
            // cahngeAddress is false in this branch, so no snackbar is shown.
            onAddressChanged(binding.searchHeader.cahngeAddress)
        } else {
            setFilterViewVisible(SharedPreferenceUtils.getSelectedFilterList(requireContext()).isNotEmpty())
            applyFilters()
        }
    }

    /**
     * Replaces the whole arguments bundle. Keys not written here, such as mapCollection,
     * linkCollection, fromCarousel and fromFood, read as null or false in the next initData.
     * searchKeyword is written as null to keep that run on the browse path.
     */
    fun setPlpArguments(
        department: String,
        departmentCategory: String,
        plpSelectedCategory: String,
        isLicor: Boolean,
        fromBanner: Boolean,
        idCollection: String?,
        nameToShow: String,
        brand: String
    ) {
        val bundle = Bundle()
        bundle.putString("department", department)
        bundle.putString("departmentCategory", departmentCategory)
        bundle.putString("subCategory", plpSelectedCategory)
        bundle.putInt("categoryQuantity", 0)
        bundle.putString("searchKeyword", null)
        bundle.putBoolean("isLicor", isLicor)
        bundle.putString("idCollection", idCollection)
        bundle.putString("categoryNameToShow", nameToShow)
        bundle.putBoolean("fromBanner", fromBanner)
        bundle.putString("brand", brand)
        bundle.putBoolean("smartList", false)
        bundle.putBoolean("showFrequentProducts", false)
        arguments = bundle
    }

    /**
     * Two vertical columns. With itemAnimator null, notifyItemChanged and notifyDataSetChanged
     * rebind cells without change animations.
     */
    fun setupRecyclerLayout() {
        staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.productsRecycler.layoutManager = staggeredGridLayoutManager
        binding.productsRecycler.itemAnimator = null
    }

    /**
     * Logs select_item for the product at itemActualPositionSelected, which must be a valid index
     * into plpItemsList. The list name comes from the view model.
     */
    fun logSelectItemEvent() {
        val analyticsEvent = ecommerceAnalyticsEvent
        val item = viewModel.plpItemsList[viewModel.itemActualPositionSelected]
        val position = viewModel.itemActualPositionSelected
        val listName = viewModel.getListName()
        val bundle = Bundle()
        bundle.putString("currency", "COP")
        bundle.putLong("index", position.toLong())
        bundle.putString("item_category", CategoryUtils.getCategoryLevel(item.categories?.get(0), 1))
        bundle.putString("item_category2", CategoryUtils.getCategoryLevel(item.categories?.get(0), 2))
        if (item.itemId != null) {
            bundle.putString("item_id", item.itemId)
        }
        if (item.productTitle != null) {
            bundle.putString("item_name", item.productTitle)
        }
        if (item.discountPercent != null) {
            bundle.putString("discount", item.discountPercent.toString())
        }
        if (item.brand != null) {
            bundle.putString("item_brand", item.brand)
        }
        if (item.averageRating != null) {
            bundle.putString("item_category3", item.averageRating.toString())
        }
        if (item.price != null) {
            bundle.putString("price", item.price)
        }
        val eventBundle = Bundle()
        eventBundle.putString("section", "plp")
        eventBundle.putString("item_list_name", listName)
        eventBundle.putParcelableArray("items", arrayOf(bundle))
        analyticsEvent.firebaseAnalytics.logEvent("select_item", eventBundle)
    }

    /**
     * A new adapter and a horizontal layout manager are installed on each call. If the header row
     * is not bound yet, the adapter is created but not attached.
     */
    fun setupFilterList(filterList: ArrayList<FilterPlp>) {
        filterAdapter = FilterAdapter(filterList, this)
        val filtersRecycler = viewModel.headerAdapter.binding?.filtersRecycler
        if (filtersRecycler != null) {
            filtersRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        viewModel.headerAdapter.binding?.filtersRecycler?.adapter = filterAdapter
    }

    /**
     * Builds the same item bundle as logSelectItemEvent and sends it as view_item, with section
     * pdp and a product-type label.
     */
    fun logViewItemEvent() {
        val analyticsEvent = ecommerceAnalyticsEvent
        val item = viewModel.plpItemsList[viewModel.itemActualPositionSelected]
        val position = viewModel.itemActualPositionSelected
        val listName = viewModel.getListName()
        val bundle = Bundle()
        bundle.putString("currency", "COP")
        bundle.putLong("index", position.toLong())
        bundle.putString("item_category", CategoryUtils.getCategoryLevel(item.categories?.get(0), 1))
        bundle.putString("item_category2", CategoryUtils.getCategoryLevel(item.categories?.get(0), 2))
        if (item.itemId != null) {
            bundle.putString("item_id", item.itemId)
        }
        if (item.productTitle != null) {
            bundle.putString("item_name", item.productTitle)
        }
        if (item.discountPercent != null) {
            bundle.putString("discount", item.discountPercent.toString())
        }
        if (item.brand != null) {
            bundle.putString("item_brand", item.brand)
        }
        if (item.averageRating != null) {
            bundle.putString("item_category3", item.averageRating.toString())
        }
        if (item.price != null) {
            bundle.putString("price", item.price)
        }
        val eventBundle = Bundle()
        eventBundle.putString("event_name", "view_item")
        eventBundle.putString("type_product", "Productos Ecommerce")
        eventBundle.putString("item_list_name", listName)
        eventBundle.putString("section", "pdp")
        eventBundle.putString("origin", "app")
        eventBundle.putParcelableArray("items", arrayOf(bundle))
        analyticsEvent.firebaseAnalytics.logEvent("view_item", eventBundle)
    }

    /**
     * Shows the error state rather than the empty state: error true, empty false, loading false.
     * Categories, filters and the category selection are also reset.
     */
    fun handleEmptyState() {
        viewModel.isLoadingResults.postValue(false)
        viewModel.showErrorState.postValue(true)
        viewModel.showEmptyState.postValue(false)
        hideLoadingIndicator()
        setShimmerVisible(false)
        viewModel.categories.clear()
        viewModel.resetFilters()
        viewModel.resetCategorySelection()
        NetworkChecker.checkConnection(requireContext())
    }

    /**
     * Adds one unit to the current quantity, for example 2 becomes 3, and validates it before
     * IncreaseQuantityCallback receives the result.
     */
    override fun onItemQuantityAdded(item: PlpItem, position: Int, viewHolder: ProductViewHolder) {
        val quantity = (item.quantity ?: 0) + 1
        viewModel.validateAddToCart(quantity, item.categories, IncreaseQuantityCallback(item, this, position, viewHolder))
    }

    /**
     * Without selected filters, a non-empty keyword shows the search no-results view, and anything
     * else shows the generic empty page with banner texts and an image while clearing categories
     * and filters. With filters selected, only the filter empty state inside the header is shown.
     */
    fun showEmptyState() {
        viewModel.setLoading(false)
        val isFilterListEmpty = SharedPreferenceUtils.getSelectedFilterList(requireContext()).isEmpty()
        if (isFilterListEmpty) {
            val keyword = viewModel.searchKeyword
            if (keyword != null && keyword.isNotEmpty()) {
                showSearchErrorState()
            } else {
                viewModel.isLoadingResults.postValue(false)
                viewModel.showErrorState.postValue(false)
                viewModel.showEmptyState.postValue(true)
                hideLoadingIndicator()
                setFilterOptionsVisible(false)
                binding.emptyState.title.text =
                    requireContext().getText(R.string.my_shopping_empty_state_plp_title_from_banner)
                binding.emptyState.description.text =
                    requireContext().getText(R.string.my_shopping_empty_state_plp_description_from_banner)
                // Glide loads the drawable into the empty-state image, scaled with fitCenter.
                Glide.with(requireContext())
                    .load(R.drawable.ic_lists_empty)
                    .fitCenter()
                    .into(binding.emptyState.image)
                setShimmerVisible(false)
                viewModel.categories.clear()
                viewModel.resetFilters()
                viewModel.resetCategorySelection()
                NetworkChecker.checkConnection(requireContext())
            }
        } else {
            setFilterEmptyStateVisible(true)
        }
    }

    /**
     * isLoadingPage true stops both scroll listeners from requesting further pages while no
     * results are shown.
     */
    fun showSearchErrorState() {
        viewModel.isLoadingPage = true
        viewModel.showNoResults.postValue(true)
        setNoResultsVisible(true)
    }

    /**
     * With a token, the lists sheet opens for the item and any deferred item is dropped. Without
     * one, the item is kept and showLoginModal asks for login; onLoginStatusChanged republishes it
     * afterwards.
     */
    fun addToList(orderItems: OrderItems) {
        if (SharedPreferenceUtils.getToken(requireContext()) != null) {
            pendingOrderItems = null
            val listsMenu = MyShoppingMyListsBottomMenu(4)
            listsMenu.setItem(orderItems)
            listsMenu.show(requireActivity().supportFragmentManager, "MyShoppingMyListsBottomMenu")
        } else {
            pendingOrderItems = orderItems
            viewModel.showLoginModal.setValue(true)
        }
    }

    /**
     * Lists always receive quantity 1. A user marked by loggedGuestUser must pass MainActivity's
     * alternative login first, and addToList runs in its callback.
     */
    override fun onAddToListClicked(item: PlpItem) {
        val orderItems = OrderItems(item.itemId ?: "", 1, item.sellerId ?: "")
        val sharedPref = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        if (sharedPref.getBoolean("loggedGuestUser", false)) {
            val mainActivity = activity as MainActivity
            mainActivity.showAlternativeLogin {
                addToList(orderItems)
            }
        } else {
            addToList(orderItems)
        }
    }

    /**
     * Shows the shimmer placeholder and starts its animation. Callers stop it with stopShimmer and
     * setShimmerVisible(false).
     */
    fun showLoading() {
        setShimmerVisible(true)
        binding.shimmerLayout.startShimmer()
    }

    /**
     * Inflates from the fragment's own layoutInflater without a parent, and exposes the view model
     * to the layout's binding expressions.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMyShoppingPlpBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        return binding.root
    }

    /**
     * Removed and cleared so onResume can attach the scroll listeners again.
     */
    override fun onPause() {
        super.onPause()
        binding.productsRecycler.clearOnScrollListeners()
        viewModel.isPageLoaded = false
        isPaginationAttached = false
        isScrollListenerAttached = false
    }

    override fun onResume() {
        super.onResume()
        // With an empty search field, the end icon becomes the clear-text icon.
        val text = binding.searchHeader.mBinding?.searchEditText?.text
        if (text.isNullOrEmpty()) {
            binding.searchHeader.mBinding?.searchInputLayout?.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }
        // A new layout manager is created on every resume. The scroll listeners and applyFilters
        // read the field, so they use this one.
        setupRecyclerLayout()
        // Empty and error states are restored only after loading has finished; a null
        // isLoadingResults does not count as finished.
        if (viewModel.showEmptyState.value == true && viewModel.isLoadingResults.value == false) {
            showEmptyState()
        }
        if (viewModel.showErrorState.value == true && viewModel.isLoadingResults.value == false) {
            handleEmptyState()
        }
        if (viewModel.showNoResults.value == true) {
            showSearchErrorState()
        }
        // After product detail, this listens for the changeAddress fragment result, reloads
        // contingency messages if they are pending, and refreshes the cart.
        if (viewModel.returnedFromDetail) {
            setFragmentResultListener("changeAddress") { _, bundle ->
                onAddressChanged(bundle.getBoolean("isChangeAddress "))
            }
            viewModel.returnedFromDetail = false
            // setTokens acts only while isContingencyPending is true.
            setTokens(viewModel.getContingencyMessages())
            isChangeAddressPending = true
            cartViewModel.refreshCart()
        }
        val args: MyShoppingPLPFragmentArgs by navArgs()
        updateSearchFlag(args)
        // Search listings re-add the prefetch listener and search observer only after onPause has
        // reset the guard. Browse listings re-add pagination the same way.
        if (!args.searchKeyword.isNullOrEmpty()) {
            if (!isPaginationAttached) {
                attachPrefetchListener()
                observeSearchResults()
            }
        } else if (!isScrollListenerAttached) {
            attachPaginationListener()
        }
        // Consumes the cart-refresh flag by reloading the local order form, instead of the
        // refreshCart call that initData makes.
        if (viewModel.shouldRefreshCart.value == true) {
            viewModel.shouldRefreshCart.postValue(false)
            localOrderFormViewModel.loadOrderForm(true)
        }
        updateLicorFlag()
        // Observers are removed before being added, so repeated resumes keep a single observer on
        // header events and on the local order form.
        viewModel.headerAdapter.events.removeObservers(viewLifecycleOwner)
        viewModel.headerAdapter.events.observe(viewLifecycleOwner, PlpDataObserver(this, 0))
        cartViewModel.updateItemsQuantity(viewModel.plpItemsList)
        // The cart observer is registered only when a products adapter exists; otherwise an error
        // is logged and no observer is added on this resume.
        if (viewModel.productsAdapter.value != null) {
            cartViewModel.localOrderForm.removeObservers(viewLifecycleOwner)
            cartViewModel.localOrderForm.observe(viewLifecycleOwner, PlpStateObserver(this, 0))
        } else {
            Log.e("msg", "PLP adapter es null, observadores del CART no inicializados")
        }
        // The host must be an AppCompatActivity; its action bar is hidden on each resume.
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar?.hide()
    }

    /**
     * Wires the screen once the view exists. Helpers are created first because initData and the
     * click handlers use them. Then every view-model stream gets an observer, the CMS request and
     * high-demand check start, and a first load resets sort and filters before initData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets data-bound expressions in the layout observe LiveData with the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        storageDataHelper = StorageDataHelper(requireContext())
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        ecommerceAnalyticsEvent = EcommerceEventHelper(requireContext())
        // Each observer class receives this fragment and an integer that it uses as given. All
        // observers are tied to viewLifecycleOwner and stop with the view.
        viewModel.cmsData.observe(viewLifecycleOwner, PlpObserver(this, 3))
        viewModel.productsResult.observe(viewLifecycleOwner, PlpEventObserver(this, 2))
        viewModel.addToCartResult.observe(viewLifecycleOwner, PlpEventObserver(this, 3))
        viewModel.removeFromCartResult.observe(viewLifecycleOwner, PlpDataObserver(this, 5))
        viewModel.departmentTitle.observe(viewLifecycleOwner, PlpDataObserver(this, 6))
        viewModel.errorMessage.observe(viewLifecycleOwner, PlpDataObserver(this, 4))
        viewModel.bannerItems.observe(viewLifecycleOwner, PlpStateObserver(this, 4))
        viewModel.ribbonItems.observe(viewLifecycleOwner, PlpObserver(this, 4))
        viewModel.itemsLoaded.observe(viewLifecycleOwner, PlpStateObserver(this, 6))
        viewModel.itemsUpdated.observe(viewLifecycleOwner, PlpObserver(this, 6))
        viewModel.showDeliveryMethods.observe(viewLifecycleOwner, PlpDataObserver(this, 3))
        viewModel.showLoginModal.observe(viewLifecycleOwner, PlpResultObserver(this, 3))
        viewModel.pendingListItems.observe(viewLifecycleOwner, PlpStateObserver(this, 3))
        viewModel.noConnection.observe(viewLifecycleOwner, PlpObserver(this, 0))
        viewModel.serverError.observe(viewLifecycleOwner, PlpEventObserver(this, 0))
        viewModel.maxQuantityReached.observe(viewLifecycleOwner, PlpDataObserver(this, 1))
        viewModel.navigateToDetail.observe(viewLifecycleOwner, PlpResultObserver(this, 5))
        viewModel.filtersResult.observe(viewLifecycleOwner, PlpStateObserver(this, 5))
        viewModel.categoriesResult.observe(viewLifecycleOwner, PlpObserver(this, 5))
        viewModel.showLicorWarning.observe(viewLifecycleOwner, PlpResultObserver(this, 1))
        viewModel.highDemandEnabled.observe(viewLifecycleOwner, PlpStateObserver(this, 1))
        highDemandViewModel.isHighDemand.observe(viewLifecycleOwner, PlpObserver(this, 1))
        highDemandViewModel.status.observe(viewLifecycleOwner, PlpEventObserver(this, 1))
        // Connection changes are watched on the main dispatcher for the view's lifetime and
        // reported to PlpConnectionCallback.
        ConnectionObserver(requireContext(), lifecycleScope, viewModel.mainDispatcher, viewLifecycleOwner)
            .start(PlpConnectionCallback(this))
        contingencyMessagesViewModel.messagesState.observe(viewLifecycleOwner, PlpDataObserver(this, 2))
        cartViewModel.errorEvent.observe(viewLifecycleOwner, PlpResultObserver(this, 2))
        localOrderFormViewModel.orderForm.observe(viewLifecycleOwner, PlpStateObserver(this, 2))
        localOrderFormViewModel.orderFormError.observe(viewLifecycleOwner, PlpObserver(this, 2))
        viewModel.cartMessages.observe(viewLifecycleOwner, PlpResultObserver(this, 6))
        viewModel.subcategoriesResult.observe(viewLifecycleOwner, PlpEventObserver(this, 4))
        val model = viewModel
        val repository = model.cmsRepository
        // A performance trace named getDataPlpCMS starts before the request and is handed,
        // together with the view model, to both callbacks.
        val performanceInstance = FirebasePerformance.getInstance()
        val trace = performanceInstance.newTrace("getDataPlpCMS")
        TraceHelper.startTrace(trace)
        repository.api.getDataCMS(
            CmsEnvironment.PROD,
            "exito",
            "YOUR_CMS_CONTENT_ID",
            CmsSuccessCallback(trace, model),
            CmsErrorCallback(trace, model)
        )
        // The ribbon view is made visible and its display logged as interaction_views before its
        // Compose content is set.
        binding.searchHeader.mBinding?.ribbonComposeView?.visibility = View.VISIBLE
        val analytics = FirebaseAnalytics.getInstance(requireContext())
        val interactionBundle = Bundle()
        interactionBundle.putString("section", "plp")
        interactionBundle.putString("element", "cintilla")
        interactionBundle.putString("origin", "app")
        analytics.logEvent("interaction_views", interactionBundle)
        // setContent hosts the composable RibbonContent, which receives this fragment.
        binding.searchHeader.mBinding?.ribbonComposeView?.setContent {
            RibbonContent(this)
        }
        cartViewModel.refreshCart()
        highDemandViewModel.checkHighDemand()
        // addressTitle is converted with toString() for the header's address text.
        setResultsTitle(viewModel.addressTitle.toString())
        // The shimmer is stopped here; the load branches in initData start it again when they
        // request products.
        binding.shimmerLayout.stopShimmer()
        setShimmerVisible(false)
        // A first load forces the sort to "Relevancia" and stores an empty JSON filter list before
        // initData, so a new listing starts unfiltered.
        if (viewModel.isFirstLoad) {
            storageDataHelper.putString("orderBy", "Relevancia")
            requireContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("DataSelectedFilterList", Gson().toJson(emptyList<FilterPlp>()))
                .apply()
            initData()
        }
        // The change-address observer is registered and its data requested once per fragment
        // instance. The pending check flag is cleared on every view creation that finds it set.
        if (SharedPreferenceUtils.isAddressCheckPending(requireContext())) {
            if (isAddressInitialized) {
                addressViewModel.changeAddressData.observe(viewLifecycleOwner, PlpResultObserver(this, 4))
                addressViewModel.getChangeAddressData()
                isAddressInitialized = false
            }
            SharedPreferenceUtils.putBoolean("checkAddress", false, requireContext())
        }
        binding.errorState.retryButton.setOnClickListener(PlpClickListener(this, 0))
        binding.searchHeader.mBinding?.backButton?.setOnClickListener(PlpHeaderClickListener(this, 0))
        binding.searchHeader.mBinding?.searchInputLayout?.editText?.setOnClickListener(PlpSearchClickListener(this, 0))
        // The end icon opens the search screen with an empty keyword, through a
        // DebouncedClickListener given 100 ms.
        binding.searchHeader.mBinding?.searchInputLayout?.setEndIconOnClickListener(object : DebouncedClickListener(100L) {
            override fun onDebouncedClick() {
                setSearchParamsDefault("")
            }
        })
        binding.searchHeader.mBinding?.scanButton?.setOnClickListener(FragmentClickListener(this, 3))
        // The screen view is logged with the department category and name after the observers and
        // most listeners are in place.
        firebaseAnalytics.logPlpScreen(
            viewModel.departmentCategory,
            viewModel.getDepartmentName(),
            requireActivity().getString(R.string.analytics_firebase_my_shopping)
        )
        binding.searchHeader.mBinding?.cartButton?.setOnClickListener(ViewClickListener(this, 4))
        binding.searchHeader.mBinding?.locationButton?.setOnClickListener(PlpClickListener(this, 1))
        binding.searchHeader.mBinding?.addressButton?.setOnClickListener(PlpHeaderClickListener(this, 1))
    }

    /**
     * Offline, nothing happens. The order-by sheet's callback reloads only when the stored sort
     * differs from the view model's current one, then runs block once a delivery method exists.
     */
    fun runWithAddressCheck(block: () -> Unit) {
        if (NetworkChecker.checkConnection(requireContext())) {
            MyShoppingPLPOrderByBottomMenu({ _: String ->
                if (storageDataHelper.getString("orderBy") != viewModel.orderBy.value) {
                    updateAddressUi(false)
                }
                // When the sheet closes without a delivery method, block is skipped, so callers
                // such as handleCmsRedirect do not run again.
                if (viewModel.hasDeliveryMethod()) block()
            }).show(requireActivity().supportFragmentManager, "myShoppingPLPOrderByBottomMenu")
        }
    }

    /**
     * Reloads page one with the stored sort and filters. It scrolls to the top, updates the
     * header's sort, resets the paginator and list, builds link and map strings from originalLink
     * and originalMap, then routes the request by listing type.
     */
    fun applyFilters() {
        val manager = staggeredGridLayoutManager
        manager.scrollToPosition(0)
        val orderBy = storageDataHelper.getString("orderBy")
        val model = viewModel
        model.orderBy.postValue(orderBy)
        // The header's sort text is updated only while the header holds exactly its single item.
        if (model.headerAdapter.items.size == 1) {
            model.headerAdapter.items[0].orderBy = orderBy
            model.headerAdapter.notifyItemChanged(0)
        }
        model.getPaginator().reset()
        model.getPaginator()
        // isLoadingPage is set before the list is cleared, so scroll events during the reload do
        // not request another page.
        model.isLoadingPage = true
        model.plpItemsList.clear()
        model.productsAdapter.value?.notifyDataSetChanged()
        model.getPaginator().restart()
        model.isPageLoaded = false
        model.setLoading(true)
        setCategoriesVisible(false)
        showLoading()
        val filterList = SharedPreferenceUtils.getSelectedFilterList(requireContext())
        filterAdapter?.updateList(filterList)
        setFilterViewVisible(filterList.isNotEmpty())
        // Keyword precedence: the argument first, then the view model's keyword, then empty.
        val searchKeyword = arguments?.getString("searchKeyword") ?: viewModel.searchKeyword ?: ""
        var map = viewModel.originalMap
        var link = viewModel.originalLink
        // Each filter adds its value to link followed by "/" and its key to map followed by ","; a
        // price range adds "from TO to" and priceRange. Example: link "frutas", map "c", a filter
        // color=rojo and a range 1000 to 5000 give link "frutas/rojo/1000 TO 5000/" and map
        // "c,color,priceRange,". trim removes only whitespace, so trailing separators stay.
        if (filterList.isNotEmpty()) {
            val linkBuilder = StringBuilder()
            val mapBuilder = StringBuilder()
            linkBuilder.append("$link/")
            mapBuilder.append("$map,")
            for (filter in filterList) {
                val value = filter.values?.value
                if (value != null) {
                    linkBuilder.append("$value/")
                    mapBuilder.append("${filter.values?.key},")
                }
                val rangeValueSelected = filter.rangeValueSelected
                if (rangeValueSelected != null) {
                    linkBuilder.append("${rangeValueSelected.from} TO ${rangeValueSelected.to}/")
                    mapBuilder.append("priceRange,")
                }
            }
            link = linkBuilder.toString().trim()
            map = mapBuilder.toString().trim()
        }
        // With a non-blank keyword, every "/" and "," is removed, so "frutas/rojo/" becomes
        // "frutasrojo".
        if (!searchKeyword.isBlank()) {
            link = link.replace("/", "", true)
            map = map.replace(",", "", true)
        }
        binding.searchHeader.setSearchKeyword(searchKeyword)
        // Listings that are not collections and have a subcategory reload as category or
        // subcategory listings, with "Todas" meaning all categories. Otherwise the order is: a
        // non-null keyword (even an empty one) reloads search, then carousel, then collection, and
        // finally category.
        if (!viewModel.isCollection && !viewModel.subCategory.value.isNullOrEmpty()) {
            viewModel.resetPage()
            if (viewModel.subCategory.value == "Todas") {
                if (viewModel.isCategory) {
                    viewModel.resetProducts()
                    if (viewModel.categories.size <= 0) {
                        viewModel.getDepartmentCategories()
                    }
                    viewModel.getCategoryProducts(cartViewModel, link = link, map = map)
                    updateLicorFlag()
                    return
                }
                viewModel.getCategoryProducts(cartViewModel, link = link, map = map)
                return
            }
            viewModel.getSubcategoryProducts(cartViewModel, link = link, map = map)
            return
        }
        if (viewModel.searchKeyword != null) {
            val searchModel = viewModel
            searchModel.resetPage()
            searchModel.getSearchProducts(cartViewModel, searchKeyword, link = link, map = map)
        } else if (viewModel.fromCarousel) {
            viewModel.resetPage()
            viewModel.getSearchProducts(cartViewModel, searchKeyword, link = link, map = map)
        } else if (viewModel.isCollection) {
            val collectionModel = viewModel
            collectionModel.resetPage()
            collectionModel.isCategoryListVisible.postValue(false)
            viewModel.getPaginator().reset()
            viewModel.getPaginator()
            viewModel.getCollectionProducts(cartViewModel, link = link, map = map)
            updateLicorFlag()
            collectionModel.isCollectionSearch = true
            updateLicorFlag()
        } else {
            val categoryModel = viewModel
            // The category fallback restarts the paginator again before resetting the page.
            categoryModel.getPaginator().restart()
            categoryModel.resetPage()
            categoryModel.getCategoryProducts(cartViewModel, link = link, map = map)
        }
    }

    /**
     * Browse pagination. On each scroll it may show the category-filter indicator near the top,
     * and it loads the next page when fewer than 10 items remain past the first visible one.
     * Example: with 40 items and first visible position 31, 9 remain, so a page is requested if
     * the paginator has one and no load is running.
     */
    fun attachPaginationListener() {
        if (!isScrollListenerAttached) {
            binding.productsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val positions = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisiblePositions)
                    val isNearEnd = viewModel.plpItemsList.size - positions[0] < 10
                    // Filters refresh only when positions[0] is below 8, isFirstLoad is false,
                    // filters exist, and the indicator is bound but not visible.
                    val showFilters = if (positions[0] < 8 && !viewModel.isFirstLoad && viewModel.availableFiltersCount > 0) {
                        val indicator = viewModel.headerAdapter.binding?.categoryFilterIndicator
                        indicator != null && indicator.visibility != View.VISIBLE
                    } else {
                        false
                    }
                    refreshFilters(showFilters)
                    // and evaluates every operand. Frequent-product lists are excluded from paging
                    // here.
                    if (viewModel.getPaginator().hasNextPage() and !viewModel.isLoadingPage and isNearEnd &&
                        viewModel.showFrequentProducts.value != true
                    ) {
                        // isLoadingPage is set before the request, so later scroll events skip
                        // until it is cleared again.
                        viewModel.isLoadingPage = true
                        val link = viewModel.linkSearchProduct
                        val map = viewModel.mapSearchProduct
                        // Requests reuse linkSearchProduct and mapSearchProduct. Collections page
                        // through getCollectionProducts once isCollectionSearch is set.
                        if (viewModel.isCollectionSearch) {
                            viewModel.getCollectionProducts(cartViewModel, false, link, map)
                        } else {
                            if (!viewModel.subCategory.value.isNullOrEmpty() &&
                                viewModel.departmentCategory.isNotEmpty() &&
                                viewModel.subCategory.value != "Todas"
                            ) {
                                // Without loaded categories, the subcategory page is not requested
                                // and isLoadingPage is released, so a later scroll tries again.
                                if (viewModel.categories.isNotEmpty()) {
                                    viewModel.getSubcategoryProducts(cartViewModel, false, link, map)
                                    firebaseAnalytics.logSubcategoryClick(
                                        viewModel.subCategory.value ?: "",
                                        requireActivity().getString(R.string.analytics_firebase_my_shopping),
                                        viewModel.departmentCategory,
                                        "Click"
                                    )
                                } else {
                                    viewModel.isLoadingPage = false
                                }
                            } else {
                                viewModel.getCategoryProducts(cartViewModel, false, link, map)
                            }
                        }
                    }
                }
            })
            isScrollListenerAttached = true
        }
    }

    /**
     * Search-result pagination with the same near-end and filter rules as
     * attachPaginationListener. Every page goes to getSearchProducts without reloading filters,
     * and frequent products are not checked.
     */
    fun attachPrefetchListener() {
        if (!isPaginationAttached) {
            binding.productsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val positions = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisiblePositions)
                    val link = viewModel.linkSearchProduct
                    val map = viewModel.mapSearchProduct
                    val itemsSize = viewModel.plpItemsList.size
                    var showFilters = false
                    val isNearEnd = itemsSize - positions[0] < 10
                    if (positions[0] < 8 && !viewModel.isFirstLoad && viewModel.availableFiltersCount > 0) {
                        val indicator = viewModel.headerAdapter.binding?.categoryFilterIndicator
                        if (indicator != null && indicator.visibility != View.VISIBLE) {
                            showFilters = true
                        }
                    }
                    refreshFilters(showFilters)
                    if (viewModel.getPaginator().hasNextPage() and !viewModel.isLoadingPage and isNearEnd) {
                        viewModel.isLoadingPage = true
                        viewModel.getSearchProducts(cartViewModel, loadFilters = false, link = link, map = map)
                    }
                }
            })
            isPaginationAttached = true
        }
    }

    /**
     * The keyword and the view model's fromFood are passed to the search screen.
     */
    fun setSearchParamsDefault(keyword: String) {
        val action = MyShoppingPLPFragmentDirections.ActionMyShoppingPLPFragment2ToSearchFragment2(keyword)
        action.argumentValues.put("fromFood", viewModel.fromFood)
        findNavController().navigate(action)
    }

    /**
     * A null or empty keyword counts as not a search.
     */
    fun updateSearchFlag(args: MyShoppingPLPFragmentArgs) {
        val keyword = args.searchKeyword
        viewModel.isSearchResult = !keyword.isNullOrEmpty()
    }

    /**
     * Runs once while isContingencyPending is true. A single token is treated as a category name
     * for setContingencyMessage; any other count, including zero, goes to the department message
     * load.
     */
    fun setTokens(tokens: List<String>) {
        if (isContingencyPending) {
            isContingencyPending = false
            if (tokens.size == 1) {
                setContingencyMessage(tokens[0])
            } else {
                contingencyMessagesViewModel.messageIds = tokens
                contingencyMessagesViewModel.loadDepartmentMessages()
            }
        }
    }

    /**
     * An empty description loads nothing and leaves the view model's category name unchanged.
     */
    fun setContingencyMessage(description: String) {
        if (description.isNotEmpty()) {
            contingencyMessagesViewModel.categoryName = description
            contingencyMessagesViewModel.loadContingencyMessages()
        }
    }

    /**
     * Does nothing until products exist, leaving the pending flag set so a later call can still
     * load the message.
     */
    fun maybeSetContingencyMessage(message: String) {
        if (isContingencyPending && viewModel.plpItemsList.isNotEmpty()) {
            isContingencyPending = false
            setContingencyMessage(message)
        }
    }

    /**
     * Each time the view is shown, an event_error is logged with error code 0 and with the keyword
     * when one exists.
     */
    fun setNoResultsVisible(visible: Boolean) {
        if (visible) {
            val analytics = FirebaseAnalytics.getInstance(requireContext())
            val searchTerm = viewModel.searchKeyword
            val bundle = Bundle()
            bundle.putString("event_name", "event_error")
            if (searchTerm != null) {
                bundle.putString("search_term", searchTerm)
            }
            bundle.putInt("error_code", 0)
            bundle.putString("page_location", "PLP buscador")
            bundle.putString("error_message", "No tenemos resultados a tu b\u00fasqueda")
            bundle.putString("error_type", "system")
            bundle.putString("error_place", "buscador")
            bundle.putString("origin", "app")
            analytics.logEvent("event_error", bundle)
            binding.noResultsView.visibility = View.VISIBLE
        } else {
            binding.noResultsView.visibility = View.GONE
        }
    }

    fun setFilterViewVisible(visible: Boolean) {
        if (visible) {
            viewModel.headerAdapter.binding?.selectedFiltersView?.visibility = View.VISIBLE
        } else {
            viewModel.headerAdapter.binding?.selectedFiltersView?.visibility = View.GONE
        }
    }

    /**
     * Hides only the offline banner container; other loading views are untouched.
     */
    fun hideLoadingIndicator() {
        binding.offlineBanner.container.visibility = View.GONE
    }

    /**
     * Runs three rounds of a 2000 ms wait, a 1 px scroll up, a 300 ms wait and a 1 px scroll down,
     * 6900 ms in total. The position ends unchanged, but onScrolled fires, so both scroll
     * listeners re-check pagination and filters.
     */
    fun forceScrollRecyclerView() {
        lifecycleScope.launch {
            repeat(3) {
                delay(2000L)
                binding.productsRecycler.scrollBy(0, -1)
                delay(300L)
                binding.productsRecycler.scrollBy(0, 1)
            }
        }
    }

    /**
     * The item is not used; the same info dialog shows for every product.
     */
    override fun onItemInfoClicked(item: PlpItem) {
        showItemInfoDialog()
    }

    /**
     * Writes the given text into the header's address text view.
     */
    fun setResultsTitle(value: String) {
        binding.searchHeader.mBinding?.addressText?.text = value
    }

    /**
     * A null itemId becomes an empty sku; the carousel and recommendation flags are not forwarded.
     */
    override fun onItemPressed(item: PlpItem, fromCarousel: Boolean, fromFood: Boolean, fromRecommendation: Boolean) {
        navigateToProductDetail(item.itemId ?: "", fromFood, item)
    }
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
        // The tracker is cleared before being passed to updateCartItem, together with the
        // fragment's cart and high-demand view models.
        analytics.clear()
        fragment.viewModel.updateCartItem(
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
    override fun invoke(): Any {
        val addItem = item.quantity ?: 0
        item.copy(quantity = addItem)
        // The position is stored on the view model before the cart call.
        fragment.viewModel.selectedIndex = index

        analytics.trackEvent(item, index, "af_add_to_cart")
        // Example: a null quantity counts as 0, so the order item carries 1 and the item's
        // quantity becomes 1.
        val count = addItem + 1

        val orderItem = OrderItem(
            itemId = item.itemId.orEmpty(),
            quantity = count,
            sellerId = item.sellerId.orEmpty()
        )
        // The item is mutated in place, so the cell bound to it reads the new quantity.
        item.quantity = count
        fragment.viewModel.pendingItem = fragment.viewModel.toCartItem(orderItem)
        // addOrUpdateItem receives false as its second argument.
        fragment.cartViewModel.addOrUpdateItem(orderItem, false)

        // The product-added event is tracked with the position after the cart call has been made.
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
        // Nothing happens while the reference holds no bar.
        snackbarRef.element?.dismiss()
        return Unit
    }
}

/**
 * Resolves the lazy owner on first invoke and returns its ViewModelStore; B through E below behave
 * identically.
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

/**
 * Returns the fragment's arguments, or throws IllegalStateException naming the fragment when they
 * are null; the B variant is identical.
 */
private class FragmentArgumentsSupplier(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}

private class FragmentArgumentsSupplierB(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}

/**
 * Returns the fragment it was built with; B and C are identical.
 */
private class FragmentSupplier(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment
}

private class FragmentSupplierB(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment
}

private class FragmentSupplierC(val fragment: Fragment) : LambdaBase(0), () -> Any {
    override fun invoke() = fragment
}

/**
 * Prefers the owner's default factory when the owner implements
 * HasDefaultViewModelProviderFactory, and otherwise uses the fragment's own; B through D are
 * identical.
 */
private class FragmentOrOwnerFactorySupplier(
    val fragment: Fragment,
    val ownerLazy: Lazy<ViewModelStoreOwner>
) : LambdaBase(0), () -> Any {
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

/**
 * Performs the same lookup for creation extras, falling back to CreationExtras.Empty; B through E
 * are identical.
 */
private class CreationExtrasSupplier(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), () -> Any {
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

/**
 * Calls block on every invoke without caching the owner; B through E are identical.
 */
private class ViewModelOwnerSupplier(private val block: () -> ViewModelStoreOwner) :
    LambdaBase(0), () -> Any {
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
