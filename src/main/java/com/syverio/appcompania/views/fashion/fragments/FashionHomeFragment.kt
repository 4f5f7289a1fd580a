/*
 * Shows a tabbed fashion home screen whose banners, categories, recommended products and brand
 * carousels come from the parametrization loaded by FashionHomeFragmentViewModel, and sends taps
 * on them to web views, product lists, product detail or subcategory screens. onViewCreated shows
 * shimmers and starts the load; when the state reaches LOADED it builds the section adapters from
 * the first tab. tabSelected then refills every section from the chosen tab and stores that tab's
 * category in the "data" shared preferences, which showRecommendedProducts reads back to scope its
 * product search. Every redirect goes through handleRedirect, which may ask a guest user to log in
 * before navigateToRedirect picks a destination from the redirect type. onResume and onDestroy
 * switch the status bar between white and the primary color, and updateScrollConstraints swaps the
 * header between an expanded and a collapsed ConstraintSet.
 */
package com.syverio.appcompania.views.fashion.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FashionParametrizationCategories
import com.syverio.appcompania.models.fashion.FashionParametrizationOurBrands
import com.syverio.appcompania.models.fashion.FashionParametrizationRecommendedProducts
import com.syverio.appcompania.models.fashion.FashionParametrizationRedirect
import com.syverio.appcompania.models.fashion.FashionParametrizationTabs
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionHomeFragmentViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionPlpViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import unnamed.ActionFashionHomeToFashionCategories
import unnamed.ActionFashionHomeToFashionOurBrands
import unnamed.ActionFashionHomeToFashionPlp
import unnamed.ActionFashionHomeToFashionProducts
import unnamed.ActionHomeFashionMainToCartBuy
import unnamed.ActionHomeFashionMainToMenu
import unnamed.ActionHomeFashionMainToShipRateFragment
import unnamed.AlliedBrandsAdapter
import unnamed.AppState
import unnamed.FashionBannersAdapter as BannersAdapter
import unnamed.BaseFragment
import unnamed.FashionCategoriesAdapter as CategoriesAdapter
import unnamed.FragmentFashionHomeBinding
import unnamed.FashionHeaderBinding as GroupFashionScrollMotionBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.AssociationResult as OrderForm
import unnamed.OurBrandsAdapter
import unnamed.ProductsAdapter
import unnamed.ScrollChangeListener
import unnamed.ScrollChangeListenerWithConstraints
import unnamed.SharedPreferenceUtils
import unnamed.TabsAdapter

/**
 * Fragment that acts as the listener for every carousel adapter on the screen, so all tab, banner,
 * category, brand and product taps arrive here and are turned into analytics events and
 * navigation.
 */
