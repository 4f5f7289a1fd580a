/*
 * Shows a fashion subcategory screen built from a navigation argument: a two-column grid of child
 * categories when the argument has any, otherwise a content card, plus a horizontal carousel of
 * recommended products. The first recommended entry's redirect chooses a product search in
 * plpViewModel, whose results pile up in plpItems and rebuild the carousel adapter with duplicates
 * removed by itemId. Clicks on categories, the banner and carousel products log analytics or
 * navigate, and handleRedirect turns a redirect's type into a category listing, a product detail
 * page, a web view or nothing. Session values are copied into the categories view model when the
 * view is created and again from the delivery-method menu's callback.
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
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FashionParametrizationCategories
import com.syverio.appcompania.models.fashion.FashionParametrizationRedirect
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionCategoriesHomeViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionPlpViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.BaseFragment
import unnamed.ProductsAdapter as CarrouselAdapter
import unnamed.CustomSnackbar
import unnamed.FashionCategoriesHomeFragmentDirections
import unnamed.FragmentFashionSubcategoriesHomeBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.JsonUtils
import unnamed.MyShoppingDeliveryMethodsBottomMenu
import unnamed.AssociationResult as OrderForm
import unnamed.SharedPreferenceUtils as SessionTokens
import unnamed.FashionCategoriesAdapter as SubCategoriesFashionAdapter
import unnamed.SubCategoryHomeFragmentArgs
import unnamed.joinFirst
import unnamed.joinLast
import unnamed.trimSlashes

/**
 * Serves as the listener for both the subcategory grid adapter and the carousel adapter, so taps
 * in either list call the click handlers below with this fragment as the target.
 */
