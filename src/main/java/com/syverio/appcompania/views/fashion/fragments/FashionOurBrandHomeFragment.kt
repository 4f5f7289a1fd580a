/*
 * Shows a fashion brand landing screen built entirely from the navigation argument. The screen has
 * a horizontally paging banner carousel that auto-advances every five seconds, a two-column
 * category grid, and a recommended-products carousel whose first entry also triggers a product
 * search. Session tokens from shared preferences are copied into the view model before any content
 * is set up. Banner, category and recommended clicks all pass through handleRedirect, which opens
 * a product list, a product detail, a web view or the alternative login, or does nothing for
 * unknown types. The banner timer is created in onViewCreated, silenced through the paused flag
 * between onPause and onResume, and cancelled in onDestroyView.
 */
package com.syverio.appcompania.views.fashion.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FashionParametrizationCategories
import com.syverio.appcompania.models.fashion.FashionParametrizationRedirect
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionOurBrandHomeViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionPlpViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Timer
import java.util.TimerTask
import unnamed.ActionFashionOurBrandHomeToFashionPlp
import unnamed.ActionFashionOurBrandToFashionPdp
import unnamed.AssociationResult
import unnamed.FashionBannersAdapter as BannerAdapter
import unnamed.BannerListeners
import unnamed.BannerScrollListener
import unnamed.BaseFragment
import unnamed.ProductsAdapter as CarrouselAdapter
import unnamed.FashionCategoriesAdapter as CategoriesAdapter
import unnamed.CustomSnackbar
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DeliveryMethodsBottomMenu
import unnamed.FashionOurBrandHomeFragmentArgs
import unnamed.FragmentFashionOurBrandHomeBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.SharedPreferenceUtils as SessionTokens
import unnamed.joinFirst
import unnamed.joinLast
import unnamed.trimSlashes

/**
 * Acts as its own listener for banner, category, product and recommended clicks, so every adapter
 * built in onViewCreated is handed this fragment.
 */