class FashionHomeFragment : BaseFragment(), TabsAdapter.TabsListener, BannersAdapter.BannersListener,
    CategoriesAdapter.CategoriesListener, OurBrandsAdapter.OurBrandsListener,
    AlliedBrandsAdapter.AlliedBrandsListener, ProductsAdapter.ProductsListener, ProductsAdapter.ProductsItemListener {

    /**
     * View binding inflated in onCreateView; every show/hide helper and listener setup uses it, so
     * none of them may run before onCreateView.
     */
    private lateinit var binding : FragmentFashionHomeBinding

    /**
     * Created only when parametrization reaches LOADED; tabSelected uses it to move the
     * highlighted tab, so tab callbacks rely on that state having been reached first.
     */
    private lateinit var  tabsFashionAdapter: TabsAdapter

    private lateinit var bannersFashionAdapter: BannersAdapter

    private lateinit var categoriesFashionAdapter: CategoriesAdapter

    private lateinit var  ourBrandFashionAdapter: OurBrandsAdapter

    private lateinit var  otherBrandFashionAdapter: AlliedBrandsAdapter

    /**
     * Nullable because the recommended products carousel is built only once
     * showRecommendedProducts receives a non-empty list.
     */
    private  var productsAdapter: ProductsAdapter? = null

    private val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    private val _viewModel: FashionHomeFragmentViewModel by viewModels()

    private val _cartViewModel: CartViewModel by viewModels()

    private val _localOrderFormViewModel: LocalOrderFormViewModel by viewModels()

    private val fashionPlpViewModel: FashionPlpViewModel by viewModels()

    /**
     * Cancelled in onDestroy; a cancelled Timer cannot be reused, so any new scheduling after that
     * needs a fresh instance.
     */
    private var timer: Timer = Timer()

    /**
     * Index of the banner the auto-scroll task moved to last; it wraps back to DEFAULT_POSITION
     * after reaching last - 1.
     */
    private var currentPage = 0

    /**
     * Banner count of the currently selected tab, set in tabSelected and used by
     * BannerAutoScrollTask as the wrap point.
     */
    private var last = 0

    private var selectedPos = 0

    /**
     * Set in onPause and cleared in onResume so the banner auto-scroll task skips its scroll while
     * the fragment is not resumed.
     */
    private var isPaused = false

    private lateinit var window : Window
    /**
     * Id of the collection taken from the first recommended product's redirect; productClicked
     * forwards it to the product screen, and it stays "" when that redirect is not a collection.
     */
    private var collectionId = ""
    /**
     * Source list for the recommended carousel; showRecommendedProducts passes it to
     * ProductsAdapter with duplicates by itemId removed.
     */
    private var plpItems = arrayListOf<PlpItem>()

    companion object {
        // Page the banner auto-scroll returns to after the last banner.
        const val DEFAULT_POSITION = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        binding = FragmentFashionHomeBinding.inflate(inflater, container, false)
        val sharedPreferences = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        val orderFormJson = sharedPreferences.getString("orderForm", "")
        // An absent or empty stored value gives a null order form, so the cart view model's search
        // text is left untouched in that case.
        val orderForm = if (orderFormJson.isNullOrEmpty()) null else Gson().fromJson(orderFormJson, OrderForm::class.java)
        orderForm?.let { _cartViewModel.setSearchText(it.id) }
        // Logs one pageview event each time the view is created, with the screen name carried in
        // the SCREEN_NAME parameter.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "modaexito")
        firebaseAnalytics.logEvent("pageview", bundle)
        fashionPlpViewModel.loadAccessTokens()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        // Restores the primary status bar color that onResume replaced with white while this
        // screen was shown.
        window = requireActivity().window
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_primary)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    private fun hideSearchBar() {
        binding.searchBar.visibility = View.INVISIBLE
    }

    private fun hideRecommendedProducts() {
        binding.recommendedProductsGroup.visibility = View.GONE
    }

    private fun showLoadingPlaceholders() {
        binding.loadingPlaceholder.visibility = View.VISIBLE
        binding.contentContainer.visibility = View.GONE
    }

    private fun showShimmerRecommended() {
        binding.recommendedProductsShimmer.visibility = View.VISIBLE
        binding.recommendedProductsShimmer.startShimmer()
    }

    private fun hideBanners() {
        binding.bannersRecycler.visibility = View.GONE
    }

    private fun hideCategories() {
        binding.categoriesTitle.visibility = View.GONE
        binding.categoriesRecycler.visibility = View.GONE
    }

    private fun hideOurBrands() {
        binding.ourBrandsTitle.visibility = View.GONE
        binding.ourBrandsRecycler.visibility = View.GONE
    }

    private fun hideAlliedBrands() {
        binding.alliedBrandsRecycler.visibility = View.GONE
        binding.alliedBrandsTitle.visibility = View.GONE
    }

    /**
     * Shows the recommended products carousel for a tab and starts a product search scoped by the
     * first item's redirect. An empty list only hides the group. The first item's image becomes
     * the CDN value handed to the adapter, and its redirect gives the carousel title and the
     * search target and qualifier. The items are stored on the view model, so alliedBrandClicked
     * can later reuse the first one's redirect.
     */
    private fun showRecommendedProducts(items : List<FashionParametrizationRecommendedProducts>) {
        if (items.isEmpty()) {
            hideRecommendedProducts()
        } else {
            _viewModel.recommendedProducts = items
            var cdn = ""
            val image = items[0].image
            // A null or blank image leaves cdn as "".
            if (image != null && !image.isBlank()) {
                cdn = items[0].image ?: ""
            }
            var target = ""
            var qualifier = ""
            val redirect = items[0].redirect
            if (redirect != null) {
                val categoryRedirectType = redirect.getCategoryRedirectType()

                _viewModel.recommendedTitle = redirect.nameToShow ?: ""
                // Redirect types other than collection, brand and category leave target and
                // qualifier as "", and the search below still runs with those empty values.
                when (redirect.type) {
                    "collection" -> {
                        target = redirect.getValue()
                        // Stored so productClicked can pass the collection on when a recommended
                        // product is opened.
                        collectionId = target
                        qualifier = "productClusterIds"

                        val sharedPref =
                            requireContext().getSharedPreferences(
                                "data",
                                Context.MODE_PRIVATE
                            )

                        // Written by tabSelected before it calls this method, so the search uses
                        // the category of the tab just selected.
                        var fashionSearchCategory = sharedPref.getString("fashionSearchCategory", "") ?: ""
                        fashionSearchCategory = trimSlashes(fashionSearchCategory)
                        if (!fashionSearchCategory.isBlank()) {

                            val categories = fashionSearchCategory.split("/")
                            // Example: target "123" with stored category "/Women/Shoes/" trims to
                            // "Women/Shoes" and becomes "123/women/shoes" with qualifier
                            // "productClusterIds,category-1,category-2"; a single segment "Women"
                            // gives "123/women" and "productClusterIds,category-1". Segments after
                            // the second are dropped by buildCategoryPath.
                            if (categories.size>1) {
                                target = "$target/" + buildCategoryPath(categories)
                                qualifier += ",category-1,category-2"
                            } else {
                                target = "$target/${categories[0].lowercase(Locale.ROOT)}"
                                qualifier += ",category-1"
                            }
                        }
                    }
                    "brand" -> {
                        // Same category scoping as the collection case, but the qualifier starts
                        // with "brand", and collectionId is not changed.
                        target = redirect.getValue()
                        qualifier = "brand"
                            val sharedPref =
                                requireContext().getSharedPreferences(
                                    "data",
                                    Context.MODE_PRIVATE
                                )

                            var fashionSearchCategory = sharedPref.getString("fashionSearchCategory", "") ?: ""
                            fashionSearchCategory = trimSlashes(fashionSearchCategory)
                            if (!fashionSearchCategory.isBlank()) {

                                val categories = fashionSearchCategory.split("/")
                                if (categories.size>1) {
                                    target = "$target/" + buildCategoryPath(categories)
                                    qualifier += ",category-1,category-2"
                                } else {
                                    target = "$target/${categories[0].lowercase(Locale.ROOT)}"
                                    qualifier += ",category-1"
                                }
                            }
                    }
                    "category" -> {
                        // For a category redirect the target and qualifier come straight from the
                        // redirect's category type, and the stored tab category is not appended.
                        target = categoryRedirectType.value
                        qualifier = categoryRedirectType.map
                    }
                }

                // Runs only when the first item has a redirect; without one, no search is started
                // but the carousel is still shown.
                fashionPlpViewModel.searchProducts(false, "", "OrderByScoreDESC", target, qualifier, true)
            }

            binding.recommendedProductsRecycler.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Built from plpItems as they are at this moment, with repeated itemIds kept only
            // once.
            productsAdapter = ProductsAdapter(plpItems.distinctBy { it.itemId }, this, this, "carrousel", cdn)
            binding.recommendedProductsRecycler.adapter = productsAdapter
            binding.recommendedProductsGroup.visibility = View.VISIBLE
        }
    }

    /**
     * Removes at most one leading and one trailing '/', e.g. "/a/b/" becomes "a/b" and "//a"
     * becomes "/a". A blank input is returned unchanged, and "/" becomes "".
     */
    private fun trimSlashes(input: String): String {
        var result = input

        if (!result.isBlank()) {
            // Trim leading forward slash
            if (result[0] == '/') {
                result = result.drop(1)
            }

            // Trim trailing forward slash
            if (result.isNotEmpty() && result[result.length - 1] == '/') {
                result = result.dropLast(1)
            }
        }

        return result
    }

    private fun showCategories() {
        binding.categoriesTitle.visibility = View.VISIBLE
        binding.categoriesRecycler.visibility = View.VISIBLE
    }

    private fun showOurBrands() {
        binding.ourBrandsTitle.visibility = View.VISIBLE
        binding.ourBrandsRecycler.visibility = View.VISIBLE
    }

    private fun showAlliedBrands() {
        binding.alliedBrandsTitle.visibility = View.VISIBLE
        binding.alliedBrandsRecycler.visibility = View.VISIBLE
    }

    /**
     * Loading state for a section: its title stays visible while the shimmer runs in place of the
     * list.
     */
    private fun showShimmerCategories() {
        binding.categoriesTitle.visibility = View.VISIBLE
        binding.categoriesShimmer.visibility = View.VISIBLE
        binding.categoriesShimmer.startShimmer()
    }

    private fun showShimmerAlliedBrands() {
        binding.alliedBrandsTitle.visibility = View.VISIBLE
        binding.alliedBrandsShimmer.startShimmer()
        binding.alliedBrandsShimmer.visibility = View.VISIBLE
    }

    private fun showShimmerOurBrands() {
        binding.ourBrandsTitle.visibility = View.VISIBLE
        binding.ourBrandsShimmer.startShimmer()
        binding.ourBrandsShimmer.visibility = View.VISIBLE
    }


    /**
     * Also hides the section title, so after loading the section stays hidden until a show helper
     * makes title and list visible again.
     */
    private fun hideCategoriesShimmer() {
        binding.categoriesTitle.visibility = View.GONE
        binding.categoriesShimmer.visibility = View.GONE
    }

    private fun hideAlliedBrandShimmer() {
        binding.alliedBrandsTitle.visibility = View.GONE
        binding.alliedBrandsShimmer.visibility = View.GONE
    }

    private fun hideOurBrandsShimmer() {
        binding.ourBrandsTitle.visibility = View.GONE
        binding.ourBrandsShimmer.visibility = View.GONE
    }

    private fun hideShimmerProducts() {
        binding.recommendedProductsShimmer.visibility = View.GONE
    }

    private fun setScrollListener() {
        // The listener receives this fragment; updateScrollConstraints later replaces it with
        // ScrollChangeListenerWithConstraints.
        binding.scrollView.setOnScrollChangeListener(ScrollChangeListener(this))
    }

    // Switches the header views between the collapsed and the expanded layout
    internal fun updateScrollConstraints(show: Boolean) {
        // The scroll listener is removed while the header constraints change and is then replaced
        // by ScrollChangeListenerWithConstraints, so from then on that listener, not the one from
        // setScrollListener, gets scroll events.
        binding.scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        if (show) {
            applyCollapseConstraints()

        } else {
            // Expanded layout: the title is pinned to the parent top, the search box spans from
            // the parent start to the trailing icon below the address bar, the trailing icon sits
            // at the parent end centred on the search box, and the address bar is fully opaque.
            // Side constants are ConstraintSet's TOP 3, BOTTOM 4, START 6 and END 7, with 0
            // meaning the parent.
            val headerBinding = binding.fashionHeader.mBinding!!

            val constraintSet = ConstraintSet()
            constraintSet.clone(headerBinding.rootLayout)

            constraintSet.connect(headerBinding.titleView.getId(), 3, 0, 3)
            constraintSet.clear(headerBinding.titleView.getId(), 4)
            constraintSet.connect(headerBinding.searchBox.getId(), 6, 0, 6)
            constraintSet.connect(headerBinding.searchBox.getId(), 7, headerBinding.trailingIcon.getId(), 6)
            constraintSet.connect(headerBinding.searchBox.getId(), 3, headerBinding.addressBar.getId(), 4)
            constraintSet.connect(headerBinding.trailingIcon.getId(), 3, headerBinding.searchBox.getId(), 3)
            constraintSet.connect(headerBinding.trailingIcon.getId(), 4, headerBinding.searchBox.getId(), 4)
            constraintSet.connect(headerBinding.trailingIcon.getId(), 7, 0, 7)
            constraintSet.clear(headerBinding.trailingIcon.getId(), 6)
            // Margins set through ConstraintSet are in pixels, so this gap does not scale with
            // screen density.
            constraintSet.setMargin(headerBinding.trailingIcon.getId(), 7, 42)
            constraintSet.setAlpha(headerBinding.addressBar.getId(), 1.0f)
            constraintSet.applyTo(headerBinding.rootLayout)
        }
        binding.scrollView.setOnScrollChangeListener(ScrollChangeListenerWithConstraints(this))
    }

    /**
     * Collapsed layout: the title is centred vertically on the search box, the search box runs
     * from the leading icon's end to the title's start in the leading icon's row, the trailing
     * icon moves to the end of trailingAnchor with a 42 px start margin, and the address bar
     * becomes fully transparent. Throws if the header has no inner binding.
     */
    private fun applyCollapseConstraints() {
        val headerBinding: GroupFashionScrollMotionBinding = binding.fashionHeader.mBinding!!

        val constraintSet =  ConstraintSet()
        constraintSet.clone(headerBinding.rootLayout)

        constraintSet.connect(headerBinding.titleView.getId(), 3, headerBinding.searchBox.getId(), 3)
        constraintSet.connect(headerBinding.titleView.getId(), 4, headerBinding.searchBox.getId(), 4)
        constraintSet.connect(headerBinding.searchBox.getId(), 6, binding.fashionHeader.mBinding!!.leadingIcon.getId(), 7)
        constraintSet.connect(headerBinding.searchBox.getId(), 7, headerBinding.titleView.getId(), 6)
        constraintSet.connect(headerBinding.searchBox.getId(), 3, headerBinding.leadingIcon.getId(), 3)
        constraintSet.connect(headerBinding.searchBox.getId(), 4, headerBinding.leadingIcon.getId(), 4)
        constraintSet.connect(headerBinding.trailingIcon.getId(), 3, headerBinding.trailingAnchor.getId(), 3)
        constraintSet.connect(headerBinding.trailingIcon.getId(), 4, headerBinding.trailingAnchor.getId(), 4)
        constraintSet.connect(headerBinding.trailingIcon.getId(), 6, headerBinding.trailingAnchor.getId(), 7)
        // The end constraint is cleared so the trailing icon is placed only by its start link to
        // the anchor, not stretched between two horizontal anchors.
        constraintSet.clear(headerBinding.trailingIcon.getId(), 7)
        constraintSet.setMargin(headerBinding.trailingIcon.getId(), 6, 42)
        constraintSet.setAlpha(headerBinding.addressBar.getId(), 0.0f)
        constraintSet.applyTo(headerBinding.rootLayout)
    }

    /**
     * Logs the tap with its section, element name and position, then follows the banner's redirect
     * without a category, so a "subcategories" redirect from a banner leads nowhere.
     */
    override fun onBannerClicked(fashionParametrizationRedirect: FashionParametrizationRedirect, position: Int) {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("ui_interaction", Bundle().apply {
            putString("section", "modaexito :: banners")
            putString("element", fashionParametrizationRedirect.nameToShow ?: "")
            putString("position", position.toString())
        })
        handleRedirect(fashionParametrizationRedirect, null)
    }

    override fun categoryClicked(fashionParametrizationCategories: FashionParametrizationCategories, position: Int) {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("ui_interaction", Bundle().apply {
            putString("section", "modaexito :: categorias")
            putString("element", fashionParametrizationCategories.name ?: "")
            putString("position", position.toString())
        })
        // Categories without a redirect are logged but do not navigate.
        fashionParametrizationCategories.redirect?.apply { handleRedirect(this, fashionParametrizationCategories) }
    }

    override fun ourBrandClicked(fashionParametrizationOurBrands: FashionParametrizationOurBrands, position: Int) {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("ui_interaction", Bundle().apply {
            putString("section", "modaexito :: carousel nuestras marcas")
            putString("element", fashionParametrizationOurBrands.name ?: "")
            putString("position", position.toString())
        })

        // Our-brand taps always open the our-brands screen with the tapped brand, regardless of
        // any redirect it may hold.
        findNavController().navigate(ActionFashionHomeToFashionOurBrands(
            fashionParametrizationOurBrands
        )
        )
    }

    /**
     * Reuses the redirect of the first recommended product. It relies on showRecommendedProducts
     * having stored a non-empty list, and does nothing if that first item has no redirect.
     */
    override fun alliedBrandClicked() {
        _viewModel.recommendedProducts[0].redirect?.apply {
            handleRedirect(this, null)
        }
    }

    /**
     * Refills every home section from the tapped tab. Each section is hidden when its list is
     * empty and otherwise shown with its adapter's items replaced.
     */
    override fun tabSelected(fashionParametrizationTabs: FashionParametrizationTabs, position: Int) {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("ui_interaction", Bundle().apply {
            putString("section", "modaexito :: tabs")
            putString("element", fashionParametrizationTabs.name)
            putString("position", position.toString())
        })
        // The adapter is told the new position and redrawn so the highlight moves to the tapped
        // tab.
        tabsFashionAdapter.selectedPosition = position
        tabsFashionAdapter.notifyDataSetChanged()
        selectedPos = position

        val category = fashionParametrizationTabs.category

        val sharedPref =
            requireContext().getSharedPreferences(
                "data",
                Context.MODE_PRIVATE
            )
        // Must be written before showRecommendedProducts runs below, since that method reads this
        // key to build its search target.
        with(sharedPref.edit()) {
            putString("fashionSearchCategory", category)
            apply()
        }
        if (fashionParametrizationTabs.banners.isEmpty()) hideBanners()
        else {
                binding.bannersRecycler.visibility = View.VISIBLE
                // Updates the wrap point of the banner auto-scroll to the new tab's banner count.
                last = fashionParametrizationTabs.banners.size
                bannersFashionAdapter.items = fashionParametrizationTabs.banners
                bannersFashionAdapter.notifyDataSetChanged()
        }

        if (fashionParametrizationTabs.categories.isEmpty()) hideCategories()
        else {
            showCategories()
            categoriesFashionAdapter.items = fashionParametrizationTabs.categories
            categoriesFashionAdapter.notifyDataSetChanged()
        }

        if (fashionParametrizationTabs.recommendedProducts.isEmpty()) hideRecommendedProducts()
        else {
            // Hides the group first; showRecommendedProducts shows it again once the new carousel
            // adapter is set.
            hideRecommendedProducts()
            showRecommendedProducts(fashionParametrizationTabs.recommendedProducts)
        }

        if (fashionParametrizationTabs.ourBrands.isEmpty()) hideOurBrands()
        else {
            showOurBrands()
            ourBrandFashionAdapter.items = fashionParametrizationTabs.ourBrands
            ourBrandFashionAdapter.notifyDataSetChanged()
        }

        if (fashionParametrizationTabs.alliedBrands.isEmpty()) hideAlliedBrands()
        else {
            showAlliedBrands()
            otherBrandFashionAdapter.items = fashionParametrizationTabs.alliedBrands
            otherBrandFashionAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Asks for login first only when the redirect requires it and the stored "loggedGuestUser"
     * flag is true; navigateToRedirect then runs from the login callback. In every other case it
     * navigates at once. The cast assumes the host activity is MainActivity.
     */
    private fun handleRedirect(y: FashionParametrizationRedirect, cat: FashionParametrizationCategories?) {
        if (y.loginRequired == true && requireContext().getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("loggedGuestUser", false)) {
            (activity as MainActivity).showAlternativeLogin {
                navigateToRedirect(y, cat)
            }
        } else {
            navigateToRedirect(y, cat)
        }
    }

    /**
     * Picks a destination from the redirect type. A null type returns early, and any type not
     * listed below does nothing.
     */
    private fun navigateToRedirect(y: FashionParametrizationRedirect, cat: FashionParametrizationCategories?) {
        val tipe = y.type ?: return
        when (tipe) {
            "webview" -> {
                startActivity(
                    GenericWebViewActivity.newIntent(
                        y.nameToShow ?: "",
                        y.getValue(), requireContext(), ""
                    )
                )
            }

            "subcategories" -> {
                // Needs the tapped category, so it only works from categoryClicked; other callers
                // pass null.
                cat?.let {
                    findNavController().navigate(
                        ActionFashionHomeToFashionCategories(it)
                    )
                }

            }

            "pdp" -> findNavController().navigate(
                ActionFashionHomeToFashionProducts(
                    y.getValue(), "0", "", ""
                )
            )

            "category", "brand", "collection" -> {
                // category maps to the category type's map and value, brand to "brand" and the
                // redirect value, collection to "productClusterIds" and the redirect value. These
                // are the same qualifiers showRecommendedProducts uses for its search.
                val fn = y.getCategoryRedirectType()
                val mapVal = when (y.type) {
                    "category" -> fn.map
                    "brand" -> "brand"
                    "collection" -> "productClusterIds"
                    else -> ""
                }
                val plY = when (y.type) {
                    "category" -> fn.value
                    "brand" -> y.getValue()
                    "collection" -> y.getValue()
                    else -> ""
                }
                findNavController().navigate(
                    ActionFashionHomeToFashionPlp(
                        plY, y.nameToShow ?: "", mapVal, y.type
                    )
                )
            }
        }
    }

    /**
     * Requires at least two entries. Only the first two are used, lowercased with Locale.ROOT so
     * the result does not depend on the device language, e.g. ["Women", "Shoes", "Boots"] gives
     * "women/shoes".
     */
    private fun buildCategoryPath(categories: List<String>):String {
        val category1: String = categories[0].lowercase(Locale.ROOT)
        val category2: String = categories[1].lowercase(Locale.ROOT)
        return "$category1/$category2"

    }

    override fun onResume() {
        super.onResume()


        window = requireActivity().window
        // Light status bar icons are requested because the bar is made white just below; onDestroy
        // restores the primary color.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_white)


        isPaused = false

        // The order form is synced only on the first resume of this view model's lifetime; later
        // resumes skip it.
        if (_viewModel.isFirstLoad) {
            _viewModel.isFirstLoad = false
            _localOrderFormViewModel.syncOrderForm(true)
        }

        // A non-zero page index on the view model puts the header straight into its collapsed
        // layout.
        if(_viewModel.pageIndex != 0) applyCollapseConstraints()

        _cartViewModel.refreshCart()
        BottomNavigationVisibilityUtil.setVisibility(viewLifecycleOwner.lifecycle, homeActivityViewModel, false)

        // Sin datos de entrega se vuelve a la pantalla anterior
        if (SharedPreferenceUtils.getShippingInfo(requireContext()) == null) {
            (activity as MainActivity).currentTitle = (
                getString(R.string.deliverymethods_buy_recieve_order_navigate)
            )
            // Leaves the screen right after setting the activity title to the delivery method
            // text; the cast assumes MainActivity.
            requireActivity().onBackPressed()

        }
    }

    /**
     * Copies the stored app tokens, session id and user id, and the stored order form id, onto the
     * view model. Any value that is missing becomes "".
     */
    private fun storeSessionTokens() {
        val tokens = SharedPreferenceUtils.getAppTokens(requireContext(), 1)
        _viewModel.sessionAccessToken = tokens?.iaccessToken ?: ""
        _viewModel.sessionRefreshToken = tokens?.accessToken ?: ""
        _viewModel.sessionId = SharedPreferenceUtils.getSession(requireContext())?.id ?: ""
        _viewModel.sessionUserId = SharedPreferenceUtils.getSession(requireContext())?.userId ?: ""
        _viewModel.selectedCategory = SharedPreferenceUtils.getOrderForm(requireContext())?.id ?: ""
    }



    /**
     * Starts with every section hidden and its shimmer running, then loads the parametrization and
     * wires the header actions. The result observer rebuilds the adapters on each LOADED emission.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hideBanners()
        hideCategories()
        hideOurBrands()
        hideAlliedBrands()
        showShimmerCategories()
        showShimmerRecommended()
        showShimmerOurBrands()
        showShimmerAlliedBrands()
        setScrollListener()
        // The full-screen placeholder is dismissed at once; loading feedback from here on comes
        // from the section shimmers.
        binding.loadingPlaceholder.visibility = View.GONE
        binding.contentContainer.visibility = View.VISIBLE
        storeSessionTokens()

        _cartViewModel.updateSignal.observe(viewLifecycleOwner) {
        }

        _localOrderFormViewModel.syncFinished.observe(viewLifecycleOwner) {
        }

        _viewModel.initFashionParametrization()

        _viewModel.parametrizationState.observe(viewLifecycleOwner){ result ->
            val state = AppState.of(result)


            when(state) {
                AppState.LOADING -> {
                    showShimmerCategories()
                    showShimmerAlliedBrands()
                    showShimmerOurBrands()
                }
                AppState.LOADED -> {

                    hideCategoriesShimmer()
                    hideAlliedBrandShimmer()
                    hideOurBrandsShimmer()
                    hideShimmerProducts()
                    // Indexes the first tab, so a LOADED state needs at least one tab in
                    // tabsArray.
                    val items = _viewModel.tabsArray

                    binding.ourBrandsRecycler.visibility = View.VISIBLE
                    // The old adapter is detached before the new one is attached, so the list is
                    // fully rebound when the data is reloaded.
                    binding.ourBrandsRecycler.adapter = null
                    ourBrandFashionAdapter = OurBrandsAdapter(items[0].ourBrands, this)
                    binding.ourBrandsRecycler.adapter = ourBrandFashionAdapter
                    binding.categoriesRecycler.adapter = null
                    categoriesFashionAdapter = CategoriesAdapter(items[0].categories, this)
                    binding.categoriesRecycler.adapter = categoriesFashionAdapter

                    binding.alliedBrandsRecycler.visibility = View.VISIBLE
                    binding.alliedBrandsRecycler.adapter = null
                    otherBrandFashionAdapter = AlliedBrandsAdapter(items[0].alliedBrands, this)
                    binding.alliedBrandsRecycler.adapter = otherBrandFashionAdapter

                    bannersFashionAdapter = BannersAdapter(items[0].banners, this)
                    binding.bannersRecycler.adapter = bannersFashionAdapter
                    // Resets the tab selection to the first tab, matching the adapters just built
                    // from items[0].
                    selectedPos = 0


                    tabsFashionAdapter = TabsAdapter(items, this)
                    binding.tabs.visibility = View.VISIBLE
                    binding.tabs.adapter = tabsFashionAdapter
                    // The span count equals the number of tabs, so all tabs share a single row.
                    binding.tabs.layoutManager = GridLayoutManager(this.requireContext(), items.size)

                }

                // Clears shimmers, sections and the placeholder, then shows a long toast; the tabs
                // are not shown in this state.
                AppState.ERROR -> {
                    hideCategoriesShimmer()
                    hideAlliedBrandShimmer()
                    hideOurBrandsShimmer()
                    hideBanners()
                    hideRecommendedProducts()
                    hideCategories()
                    hideAlliedBrands()
                    hidePlaceholder()
                    Toast.makeText(requireContext(), "Error en catálogo, vuelva a intentarlo más tarde.", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Back tap: ignored while the ship rate layout is loading, collapses it when expanded
        // without navigating, and otherwise opens the menu. The expanded check only runs when the
        // ship rate layout has an inner binding.
        binding.fashionHeader.setOnBackActionListener { view ->
            val mainActivity = requireActivity() as MainActivity

            mainActivity.binding.shipRateLayout.binding?.let { shipRateBinding ->

                // Si está cargando, no hacer nada
                if (shipRateBinding.binding.loading.visibility == View.VISIBLE) {
                    return@setOnBackActionListener
                }

                // Si está expandido, colapsar y NO navegar
                if (mainActivity.shipRateLayout.getIsExpanded() == true) {
                    mainActivity.shipRateLayout.collapse()
                    return@setOnBackActionListener
                }
            }
            findNavController().navigate(ActionHomeFashionMainToMenu())
        }

        binding.fashionHeader.setOnCartActionListener { view ->
            findNavController().navigate(ActionHomeFashionMainToCartBuy())
        }

        binding.fashionHeader.setOnSearchActionListener { view ->
        }

        // Address tap: ignored while the ship rate layout is loading or expanded; otherwise opens
        // the ship rate screen with skipDialog set to true.
        binding.fashionHeader.setOnAddressActionListener { view ->
            val mainActivity = requireActivity() as MainActivity

            // Si está cargando, no hacer nada (ignorar click)
            if (mainActivity.shipRateLayout.getIsLoading() == true) {
                return@setOnAddressActionListener
            }

            // Si está expandido, no navegar
            if (mainActivity.shipRateLayout.getIsExpanded() == true) {
                return@setOnAddressActionListener
            }

            findNavController().navigate(ActionHomeFashionMainToShipRateFragment().apply{
            skipDialog = true
        })
        }

        fashionPlpViewModel.searchResults.observe(viewLifecycleOwner) {
        }

        // Called after this fragment's own setup, so setup in BaseFragment.onViewCreated runs
        // after the listeners and observers above are in place.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Redirects requested from the adapters go through the same login check as banners, with no
     * category.
     */
    override fun onRedirectRequested(fashionParametrizationRedirect: FashionParametrizationRedirect) {
        handleRedirect(fashionParametrizationRedirect, null)
    }



    /**
     * Opens product detail for a recommended product, passing its item id, position, the carousel
     * title and the current collectionId. A null item id becomes "".
     */
    override fun productClicked(plpItem: PlpItem, position: Int) {

        val orderItem = OrderItems(
            plpItem.itemId ?: "",
            plpItem.quantity ?: 0,
            plpItem.sellerId ?: ""
        )

        // Any exception thrown while navigating is logged and the tap is otherwise ignored.
        try {
            val action = ActionFashionHomeToFashionProducts(
                orderItem.id,
                position.toString(),
                _viewModel.recommendedTitle,
                collectionId
            )

            findNavController().navigate(action)
        }catch (e: Exception) {
            Log.d("Error", "$e")
        }
    }

    /**
     * On each run, unless the fragment is paused, moves the banner list one page forward and wraps
     * around. With last = 3 the pages go 0, 1, 2, 0. It runs on the Timer thread and only posts
     * the scroll to the view.
     */
    inner class BannerAutoScrollTask : TimerTask() {
        override fun run() {
            try {

                if (!isPaused) {
                    if (currentPage == last-1) currentPage = DEFAULT_POSITION else currentPage++
                    binding.bannersRecycler.postSmoothScrollToPosition(currentPage)
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The international seller dialog takes precedence. Otherwise the partner offer dialog is
     * shown only when both the offer and its description are present, and the tap does nothing if
     * either is null.
     */
    override fun partnerOfferClicked(plpItem: PlpItem) {
        if (plpItem.isInternationalSeller == true) {
            showInternationalSellerDialog(requireContext())
        } else {
            val partner = plpItem.partnerOffer
            if (partner != null) {
                val description = partner.description
                if (description != null) {
                    showPartnerOfferDialog(requireContext(), description)
                }
            }
        }
    }

    /**
     * Hides only the full-screen loading placeholder; contentContainer keeps its current
     * visibility.
     */
    fun hidePlaceholder() {
        binding.loadingPlaceholder.visibility  = View.GONE
    }

}