class FashionSubCategoriesHomeFragment : BaseFragment(),
    SubCategoriesFashionAdapter.Listener,
    CarrouselAdapter.Listener, CarrouselAdapter.ItemListener {
    private lateinit var binding: FragmentFashionSubcategoriesHomeBinding
    private lateinit var window: Window
    private val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    private val categoriesViewModel: FashionCategoriesHomeViewModel by viewModels()
    private val localOrderFormViewModel : LocalOrderFormViewModel by viewModels()
    private val cartViewModel : CartViewModel by viewModels()
    private val plpViewModel : FashionPlpViewModel by viewModels()
    /**
     * Gets every non-empty batch of products from plpViewModel and is never cleared here, so each
     * emission adds to it; the carousel shows it with duplicates removed by itemId.
     */
    private var plpItems: ArrayList<PlpItem> = arrayListOf()
    /**
     * Set only when the first recommended entry's redirect has type collection; otherwise it stays
     * empty and is passed empty to the product detail navigation.
     */
    private var collectionId = ""
    /**
     * Stays null when recommended products are null or empty, which tells the products observer
     * not to build a carousel at all.
     */
    private var carrouselAdapter: CarrouselAdapter? = null
    private lateinit var subCategoriesFashionAdapter: SubCategoriesFashionAdapter
    
    companion object {
        /**
         * Used both as the position logged for the title field's category click and as the index
         * of the product whose seller info is shown.
         */
        const val INITIAL_POSITION = 0
    }

    /**
     * Reads tokens, session id, session key and order form id from stored preferences into the
     * categories view model; every getter is force-unwrapped, so a missing value throws a
     * NullPointerException instead of leaving a field unset.
     */
    private fun loadSessionIntoViewModel() {
        val tokens = SessionTokens.getTokens(requireContext(), 1)!!
        categoriesViewModel.iaccessToken = tokens.iaccessToken
        categoriesViewModel.accessToken = tokens.accessToken
        categoriesViewModel.sessionId = SessionTokens.getSession(requireContext())!!.id
        categoriesViewModel.sessionKey = SessionTokens.getUserData(requireContext())!!.session
        categoriesViewModel.orderFormId = SessionTokens.getOrderForm(requireContext())!!.id
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FragmentFashionSubcategoriesHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        window = requireActivity().window
        // Assigning the flag replaces any other system UI flags, so only the light status bar flag
        // stays set and the status bar icons draw dark over the white color set next.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_white)
        
        // The flag is cleared before syncing, so the sync runs once for each time the flag is set,
        // even if onResume fires again later.
        if(categoriesViewModel.pendingOrderFormSync) {
            categoriesViewModel.pendingOrderFormSync = false
            localOrderFormViewModel.syncOrderForm(true)
        }

        cartViewModel.refreshCart()

        homeActivityViewModel.observe(viewLifecycleOwner.lifecycle)
    }

    /**
     * Access tokens and session values are loaded before the search below starts, and the order
     * form id is overridden last, after all listeners and observers are in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        plpViewModel.loadAccessTokens()

        loadSessionIntoViewModel()

        // Initialization
        with(binding) {
            // Only the progress indicator shows until the argument has been read; the grid and the
            // content card start hidden.
            ivProgressIndicator.visibility = View.VISIBLE
            rvSubcategories.visibility = View.GONE
            cdContent.visibility = View.GONE
        }

        val args: SubCategoryHomeFragmentArgs by navArgs()

        val cat = args.subCategoryParametrization

        // A missing redirect or subcategory list counts as empty, which picks the content card
        // branch below.
        val children = cat.redirect?.subcategories
            ?: emptyList()

        val titleSubcategories = cat.redirect?.nameToShow

        // The block runs even when the title is null, because let is called without a safe call; a
        // null title is then stored as an empty string in the view model.
        titleSubcategories.let {
            binding.ivProgressIndicator.visibility = View.GONE
            
            if(children.isNotEmpty()) {
                binding.rvSubcategories.visibility = View.VISIBLE
                binding.tvSubcategoryTitle.text = titleSubcategories
                categoriesViewModel.titleSubcategories = titleSubcategories ?: ""

                subCategoriesFashionAdapter =
                    SubCategoriesFashionAdapter(children, this)

                with(binding.rvSubcategories) {
                    // Two columns per row.
                    layoutManager = GridLayoutManager(activity, 2)
                    adapter = subCategoriesFashionAdapter
                }
            }
            else {
                binding.rvSubcategories.visibility = View.GONE
                binding.cdContent.visibility = View.VISIBLE
            }
        }

        val recommendedProducts = cat.recommendedProducts

        recommendedProducts.let {
            // A null list and an empty list both hide the carousel container and leave
            // carrouselAdapter null.
            if(it == null) hideCarrousel()
            if(it != null) {
                if(it.isNotEmpty()) {
                    // Kept so onBannerClick and the products observer can read the first entry
                    // later.
                    categoriesViewModel.recommendedProducts = it

                    val finalUrlRecommended = it[0].image

                    val urlRecommendedCategoryImage =
                        if(!finalUrlRecommended.isNullOrBlank())
                            finalUrlRecommended
                        else ""

                    // Only the first recommended entry's redirect chooses the search; without a
                    // redirect no search starts and the carousel keeps its empty list.
                    it[0].redirect?.let { redirect ->
                        categoriesViewModel.titleRecommendedProducts = redirect.nameToShow ?: ""

                        val redirectType = redirect.categoryRedirectType

                        var fullTextSearch = ""

                        // Picks the search value and the facet names in fullTextSearch, one name
                        // per slash-separated segment of the value; for brand, a stored category
                        // that becomes "a/b" after trimSlashes splits into two segments and gives
                        // "brand,category-1,category-2", while one segment gives
                        // "brand,category-1". Any other type searches with an empty value.
                        val value = when (redirect.type) {
                            "category" -> {
                                // categoryRedirectType is force-unwrapped, so a category redirect
                                // without it throws here.
                                fullTextSearch = redirectType!!.map
                                redirectType.value
                            }
                            "brand" -> {
                                fullTextSearch = "brand"

                                // A missing preference is read as an empty string, which skips the
                                // category suffix below.
                                val searchCategory = (requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
                                    .getString("fashionSearchCategory", "") ?: "").trimSlashes()

                                if(searchCategory.isNotBlank()) {
                                    val categories = searchCategory.split("/")
                                    if (categories.size > 1) {
                                        fullTextSearch += ",category-1,category-2"
                                        "${redirect.value}/${categories.joinLast()}"
                                    }
                                    else {
                                        fullTextSearch += ",category-1"
                                        "${redirect.value}/${categories.joinFirst()}"
                                    }
                                }
                                else
                                    redirect.value
                            }
                            "collection" -> {
                                fullTextSearch = "productClusterIds"
                                // Also kept for the product detail navigation in onProductClick.
                                collectionId = redirect.value

                                val searchCategory = (requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
                                    .getString("fashionSearchCategory", "") ?: "").trimSlashes()

                                if(searchCategory.isNotBlank()) {
                                    val categories = searchCategory.split("/")
                                    if (categories.size > 1) {
                                        fullTextSearch += ",category-1,category-2"
                                        "$collectionId/${categories.joinLast()}"
                                    }
                                    else {
                                        fullTextSearch += ",category-1"
                                        "$collectionId/${categories.joinFirst()}"
                                    }
                                }
                                else
                                    collectionId
                            }
                            else -> ""
                        }

                        // Results come back through plpViewModel.products, which the observer
                        // registered further down receives.
                        plpViewModel.searchProducts(false, "", "OrderByScoreDESC", value, fullTextSearch, true)
                    }

                    with(binding.rvCarrouselProducts) {
                        layoutManager =
                            LinearLayoutManager(
                                context,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )
                    }

                    // Built from plpItems as it is at this moment, with duplicates removed by
                    // itemId. A copy is made by distinctBy, so the products observer builds a new
                    // adapter when later results are added to plpItems.
                    carrouselAdapter =
                        CarrouselAdapter(
                            plpItems.distinctBy { plpItem -> plpItem.itemId },
                            this,
                            this,
                            "carrousel",
                            urlRecommendedCategoryImage
                        )

                    // The adapter starts from whatever plpItems holds now, which is usually empty
                    // until the search returns.
                    binding.rvCarrouselProducts.adapter = carrouselAdapter
                }
                else {
                    hideCarrousel()
                }
            }
        }
        
        // These listeners are attached only when the stub's inner binding exists; when it is null
        // none of them are set.
        binding.stubContainer.mBinding?.clBanner?.setOnClickListener {
            onBannerClick()
        }

        binding.stubContainer.mBinding?.vButton?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        // Treats the screen's own argument as a category click at position 0, so it is logged and
        // its redirect is followed.
        binding.stubContainer.mBinding?.capivTitle?.editText?.setOnClickListener {
            onCategoryClick(cat, INITIAL_POSITION)
        }

        binding.stubContainer.mBinding?.tvSellerInfoContainer?.setOnClickListener {
            // Does nothing until at least one product has loaded.
            plpItems.getOrNull(INITIAL_POSITION)?.let { onSellerInfoClick(it) }
        }

        binding.stubContainer.mBinding?.clDeliveryMethods?.setOnClickListener {
            showDeliveryMethodsMenu()
        }

        cartViewModel.cartItems.observe(viewLifecycleOwner) { }

        localOrderFormViewModel.clearCartState.observe(viewLifecycleOwner) { }

        // Each non-empty batch is appended and a fresh adapter is built over the deduplicated
        // list; for example batches with ids A,B then B,C leave plpItems as A,B,B,C and show
        // A,B,C. Reading recommendedProducts[0] needs a non-empty list, which holds because
        // carrouselAdapter is set only in that branch.
        plpViewModel.products.observe(viewLifecycleOwner) { items ->
            if(items != null) {
                if(items.isNotEmpty()) {
                    plpItems.addAll(items)
                    if(carrouselAdapter != null) {
                        carrouselAdapter = CarrouselAdapter(
                            plpItems.distinctBy { plpItem -> plpItem.itemId }, this, this, "carrousel",
                            categoriesViewModel.recommendedProducts[0].image?.takeIf { url -> url.isNotBlank() } ?: "")
                        binding.rvCarrouselProducts.adapter = carrouselAdapter
                    }
                }
            }
        }

        // This overwrites the orderFormId set by loadSessionIntoViewModel with the one parsed from
        // the "orderForm" preference. A missing or empty value keeps the one set before.
        categoriesViewModel.orderFormId = requireContext()
            .getSharedPreferences("data", Context.MODE_PRIVATE)
            .getString("orderForm", "")
            .let { json -> if(json.isNullOrEmpty()) null else
                    JsonUtils.fromJson(json, OrderForm::class.java) }?.id ?: categoriesViewModel.orderFormId

        // The superclass call comes after all setup in this method.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Hides the whole carousel container, title included, not just the list.
     */
    private fun hideCarrousel() {
        binding.clCarrouselProductsContainer.visibility = View.GONE
    }

    /**
     * Logs a ui_interaction event with the section title, the category name or an empty string,
     * and the position as text, then follows the category's redirect when it has one.
     */
    override fun onCategoryClick(
            fashionParametrizationCategories: FashionParametrizationCategories,
            position: Int
    ) {
        // Analytics
        val analytics = FirebaseAnalytics.getInstance(requireContext())

        val params = bundleOf(
            "section" to categoriesViewModel.titleSubcategories,
            "element" to (fashionParametrizationCategories.name ?: ""),
            "position" to position.toString()
        )

        analytics.logEvent("ui_interaction", params)

        fashionParametrizationCategories.redirect?.let {
            handleRedirect(it)
        }
    }

    /**
     * Only the item id of the built OrderItems is used; a null itemId is passed as an empty
     * string.
     */
    override fun onProductClick(plpItem: PlpItem, position: Int) {
        val selectedItem = OrderItems(
            plpItem.itemId ?: "",
            plpItem.quantity ?: 0,
            plpItem.sellerId ?: ""
        )

        // Navigation errors are logged and not rethrown, so a failed navigate leaves the user on
        // this screen.
        try {
            findNavController().navigate(
                FashionCategoriesHomeFragmentDirections.actionToPdp(
                    selectedItem.id, position.toString()
                    , categoriesViewModel.titleRecommendedProducts, collectionId
                )
            )
        }
        catch (e: Exception) {
            Log.d("Error", e.toString())
        }
    }

    override fun onSellerInfoClick(plpItem: PlpItem) {
        // A null flag counts as not international; such items show the partner offer dialog only
        // when a description exists.
        if (plpItem.isInternationalSeller == true) {
            showInternationalSellerDialog(requireContext())
        } else {
            plpItem.partnerOffer?.description?.let {
                showPartnerOfferDialog(
                    requireContext(),
                    it
                )
            }
        }
    }

    /**
     * The banner opens the first recommended entry's redirect, the same entry that chose the
     * carousel search.
     */
    override fun onBannerClick() {
        // The banner does nothing when recommendedProducts is empty. It is set only when the list
        // had items.
        categoriesViewModel.recommendedProducts.firstOrNull()?.redirect?.let {
            handleRedirect(it)
        }
    }

    /**
     * Turns a redirect into one navigation; category, brand and collection all open the category
     * listing, while pdp and webview return after their own navigation.
     */
    private fun handleRedirect(redirect: FashionParametrizationRedirect) {
        // Guest users get the alternative login prompt instead of the redirect below.
        if(redirect.loginRequired == true) {
            val sharedPref = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
            // The cast assumes the host is MainActivity; any other host throws a
            // ClassCastException before the prompt.
            if(sharedPref.getBoolean("loggedGuestUser", false)) {
                (activity as MainActivity).showAlternativeLogin {}
                return
            }
        }

        // A redirect with a null type does nothing.
        redirect.type?.let {
            var fullTextSearch = ""

            // Unlike the carousel search, brand and collection here pass the plain redirect value
            // with no stored category suffix; for a brand with value x the listing receives x, the
            // name, "brand" and the type "brand". Unknown types return without navigating.
            val value = when (it) {
                "category" -> {
                    val redirectType = redirect.categoryRedirectType

                    fullTextSearch = redirectType!!.map
                    redirectType.value
                }
                "brand" -> {
                    fullTextSearch = "brand"
                    redirect.value
                }
                "collection" -> {
                    fullTextSearch = "productClusterIds"
                    redirect.value
                }
                "pdp" -> {
                    // Opened as position "0" with empty title and collection id, since no list
                    // position or collection applies here.
                    findNavController().navigate(
                        FashionCategoriesHomeFragmentDirections.actionToPdp(
                            redirect.value,
                            "0",
                            "",
                            ""
                        )
                    )

                    return
                }
                "webview" -> {
                    // The redirect value is passed as the page to load and nameToShow as the
                    // title, or an empty string when null.
                    startActivity(
                        GenericWebViewActivity.IntentFactory.create(
                            redirect.nameToShow ?: "",
                            redirect.value, requireContext(), ""
                        )
                    )
                    return
                }
                else -> return
            }

            findNavController().navigate(
                FashionCategoriesHomeFragmentDirections.actionToCategories(
                    value, redirect.nameToShow ?: "", fullTextSearch, redirect.type
                )
            )
        }
    }

    /**
     * The callback refreshes the address shown by the stub and reloads session values so later
     * requests use the new order form and tokens.
     */
    private fun showDeliveryMethodsMenu() {
        // Show delivery location menu
        val deliveryMethodsMenu = MyShoppingDeliveryMethodsBottomMenu(1, {
            binding.stubContainer.getAddress()
            loadSessionIntoViewModel()

            if(binding.stubContainer.cahngeAddress) {
                var snackbar: CustomSnackbar? = null
                // snackbar is declared before make so its own dismiss action can refer to it; the
                // padding below turns 50 dp into pixels as densityDpi / 160 * 50, so 480 dpi gives
                // 150 px.
                snackbar = CustomSnackbar.make(
                        requireView(),
                        getString(R.string.deliverymethods_address_have_been_updated),
                        { snackbar?.dismiss() },
                        null
                )
                // Bottom padding of 50dp
                snackbar?.view?.setPadding(
                        0, 0, 0,
                        (requireContext().resources.displayMetrics.densityDpi.toFloat() / 160 * 50f).toInt()
                )
                snackbar?.show()
                // Reset so the snackbar appears once for each address change rather than on every
                // callback.
                binding.stubContainer.cahngeAddress = false
            }

            // Without a stored delivery method the screen cannot be used, so a message is shown
            // and the activity goes back.
            if(SessionTokens.getDeliveryMethod(requireContext()) == null) {
                (activity as MainActivity).showMessage(
                        getString(R.string.deliverymethods_buy_recieve_order_navigate)
                )
                requireActivity().onBackPressed()
            }
        })
        // The tag names the bottom sheet in the activity's fragment manager.
        deliveryMethodsMenu.show(
                requireActivity().supportFragmentManager,
                "MyShoppingDeliveryMethodsBottomMenu"
        )
    }
}
