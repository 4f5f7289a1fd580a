/*
 * Shows a paged, two-column product grid for a fashion search, collection, brand or category, with
 * filter chips, a filter badge, a sort order and a delivery address check. Navigation args and
 * values saved in shared preferences are turned into a category path and a matching id-level
 * string, which loadProducts passes to FashionPlpViewModel.searchProducts. Result pages come back
 * through the products LiveData, are appended to plpItems, and the grid adapter is rebuilt from
 * that list. onResume decides between a full reload and redrawing the cached list. Filter and
 * delivery bottom sheets call reload when they finish, which clears the list and starts again from
 * the first page.
 */
package com.syverio.appcompania.views.fashion.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FilterPlp
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionPlpViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import unnamed.CategoryUtils as AnalyticsHelper
import unnamed.CustomSnackbar as AppSnackbar
import unnamed.BaseFragment
import unnamed.DialogFragmentWrapper
import unnamed.FashionPlpFragmentArgs
import unnamed.FashionPlpToDetailAction
import unnamed.FragmentFashionPlpBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.PlpAdapter
import unnamed.PlpSelectedFilterListAdapter
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper

/**
 * Acts as the listener for both the product grid and the selected-filter chip list. The binding
 * and adapters exist only between onCreateView and view destruction, so every helper that touches
 * binding must run inside that window.
 */