class FashionOurBrandHomeFragment : BaseFragment(), BannerListeners.BannerClickListener,
    CategoriesAdapter.CategoryClickListener, CarrouselAdapter.PlpItemClickListener,
    CarrouselAdapter.RecommendedClickListener {

    companion object {
        /**
         * Position the banner auto-scroll wraps back to after reaching the last banner.
         */
        const val INITIAL_POSITION = 0
    }

    /**
     * Fragment-scoped. It holds the session tokens, the recommended products, the collection id
     * and the selected brand that the navigation calls below read.
     */
    private val ourBrandViewModel: FashionOurBrandHomeViewModel by viewModels()
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    private val cartViewModel by viewModels<CartViewModel>()
    private val plpViewModel by viewModels<FashionPlpViewModel>()

    /**
     * Assigned and used only in onResume.
     */
    private lateinit var window: Window
    private lateinit var binding: FragmentFashionOurBrandHomeBinding
    private lateinit var ourBrandCategoriesAdapter: CategoriesAdapter
    private lateinit var ourBrandBannersAdapter: BannerAdapter
    /**
     * Nullable because it is created only when the recommended list exists and is non-empty.
     */
    private var carrouselAdapter: CarrouselAdapter? = null
    /**
     * Replaced by a fresh Timer in onViewCreated, because a cancelled java.util.Timer refuses new
     * schedules.
     */
    private var bannerTimer = Timer()
    /**
     * Index the auto-scroll task last scrolled to; it is changed only inside posted runnables on
     * the UI thread.
     */
    private var currentBannerPosition = 0
    /**
     * Stays 0 when there are no banners, and in that case no timer task is scheduled.
     */
    private var bannerCount = 0
    /**
     * While true, the timer keeps firing but each run skips scrolling.
     */
    private var paused = false
    /**
     * Source for the recommended carousel; it is deduplicated by itemId before being shown.
     */
    private var plpItems = arrayListOf<PlpItem>()
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFashionOurBrandHomeBinding.inflate(inflater, container, false)
        // Reads the order form JSON stored under "orderForm" in the "data" preferences; a missing
        // or empty value yields null and skips the cart setup.
        val orderFormJson = requireContext().getSharedPreferences(
            "data",
            Context.MODE_PRIVATE
        ).getString("orderForm", "")
        val orderForm = if (orderFormJson.isNullOrEmpty()) {
            null
        } else {
            // Parsed with Gson into AssociationResult, whose orderFormId is passed to the cart
            // view model.
            Gson().fromJson(orderFormJson, AssociationResult::class.java)
        }
        // The cart view model is keyed to the id of the order form saved under "orderForm", when
        // there is one.
        orderForm?.let { cartViewModel.setSearchText(it.orderFormId) }
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Only silences the banner task; the timer keeps running so scrolling resumes once
        // onResume clears the flag.
        paused = true
    }

    override fun onDestroyView() {
        // Stops future runs of the banner task once the view is torn down; a new timer is made the
        // next time the view is created.
        bannerTimer.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The white status bar with light-status-bar icons is reapplied on every resume, not only
        // the first.
        window = requireActivity().window
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_white)
        paused = false
        // loading works as a one-shot flag: the first resume that sees it set clears it and forces
        // an order form sync.
        if (ourBrandViewModel.loading) {
            ourBrandViewModel.loading = false
            localOrderFormViewModel.syncOrderForm(true)
        }

        // Hides the bottom navigation for this screen, bound to the view lifecycle.
        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )
        // The cart is refreshed on every resume.
        cartViewModel.refreshCart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The product-list view model is reset and given its tokens before the search issued
        // further down.
        plpViewModel.resetUpdateSignal()
        plpViewModel.loadAccessTokens()

        loadAuthTokens()

        // Every section first enters a loading state; because the data is already in the
        // navigation argument, the loaders are stopped again a few steps later.
        binding.ourBrandBannersRecyclerView.visibility = View.GONE
        binding.loaderSearchView.visibility = View.VISIBLE
        binding.loaderSearchView.start()
        showEmptyState()
        binding.loaderCategories.visibility = View.VISIBLE
        binding.loaderCategories.start()
        binding.FashionEmptyStateBrands.visibility = View.GONE
        binding.FashionEmptyStateBrandsActive.visibility = View.GONE
        binding.loaderBrands.visibility = View.VISIBLE

        // Banners, categories and recommended products all come from this argument; nothing in
        // this fragment fetches them.
        val args: FashionOurBrandHomeFragmentArgs by navArgs()
        val fashionOurBrandData = args.fashionParametrizationOurBrands

        binding.loaderSearchView.stop()
        binding.loaderSearchView.visibility = View.GONE
        if (fashionOurBrandData.banners.isNotEmpty()) {
            binding.ourBrandBannersRecyclerView.visibility = View.VISIBLE
            // Cleared first because PagerSnapHelper.attachToRecyclerView throws
            // IllegalStateException when an OnFlingListener is already set.
            binding.ourBrandBannersRecyclerView.onFlingListener = null
            PagerSnapHelper().attachToRecyclerView(binding.ourBrandBannersRecyclerView)
            binding.ourBrandBannersRecyclerView.addOnScrollListener(
                BannerScrollListener(
                    this
                )
            )
            ourBrandBannersAdapter = BannerAdapter(fashionOurBrandData.banners, this)
            binding.ourBrandBannersRecyclerView.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            binding.ourBrandBannersRecyclerView.adapter = ourBrandBannersAdapter
            // Example: with 3 banners the timer shows positions 1, 2, 0, 1 and so on every 5 s,
            // starting 5 s after the view is created.
            bannerCount = fashionOurBrandData.banners.size
            currentBannerPosition = 0
            bannerTimer = Timer()
            bannerTimer.scheduleAtFixedRate(
                BannerAutoScrollTask(),
                5000,
                5000
            )
        } else {
            binding.ourBrandBannersRecyclerView.visibility = View.GONE
        }

        binding.loaderCategories.visibility = View.GONE
        binding.loaderCategories.stop()
        if (fashionOurBrandData.categories.isNotEmpty()) {
            binding.ourBrandCategoriesRecyclerView.visibility = View.VISIBLE
            binding.FashionEmptyStateBrands.visibility = View.GONE
            // Categories fill a two-column grid; an empty list goes to showEmptyState instead.
            ourBrandCategoriesAdapter = CategoriesAdapter(fashionOurBrandData.categories, this)
            binding.ourBrandCategoriesRecyclerView.layoutManager =
                GridLayoutManager(activity, 2)
            binding.ourBrandCategoriesRecyclerView.adapter = ourBrandCategoriesAdapter
        } else {
            showEmptyState()
        }

        // Only the first recommended entry's image and redirect are used. An empty list hides the
        // categories layout, and a null list leaves the screen unchanged.
        fashionOurBrandData.recommendedProducts?.let { recommendedCategory ->
            if (recommendedCategory.isNotEmpty()) {
                ourBrandViewModel.recommendedProducts = recommendedCategory
                // A null or blank image becomes an empty logo URL for the carousel.
                val logoUrl = recommendedCategory[0].image.let { url ->
                    if (url.isNullOrBlank()) {
                        ""
                    } else {
                        url
                    }
                }

                with(ourBrandViewModel) {
                    recommendedCategory[0].redirect?.let { redirect ->
                        val categoryRedirectType = redirect.categoryRedirectType
                        with(redirect) {
                            // Brand and collection searches are narrowed by the stored fashion category path
                            val plpRedirectType = when (type) {
                                "brand" -> {
                                    // Example for a brand: a stored category with two or more
                                    // levels gives the path brand/joinLast with map
                                    // "brand,category-1,category-2". One level gives joinFirst
                                    // with "brand,category-1", and a blank category gives the bare
                                    // brand with "brand".
                                    val brandPath = value
                                    val searchCategory = (
                                        context.getSharedPreferences("data", Context.MODE_PRIVATE)
                                            .getString("fashionSearchCategory", "") ?: ""
                                    ).trimSlashes()
                                    if (searchCategory.isNotBlank()) {
                                        // The number of "/"-separated levels decides whether
                                        // category-2 is added to the search map.
                                        val categoryLevels = searchCategory.split("/")
                                        if (categoryLevels.size > 1) {
                                            Pair(
                                                "$brandPath/${categoryLevels.joinLast()}",
                                                "brand,category-1,category-2"
                                            )
                                        } else {
                                            Pair(
                                                "$brandPath/${categoryLevels.joinFirst()}",
                                                "brand,category-1"
                                            )
                                        }
                                    } else {
                                        Pair(brandPath, "brand")
                                    }
                                }

                                "category" -> Pair(
                                    categoryRedirectType.value,
                                    categoryRedirectType.map
                                )

                                "collection" -> {
                                    val collectionPath = value
                                    // Also stored as collectionId, which onProductClick passes on
                                    // to the product detail.
                                    collectionId = collectionPath
                                    val searchCategory = (
                                        context.getSharedPreferences("data", Context.MODE_PRIVATE)
                                            .getString("fashionSearchCategory", "") ?: ""
                                    ).trimSlashes()
                                    if (searchCategory.isNotBlank()) {
                                        val categoryLevels = searchCategory.split("/")
                                        if (categoryLevels.size > 1) {
                                            Pair(
                                                "$collectionPath/${categoryLevels.joinLast()}",
                                                "productClusterIds,category-1,category-2"
                                            )
                                        } else {
                                            Pair(
                                                "$collectionPath/${categoryLevels.joinFirst()}",
                                                "productClusterIds,category-1"
                                            )
                                        }
                                    } else {
                                        Pair(collectionPath, "productClusterIds")
                                    }
                                }

                                else -> Pair("", "")
                            }
                            // The list title comes from the redirect's nameToShow, or is empty
                            // when that is null.
                            titleStateFlow.value = nameToShow ?: ""
                            // The search is issued ordered by score using the derived path and
                            // map; types other than brand, category and collection reach this
                            // point with an empty path and map.
                            plpViewModel.searchProducts(
                                false,
                                "",
                                "OrderByScoreDESC",
                                plpRedirectType.first,
                                plpRedirectType.second,
                                true
                            )
                        }
                    }
                }

                binding.ourBrandProductsRecyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // Duplicates by itemId are dropped, keeping the first occurrence; all items with a
                // null itemId collapse into one entry, since the set accepts a single null.
                val filteredCarrousel = arrayListOf<PlpItem>()
                val seenIds = mutableSetOf<String?>()

                plpItems.forEach {
                    if (seenIds.add(it.itemId)) {
                        filteredCarrousel.add(it)
                    }
                }
                // The carousel gets source "carrousel" and the logo; this fragment handles both
                // its item clicks and its recommended-redirect click.
                carrouselAdapter = CarrouselAdapter(
                    items = filteredCarrousel,
                    listener = this,
                    clickListener = this,
                    source = "carrousel",
                    logoUrl = logoUrl
                )

                binding.ourBrandProductsRecyclerView.adapter = carrouselAdapter
            } else {
                // Hides the whole categories layout, not just the grid.
                hideCategories()
            }
        }

        // Five fields of the favorite-store view open the same delivery menu; when mBinding is
        // null, none of these listeners are attached.
        binding.ourBrandUserFavoriteStore.mBinding?.cantSearchResultsBTN?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        binding.ourBrandUserFavoriteStore.mBinding?.ourBrandProductsDate?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        binding.ourBrandUserFavoriteStore.mBinding?.textViewLabelCityTitle?.editText?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        binding.ourBrandUserFavoriteStore.mBinding?.linkRegion?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        binding.ourBrandUserFavoriteStore.mBinding?.textViewLabelCity?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        // Both empty-state variants get the same title and content.
        binding.FashionEmptyStateCategories.setContent(getString(R.string.fashion_content_empty_categories))
        binding.FashionEmptyStateCategories.setTitle(getString(R.string.fashion_title_empty_categories))

        binding.FashionEmptyStateCategoriesActive.setContent(getString(R.string.fashion_content_empty_categories))
        binding.FashionEmptyStateCategoriesActive.setTitle(getString(R.string.fashion_title_empty_categories))

        //LISTENERS
        cartViewModel.updateSignal.observe(viewLifecycleOwner) {}
        localOrderFormViewModel.syncFinished.observe(viewLifecycleOwner) {}
        plpViewModel.searchDataLiveData.observe(viewLifecycleOwner) {}
        // super is called only after the view is fully populated.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onProductClick(plpItem: PlpItem, position: Int) {
        // A missing itemId, quantity or seller defaults to "", 0 or "", and only the id is passed
        // on to navigation.
        val orderFormItem = OrderItems(
            id = plpItem.itemId ?: "",
            quantity = plpItem.quantity ?: 0,
            seller = plpItem.sellerId ?: ""
        )
        try {
            // The list position is passed as a string; navigation failures are logged rather than
            // rethrown.
            findNavController().navigate(
                ActionFashionOurBrandToFashionPdp(
                    orderFormItem.id,
                    "$position",
                    ourBrandViewModel.selectedBrand,
                    ourBrandViewModel.collectionId
                )
            )
        } catch (e: Exception) {
            Log.d("Error", "$e")
        }
    }

    override fun onRecommendedRedirectClick() {
        // Relies on recommendedProducts holding at least one entry, as stored in onViewCreated.
        ourBrandViewModel.recommendedProducts[0].redirect?.let { handleRedirect(it) }
    }

    override fun onCategoryClick(category: FashionParametrizationCategories, position: Int) {
        // Logs a ui_interaction event with the section, the category name (empty if null) and the
        // position as strings; a category with no redirect is only logged.
        FirebaseAnalytics.getInstance(requireContext()).logEvent(
            "ui_interaction",
            bundleOf(
                "section" to "shopfashion :: categorias",
                "element" to "${category.name ?: ""}",
                "position" to "$position"
            )
        )
        category.redirect?.let {
            handleRedirect(
                it,
            )
        }
    }

    override fun onProductInfoClick(plpItem: PlpItem) {
        // International sellers get their own dialog even when a partner offer exists; otherwise
        // the partner dialog opens only when the offer has a description.
        if (plpItem.isInternationalSeller == true) {
            showInternationalSellerDialog(requireContext())
        } else {
            plpItem.partnerOffer?.description?.let {
                showPartnerOfferDialog(requireContext(), it)
            }
        }
    }

    override fun onBannerClick(
        redirect: FashionParametrizationRedirect,
        position: Int
    ) {
        // Same analytics event as for categories, under the banners section and using the
        // redirect's nameToShow.
        FirebaseAnalytics.getInstance(requireContext()).logEvent(
            "ui_interaction",
            bundleOf(
                "section" to "shopfashion :: banners",
                "element" to "${redirect.nameToShow ?: ""}",
                "position" to "$position"
            )
        )
        handleRedirect(
            redirect
        )
    }

    fun loadAuthTokens() {
        // Null app tokens, user data or order form fall back to empty strings here.
        val appTokens = SessionTokens.getAppTokens(requireContext(), 1)
        ourBrandViewModel.iAccessToken = appTokens?.iaccessToken ?: ""
        ourBrandViewModel.accessToken = appTokens?.accessToken ?: ""
        ourBrandViewModel.vtexSegment = SessionTokens.getUserData(requireContext())?.segment ?: ""
        ourBrandViewModel.vtexSession = SessionTokens.getUserData(requireContext())?.session ?: ""
        ourBrandViewModel.orderFormId = SessionTokens.getOrderForm(requireContext())?.orderFormId ?: ""
        // Reload the session values again through the view model's own context
        with(ourBrandViewModel) {
            val tokens = SessionTokens.getAppTokens(context, 1)
            val userData = SessionTokens.getUserData(context)
            // Stored app tokens, user data and an order form, where they exist, replace the
            // empty-string fallbacks set just above.
            tokens?.let {
                this.iAccessToken = it.iaccessToken
                this.accessToken = it.accessToken
            }
            userData?.let {
                this.vtexSegment = it.segment
                this.vtexSession = it.session
            }
            SessionTokens.getOrderForm(context)?.let { this.orderFormId = it.orderFormId }
        }
    }

    private fun showEmptyState() {
        // Hides the category grid and shows the brands empty state; used both as the initial state
        // and when there are no categories.
        binding.ourBrandCategoriesRecyclerView.visibility = View.GONE
        binding.FashionEmptyStateBrands.visibility = View.VISIBLE
    }

    private fun hideCategories() {
        binding.ourBrandCategoriesLayout.visibility = View.GONE
    }

    // Advances the banner carousel, wrapping back to the first banner
    private inner class BannerAutoScrollTask : TimerTask() {
        override fun run() {
            try {
                if (!paused) {
                    // TimerTask.run executes on the timer's own background thread, so the position
                    // update and the scroll are posted to the RecyclerView's UI thread. Example:
                    // with bannerCount 1 the position stays at 0.
                    binding.ourBrandBannersRecyclerView.post {
                        if (currentBannerPosition == bannerCount - 1) {
                            currentBannerPosition = INITIAL_POSITION
                        } else {
                            currentBannerPosition++
                        }
                        binding.ourBrandBannersRecyclerView.smoothScrollToPosition(
                            currentBannerPosition
                        )
                    }
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    private fun showDeliveryMethodsMenu() {
        // When the menu returns, the address is refreshed and the tokens reloaded before checking
        // whether the address changed.
        val bottomMenu = DeliveryMethodsBottomMenu(1, onResult = {
            binding.ourBrandUserFavoriteStore.getAddress()
            loadAuthTokens()
            if (binding.ourBrandUserFavoriteStore.cahngeAddress) {
                // Declared before make so that the dismiss action can refer to the snackbar
                // itself.
                var snackBar: CustomSnackbar? = null
                snackBar = CustomSnackbar.make(
                    requireView(),
                    getString(R.string.deliverymethods_address_have_been_updated),
                    { snackBar?.dismiss() },
                    null
                )
                // Bottom padding of 50 dp converted to pixels: at 480 dpi, 480 / 160 * 50 gives
                // 150 px.
                snackBar?.view?.setPadding(
                    0,
                    0,
                    0,
                    (requireContext().resources.displayMetrics.densityDpi.toFloat() / 160 * 50f).toInt()
                )
                snackBar?.show()
                // Reset so that a later menu result does not show the snackbar again.
                binding.ourBrandUserFavoriteStore.cahngeAddress = false
            }

            if (SessionTokens.getDeliveryAddress(requireContext()) == null) {
                (activity as MainActivity).showMessage(getString(R.string.deliverymethods_buy_recieve_order_navigate))
                // With no delivery address saved, a message is shown and the screen is left
                // through back navigation.
                requireActivity().onBackPressed()
            }
        })
        bottomMenu.show(requireActivity().supportFragmentManager, "MyShoppingDeliveryMethodsBottomMenu")
    }

    private fun handleRedirect(redirect: FashionParametrizationRedirect) {
        // Guest users asked to log in get the alternative login instead of the redirect below.
        redirect.loginRequired?.let {
            // loggedGuestUser reads false when absent; a null or false loginRequired skips this
            // check.
            if (it && requireContext().getSharedPreferences(
                    "data",
                    Context.MODE_PRIVATE
                )
                    .getBoolean("loggedGuestUser", false)
            ) {
                (activity as MainActivity).showAlternativeLogin {}
                return
            }
        }

        // Unlike the search in onViewCreated, brand and collection redirects here are not narrowed
        // by the stored fashion category.
        val plpRedirectType = when (redirect.type) {
            "brand" -> {
                Pair(redirect.value, "brand")
            }
            "category" -> {
                redirect.categoryRedirectType.let { Pair(it.value, it.map) }
            }
            "collection" -> {
                Pair(redirect.value, "productClusterIds")
            }
            "pdp" -> {
                // A product detail opened from a redirect gets position "0" and an empty brand and
                // collection.
                findNavController().navigate(
                    ActionFashionOurBrandToFashionPdp(
                        redirect.value,
                        "0", "", ""
                    )
                )
                return
            }
            "webview" -> {
                val intent = GenericWebViewActivity.IntentFactory.create(
                    title = redirect.nameToShow ?: "",
                    url = redirect.value,
                    context = requireContext(),
                    error = ""
                )
                startActivity(intent)
                return
            }
            else -> {
                // Unknown redirect types do nothing.
                return
            }
        }

        // The redirect type is passed on alongside the path, the title and the search map.
        findNavController().navigate(
            ActionFashionOurBrandHomeToFashionPlp(
                plpRedirectType.first,
                redirect.nameToShow ?: "",
                plpRedirectType.second,
                redirect.type
            )
        )
    }
}