class FashionPlpFragment : BaseFragment(), PlpAdapter.Listener,
    PlpSelectedFilterListAdapter.Listener {

    /**
     * Created at the end of each loadProducts call, so it stays null until the first load has run.
     */
    private var filterSheet: DialogFragmentWrapper? = null
    private lateinit var binding: FragmentFashionPlpBinding

    private val plpViewModel by viewModels<FashionPlpViewModel>()
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    private val localOrderFormViewModel by viewModels<LocalOrderFormViewModel>()
    private val cartViewModel by viewModels<CartViewModel>()
    lateinit var storageDataHelper: StorageDataHelper
    /**
     * Set in setupUI from whether the searchKeyword nav arg is null or empty.
     */
    private var isSearchEmpty = true
    private var productAdapter: PlpAdapter? = null
    private lateinit var plpSelectedFilterListAdapter: PlpSelectedFilterListAdapter
    /**
     * Set when a back tap only closes the mini cart; any cartResponse update clears it again.
     */
    private var backPressHandled = false
    private var deliveryMethodsSheet: DialogFragmentWrapper? = null
    /**
     * Holds the link arg only when searchType is "collection". It is sent to analytics as the list
     * id and passed as a navigation argument to the detail screen.
     */
    private var collectionId = ""
    /**
     * Flipped to true once a non-blank keyword is loaded and never reset here. It selects the
     * search title and the no-results view over the category title and the empty state.
     */
    private var isCategorySearch = false
    /**
     * Accumulates every page delivered for the current search. loadProducts(true) clears it, and
     * the grid adapter is built from a de-duplicated copy of it.
     */
    private var plpItems = ArrayList<PlpItem>()
    /**
     * Reference to the last list appended, compared by identity in the products observer.
     */
    private var lastDeliveredPage: Any? = null
    lateinit var window: Window

    companion object {
        private const val DEFAULT_POSITION = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // root itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_fashion_plp,
            container,
            false
        )

        // Must exist before setupUI, which writes the "orderBy" label through it on a new search.
        storageDataHelper = StorageDataHelper(requireContext())

        // Binding to viewLifecycleOwner stops data-bound views updating after the view is
        // destroyed while the fragment lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = plpViewModel
        plpViewModel.loadAccessTokens()
        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )
        // Observers are registered before setupUI, so any value the view models already hold
        // reaches the UI right away.
        setupObservers()
        setupListeners()
        setupUI()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupObservers() {
        // LiveData re-delivers its latest value to each new observer, for example after the view
        // is recreated. The identity check keeps that replayed page from being appended to
        // plpItems a second time. An empty or null page shows the empty or no-results state
        // instead.
        plpViewModel.products.observe(viewLifecycleOwner) { items ->
            hideLoader()
            if (items.isNullOrEmpty()) {
                updateContentState()
            } else if (items !== lastDeliveredPage) {
                lastDeliveredPage = items
                plpItems.addAll(items)
                showTitleOrMessage(plpViewModel.screenTitle)
                setupProductList()
            }
        }
        plpViewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading == true) showLoading() else hideLoader()
        }
        plpViewModel.productsError.observe(viewLifecycleOwner) {
            hideLoader()
            updateContentState()
        }
        // A cart refresh means any earlier back tap that only closed the mini cart is finished.
        cartViewModel.cartResponse.observe(viewLifecycleOwner) {
            backPressHandled = false
        }
        // Any order form update refreshes the address shown in the search toolbar.
        localOrderFormViewModel.orderForm.observe(viewLifecycleOwner) {
            binding.searchToolbar.getAddress()
        }
    }

    private fun setupListeners() {
        binding.backButton.setOnClickListener { handleBack() }

        // Scrolls the product grid back to the first item
        binding.scrollTopButton.setOnClickListener {
            binding.productList.smoothScrollToPosition(0)
        }

        // Tapping the search field goes back rather than editing in place, the same as the toolbar
        // back button.
        binding.searchToolbar.mBinding?.searchInputLayout?.editText?.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.searchToolbar.mBinding?.filterButton?.setOnClickListener {
            navigateToFilter()
        }

        binding.searchToolbar.mBinding?.searchBackButton?.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.searchToolbar.mBinding?.addressText?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        binding.searchToolbar.mBinding?.addressArrow?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        binding.filterHeader.filterButton.setOnClickListener { navigateToFilter() }
    }

    private fun setupUI() {
        // Chips scroll horizontally in one row.
        val layoutMgr = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        binding.selectedFiltersList.layoutManager = layoutMgr
        binding.selectedFiltersList.setHasFixedSize(true)

        // Installs the grid layout, scroll listener and an adapter over the still empty plpItems
        // before any results arrive.
        setupProductList()

        plpSelectedFilterListAdapter =
            PlpSelectedFilterListAdapter(plpViewModel.selectedFilters, this, 8)
        binding.selectedFiltersList.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.selectedFiltersList.adapter = plpSelectedFilterListAdapter

        binding.scrollTopButton.visibility = View.INVISIBLE
        hideProductList()
        showLoading()

        // Safe Args delegate. The same args are read again in loadProducts to build the query.
        val safeArgs: FashionPlpFragmentArgs by navArgs()
        isSearchEmpty = safeArgs.searchKeyword.isNullOrEmpty()

        // loadProducts sets isNewSearch on every clearing load, so this branch runs whenever the
        // view is created after such a load. It wipes the saved filters and the sort choice, and
        // resets the search state back to the relevance ordering.
        if (plpViewModel.isNewSearch.value == true) {
            SharedPreferenceUtils.saveSelectedFilters(emptyList(), requireContext())
            plpViewModel.resetSearch()
            storageDataHelper.putString("orderBy", "Relevancia")
            SharedPreferenceUtils.clearSelectedOrderBy(requireContext())
            plpViewModel.orderBy.value = "Relevancia"
        }
    }

    override fun onResume() {
        super.onResume()

        // Light status bar flag plus a white bar, so the icons are drawn dark against the white
        // background.
        window = requireActivity().window
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_white)

        // Redraws from cache only when all of these hold: coming back from detail or waiting on an
        // order form reload, products already loaded, and totalProducts above zero. For example,
        // returning from detail with 40 products skips the reload; the same return with
        // totalProducts 0 reloads.
        val categoryDetailsSaved = plpViewModel.hasLoadedProducts()
        if ((!plpViewModel.isReturningFromDetail && !plpViewModel.shouldReloadOrderForm) ||
            !categoryDetailsSaved || plpViewModel.totalProducts <= 0
        ) {
            reload()
        } else {
            showTitleOrMessage(plpViewModel.screenTitle)
            setupProductList()
            // Cleared so the next plain resume reloads again.
            plpViewModel.isReturningFromDetail = false
        }

        // The flag is cleared before loading, so one request triggers a single forced order form
        // load.
        if (plpViewModel.shouldReloadOrderForm) {
            plpViewModel.shouldReloadOrderForm = false
            localOrderFormViewModel.loadOrderForm(true)
        }

        // The cart and the delivery address are checked on every resume, whichever branch ran
        // above.
        cartViewModel.loadCart()
        checkDeliveryAddress()
    }

    private fun showTitleOrMessage(nameCategory: String) {
        // Branch order matters: a keyword search always shows the search title, even when
        // nameCategory is set. A blank name with no search hides the whole title container.
        when {
            isCategorySearch -> {
                binding.titleContainer.visibility = View.VISIBLE
                binding.searchTitle.visibility = View.VISIBLE
                binding.titleText.visibility = View.GONE
            }

            nameCategory.isNotBlank() -> {
                binding.titleText.visibility = View.VISIBLE
                binding.searchTitle.visibility = View.GONE
                binding.titleContainer.visibility = View.VISIBLE
                binding.titleText.text = nameCategory
            }

            else -> {
                hideMessage()
                binding.searchTitle.visibility = View.GONE
            }
        }
    }

    private fun hideMessage() {
        binding.titleContainer.visibility = View.GONE
    }

    private fun showDeliveryMethodsMenu() {
        // The sheet's completion callback reloads products and then rechecks the address, since a
        // changed delivery method can change both.
        DialogFragmentWrapper(1, {
            reload()
            checkDeliveryAddress()
        }).show(
            requireActivity().supportFragmentManager,
            "MyShoppingDeliveryMethodsBottomMenu"
        )
    }

    private fun navigateToFilter() {
        // Does nothing until loadProducts has created the sheet.
        filterSheet?.show(requireActivity().supportFragmentManager, "fashion_plp_filters")
    }

    override fun onFiltersSelected(selectedFilterList: List<FilterPlp>) {
        // The chosen filters are stored as JSON in the "data" preferences. reload then reads the
        // filter list back through SharedPreferenceUtils and rebuilds the query from it.
        requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit().putString("DataSelectedFilterList", Gson().toJson(selectedFilterList)).apply()
        updateFilterBadge(selectedFilterList.size)
        setFilterBarVisible(selectedFilterList.isNotEmpty())
        reload()
    }

    private fun handleBack() {
        // A back tap first closes an open mini cart. Only when none is open does it pop the
        // screen.
        if (cartViewModel.isMiniCartOpen) {
            cartViewModel.isMiniCartOpen = false
            backPressHandled = true
        } else {
            requireActivity().onBackPressed()
        }
    }

    private fun reload() {
        // Refreshes the toolbar address first, so the address-changed flag checked below is
        // current.
        binding.searchToolbar.getAddress()
        plpViewModel.resetSearch()
        hideProductList()
        hideNoResults()
        binding.emptyStateContainer.visibility = View.GONE
        // Clears the view model's empty flag before loading, so a stale empty result from the last
        // search does not linger.
        plpViewModel.emptyResult.value = false

        showLoading()

        val filtersCount = SharedPreferenceUtils.getSelectedFilters(requireContext()).size
        updateFilterBadge(filtersCount)
        setFilterBarVisible(filtersCount > 0)

        // true clears plpItems and marks a new search, so results start again from the first page.
        loadProducts(true)

        if (binding.searchToolbar.getCahngeAddress()) {
            // Declared before assignment so the dismiss lambda can reach the same snackbar. The
            // padding uses densityDpi/160 as the dp-to-px factor, so at 480 dpi it is 3 × 50 = 150
            // px.
            var resultado: AppSnackbar? = null
            resultado = AppSnackbar.make(
                requireView(),
                getString(R.string.deliverymethods_address_have_been_updated),
                { resultado?.dismiss() },
                null
            )
            // Lift the snackbar 50dp above the bottom edge
            resultado?.view?.setPadding(
                0,
                0,
                0,
                (requireContext().resources.displayMetrics.densityDpi.toFloat() / 160 * 50.0f).toInt()
            )
            resultado?.show()
            // Resetting the toolbar flag keeps the notice from showing again on the next reload.
            binding.searchToolbar.setCahngeAddress(false)
        }
    }

    private fun setFilterBarVisible(visible: Boolean) {
        if (visible) {
            binding.selectedFiltersList.visibility = View.VISIBLE
        } else {
            binding.selectedFiltersList.visibility = View.GONE
        }
    }

    /**
     * Caps the badge text: 0 or less hides it, 3 shows "3", 10 shows "10" and 11 shows "10+".
     * INVISIBLE keeps its layout space.
     */
    private fun updateFilterBadge(count: Int) {
        when {
            count <= 0 -> binding.filterCountBadge.visibility = View.INVISIBLE
            count > 10 -> {
                binding.filterCountBadge.text = "10+"
                binding.filterCountBadge.visibility = View.VISIBLE
            }

            else -> {
                binding.filterCountBadge.text = count.toString()
                binding.filterCountBadge.visibility = View.VISIBLE
            }
        }
    }

    private fun setupProductList() {
        // Keeps the scroll position across rebuilds, but only while the grid is visible. A list
        // hidden by reload starts again at the top.
        val savedState = if (binding.productList.visibility == View.VISIBLE)
            binding.productList.layoutManager?.onSaveInstanceState() else null
        val layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Clearing first keeps the listeners from stacking, since this method runs after every
        // page.
        binding.productList.clearOnScrollListeners()
        binding.productList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With two staggered columns, the first position reported for the first column
                // decides whether the scroll-to-top button shows.
                val firstVisible =
                    layoutManager.findFirstVisibleItemPositions(null).firstOrNull() ?: 0
                binding.scrollTopButton.visibility =
                    if (firstVisible > 0) View.VISIBLE else View.INVISIBLE
                // Requests the next page once the end of the grid is reached
                if (dy > 0 && !recyclerView.canScrollVertically(1) &&
                    plpItems.size < plpViewModel.totalProducts
                ) {
                    loadProducts(false)
                }
            }
        })
        binding.productList.layoutManager = layoutManager
        // The adapter gets a de-duplicated snapshot of plpItems. Later appends reach the screen
        // only when this method runs again.
        val adapter = PlpAdapter(plpItems.distinctBy { it.itemId }, this, null, "none", "")
        productAdapter = adapter
        binding.productList.adapter = adapter
        // Restored after the adapter is set, so the saved positions apply to the new data.
        savedState?.let { layoutManager.onRestoreInstanceState(it) }
        binding.productList.visibility = View.VISIBLE
    }

    private fun hideProductList() {
        binding.productList.visibility = View.GONE
    }

    private fun showEmptyState() {
        // The title and text depend on whether filters are applied. The filter header stays
        // visible then, so the user can change filters.
        if (plpViewModel.selectedFilters.isNotEmpty()) {
            binding.filterHeaderContainer.visibility = View.VISIBLE
            binding.emptyStateLayout.setTitle(getString(R.string.fashion_title_empty_filtered_list_product))
            binding.emptyStateLayout.setDescription(getString(R.string.fashion_content_empty_filtered_list_product))
        } else {
            binding.filterHeaderContainer.visibility = View.GONE
            binding.emptyStateLayout.setTitle(getString(R.string.fashion_title_empty_list_product))
            binding.emptyStateLayout.setDescription(getString(R.string.fashion_content_empty_list_product))
        }
        binding.emptyStateContainer.visibility = View.VISIBLE
        binding.emptyStateLayout.emptyContainer.setBackgroundColor(resources.getColor(R.color.color_white))
    }

    private fun updateContentState() {
        hideProductList()
        // A keyword search with no filters shows the dedicated no-results view. Every other empty
        // case uses the empty-state layout, with text that depends on the filters.
        if (isCategorySearch) {
            if (plpViewModel.selectedFilters.isEmpty()) {
                hideMessage()
                binding.emptyStateContainer.visibility = View.GONE
                binding.noResultsView.visibility = View.VISIBLE
                binding.filterHeaderContainer.visibility = View.GONE
            } else {
                hideNoResults()
                showEmptyState()
            }
        } else {
            hideMessage()
            hideNoResults()
            showEmptyState()
        }
    }

    private fun showLoading() {
        // The filter header stays visible while loading, and the empty and no-results views are
        // hidden so only the shimmer shows.
        binding.filterHeaderContainer.visibility = View.VISIBLE
        binding.emptyStateContainer.visibility = View.GONE
        binding.noResultsView.visibility = View.GONE
        binding.shimmerLoading.visibility = View.VISIBLE
        binding.shimmerLoading.startShimmer()
    }

    private fun hideLoader() {
        binding.shimmerLoading.stopShimmer()
        binding.shimmerLoading.visibility = View.GONE
    }

    private fun hideNoResults() {
        binding.noResultsView.visibility = View.GONE
    }

    /**
     * Builds the whole query from nav args and saved preferences, then asks the view model for a
     * page. cleanList true starts a new search; false fetches the next page and appends to the
     * current list.
     */
    private fun loadProducts(cleanList: Boolean) {
        plpViewModel.selectedFilters = SharedPreferenceUtils.getSelectedFilters(requireContext())
        if (cleanList) {
            plpItems.clear()
        }

        // The saved label is mapped to a sort key only when it differs from the view model's
        // current label. Any unknown label, including "Relevancia", maps to OrderByScoreDESC.
        val orderByCurrent = storageDataHelper.getString("orderBy")
        if (orderByCurrent != plpViewModel.orderBy.value) {
            plpViewModel.orderBy.value = orderByCurrent
            binding.productList.visibility = View.GONE
            showLoading()
            saveOrderBy(
                when (orderByCurrent) {
                    "Más vendidos" -> "OrderByTopSaleDESC"
                    "Descuento" -> "OrderByBestDiscountDESC"
                    "Menor precio" -> "OrderByPriceASC"
                    "Mayor precio" -> "OrderByPriceDESC"
                    else -> "OrderByScoreDESC"
                }
            )
        }

        val selectedFilter = SharedPreferenceUtils.getSelectedFilters(requireContext())
        // The sort key actually sent is read back from preferences here, not from the label
        // mapping above.
        val orderBySelected = SharedPreferenceUtils.getPreferences(requireContext())
            .getString("DataSelectedOrderBy", "")

        plpSelectedFilterListAdapter.updateList(selectedFilter)
        updateFilterBadge(selectedFilter.size)
        setFilterBarVisible(selectedFilter.isNotEmpty())

        if (cleanList) {
            plpViewModel.isNewSearch.value = true
        }

        val safeArgs: FashionPlpFragmentArgs by navArgs()
        val queryStringFilter = safeArgs.searchKeyword ?: ""
        val typeSearch = safeArgs.searchType ?: ""
        val catalogId = safeArgs.titleToShow ?: ""
        var categoryIdLevels = safeArgs.map ?: ""
        var categoryPathVal = safeArgs.link ?: ""

        // Collection searches keep the link as the list id for analytics and navigation.
        if (typeSearch == "collection") collectionId = categoryPathVal

        // For a keyword search, each saved category is appended to the path with a slash, and one
        // "category-1" level is added per category; the trailing separator is then dropped. With
        // link "moda/" and categories [jeans], the path becomes "moda/jeans" and an empty map
        // becomes "category-1".
        if (queryStringFilter.isNotBlank()) {
            val selectedCategories = SharedPreferenceUtils.getSelectedCategories(requireContext())
            isCategorySearch = true
            for (category in selectedCategories) {
                categoryPathVal = categoryPathVal + category + "/"
                categoryIdLevels += "category-1,"
            }
            if (selectedCategories.isNotEmpty()) {
                categoryPathVal = categoryPathVal.dropLast(1)
                categoryIdLevels = categoryIdLevels.dropLast(1)
            }
        }

        // Collection and brand searches add the stored category at one or two levels.
        // "/Mujer/Vestidos/" is trimmed and lowercased to "mujer/vestidos", appended as
        // "<path>/mujer/vestidos" with ",category-1,category-2" added to the levels.
        if (typeSearch == "collection" || typeSearch == "brand") {
            var storedCategory =
                requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
                    .getString("fashionSearchCategory", "") ?: ""

            // Strip the leading and trailing slash of the stored category path
            if (storedCategory.isNotBlank()) {
                if (storedCategory[0] == '/') {
                    storedCategory = storedCategory.drop(1)
                }
                if (storedCategory[storedCategory.length - 1] == '/') {
                    storedCategory = storedCategory.dropLast(1)
                }
            }

            if (storedCategory.isNotBlank()) {
                val categories = storedCategory.split("/")
                if (categories.size > 1) {
                    val categoryPath = categories[0].lowercase() + "/" + categories[1].lowercase()
                    categoryPathVal = "$categoryPathVal/$categoryPath"
                    categoryIdLevels += ",category-1,category-2"
                } else {
                    categoryPathVal = categoryPathVal + "/" + categories[0].lowercase()
                    categoryIdLevels += ",category-1"
                }
            }
        }

        val hasFilters = selectedFilter.isNotEmpty()
        // Each filter adds a path segment and a matching key, so the path and the levels stay
        // aligned. With path "moda", levels "c", a value filter "rojo" keyed "color" and a range
        // 100 to 200, the result is "moda/rojo/100 TO 200" and "c,color,priceRange".
        if (hasFilters) {
            val filterQuery = StringBuilder()
            val filterCategory = StringBuilder()

            filterQuery.append("$categoryPathVal/")
            filterCategory.append("$categoryIdLevels,")

            for (filter in selectedFilter) {
                // A filter can add both a value segment and a range segment, or neither.
                val filterValue = filter.values?.value
                if (filterValue != null) {
                    filterQuery.append("$filterValue/")
                    filterCategory.append("${filter.values?.key},")
                }

                filter.rangeValueSelected?.let {
                    filterQuery.append("${it.from} TO ${it.to}/")
                    filterCategory.append("priceRange,")
                }
            }
            categoryPathVal = filterQuery.toString().dropLast(1)
            categoryIdLevels = filterCategory.toString().dropLast(1)
        }

        binding.searchToolbar.setSearchKeyword(queryStringFilter)
        val order = orderBySelected ?: "OrderByScoreDESC"
        plpViewModel.searchProducts(
            hasFilters,
            queryStringFilter,
            order,
            categoryPathVal,
            categoryIdLevels,
            cleanList
        )
        // The title comes from the titleToShow arg. It is reused for the page view event, for list
        // analytics and as a navigation argument.
        plpViewModel.screenTitle = catalogId

        FirebaseAnalytics.getInstance(requireContext()).logEvent("pageview", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, plpViewModel.screenTitle)
        })

        showTitleOrMessage(catalogId)

        // A new filter sheet is built on every load, so it carries the current title; closing it
        // triggers a full reload.
        filterSheet = DialogFragmentWrapper(8, {
            reload()
        }, plpViewModel.screenTitle)
    }

    private fun saveOrderBy(value: String) {
        requireContext()
            .getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit()
            .putString("DataSelectedOrderBy", value)
            .apply()
    }

    private fun checkDeliveryAddress() {
        // Without a saved delivery address the screen cannot be used. The activity shows a message
        // and the fragment leaves at once, which assumes the host is MainActivity.
        if (SharedPreferenceUtils.getDeliveryAddress(requireContext()) == null) {
            (activity as MainActivity).showMessage(getString(R.string.deliverymethods_buy_recieve_order_navigate))
            requireActivity().onBackPressed()
        }
    }

    override fun onItemSelected(plpItem: PlpItem, adapterPosition: Int) {
        // Removing the scroll listeners stops paging requests from firing while the screen
        // navigates away.
        binding.productList.clearOnScrollListeners()

        val analytics = FirebaseAnalytics.getInstance(requireContext())
        val listName = plpViewModel.screenTitle
        val idList = collectionId
        // Builds a single item bundle in the select_item shape; keys whose source field is null
        // are left out. Currency is always "COP", and the index is the adapter position.
        val item = Bundle()
        if (plpItem.itemId != null) {
            item.putString("item_id", plpItem.itemId)
        }
        if (plpItem.productTitle != null) {
            item.putString("item_name", plpItem.productTitle)
        }
        item.putString("currency", "COP")
        if (plpItem.discountPercent != null) {
            item.putDouble("discount", plpItem.discountPercent ?: 0.0)
        }
        item.putLong("index", adapterPosition.toLong())
        if (plpItem.brand != null) {
            item.putString("item_brand", plpItem.brand)
        }
        item.putString("item_category", AnalyticsHelper.getCategoryLevel(plpItem.categories?.firstOrNull(), 1))
        item.putString("item_category2", AnalyticsHelper.getCategoryLevel(plpItem.categories?.firstOrNull(), 2))
        if (plpItem.averageRating != null) {
            item.putString("item_category3", plpItem.averageRating.toString())
        }
        item.putString("item_list_id", idList)
        item.putString("item_list_name", listName)
        if (plpItem.price != null) {
            item.putDouble("price", plpItem.price.toString().toDouble())
        }
        val params = Bundle().apply {
            putString("section", "plp :: $listName")
            putString("item_list_id", idList)
            putString("item_list_name", listName)
            putParcelableArray("items", arrayOf<Parcelable>(item))
        }
        analytics.logEvent("select_item", params)

        // Makes the next onResume redraw the cached list instead of reloading, as long as products
        // were loaded.
        plpViewModel.isReturningFromDetail = true
        val cartOrderItem = OrderItems(
            plpItem.itemId ?: "",
            plpItem.quantity ?: 0,
            plpItem.sellerId ?: ""
        )
        // NavController.navigate throws when the action is not valid from the current destination,
        // for example after a double tap. That exception is logged and the tap is ignored.
        try {
            findNavController()
                .navigate(
                    FashionPlpToDetailAction(
                        cartOrderItem.id,
                        adapterPosition.toString(),
                        plpViewModel.screenTitle,
                        collectionId
                    )
                )
        } catch (e: Exception) {
            Log.d("Error", e.toString())
        }
    }

    override fun onItemInfoClicked(plpItem: PlpItem) {
        // International sellers get their own dialog. Otherwise a dialog shows only when the item
        // has a partner offer description.
        if (plpItem.isInternationalSeller == true) {
            showInternationalSellerDialog(requireContext())
        } else {
            plpItem.partnerOffer?.description?.let { description ->
                showPartnerOfferDialog(
                    requireContext(),
                    description
                )
            }
        }
    }
}
