/*
 * Builds the food-lobby screen and routes every tap on it to another screen. onCreateView inflates
 * the binding, copies tokens, location and account from PreferencesManager into the alimentos view
 * model, sets up the paging banner list and grid, attaches observers to the LiveData of several
 * view models, starts loading halls and starts the counter timer. onResume registers a Firestore
 * listener on the store-front document, refreshes the cart after a return from it and sets the
 * carousel and frequent-product flags from stored preferences; onPause undoes the listener and
 * removes the embedded child fragments. Highlight taps, view-more buttons and carousel redirects
 * log a Firebase Analytics event and meet in handleRedirect, which turns a Redirect's type and
 * value into a navigation action, a web view activity or a fashion-category lookup.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.models.myshopping.MyShoppingPlpRedirect
import com.syverio.appcompania.models.myshopping.alimentos.Highlight
import com.syverio.appcompania.models.myshopping.alimentos.Products
import com.syverio.appcompania.models.myshopping.alimentos.Redirect
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.syverio.appcompania.viewmodels.fashion.FashionHomeFragmentViewModel
import com.syverio.appcompania.viewmodels.myshopping.HallsAlimentosViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAlimentosViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.search.utilities.SearcHeader
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.ListenerRegistration
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import unnamed.BannerAdapter
import unnamed.BannerItemDecoration
import unnamed.BaseSearchFragment
import unnamed.ContextProvider
import unnamed.EmbeddedFragment
import unnamed.FoodAnalytic
import unnamed.FragmentMyShoppingAlimentosBinding
import unnamed.HighlightAdapter as HighlightsAdapter
import unnamed.HighlightsBinder
import unnamed.MyShoppingAlimentosFragmentDirections
import unnamed.PreferencesManager
import unnamed.PromotionAnalytics
import unnamed.pm5
import unnamed.qm5
import unnamed.rm5
import unnamed.StoreFrontSnapshotListener
import unnamed.sm5
import unnamed.PlpItemListType
import unnamed.tm5
import unnamed.TextileRedirectObserver
import unnamed.FoodBannerScrollListener
import unnamed.FoodBannerTimer
import unnamed.FoodBannerClickListener
import unnamed.set

/**
 * Implements HighlightsBinder.OnHighlightClickListener so the HighlightsAdapter built in
 * onCreateView can hand taps back to onHighlightClick on this fragment.
 */
open class MyShoppingAlimentosFragment : BaseSearchFragment(), HighlightsBinder.OnHighlightClickListener {
    lateinit var binding: FragmentMyShoppingAlimentosBinding

    /**
     * Position CarouselAutoScrollTask last scrolled to; it wraps modulo the adapter count, so with
     * 3 banners an index of 2 becomes (2+1)%3 = 0.
     */
    var carouselIndex = 0
    /**
     * Lives as long as the fragment, not its view, and is cancelled in onDestroy together with
     * counterTimer.
     */
    var carouselTimer = Timer()
    /**
     * Read by the out-of-service branch of handleRedirect, which passes its
     * outOfServiceDescription to the out-of-service screen.
     */
    lateinit var bannerItem: BannerItem
    /**
     * Created and started at the end of each onCreateView; any earlier instance is cancelled
     * first, and onDestroy cancels the current one.
     */
    lateinit var counterTimer: FoodBannerTimer
    /**
     * Non-null only between onResume and onPause, so one snapshot listener is active at a time and
     * a second onPause finds nothing to remove.
     */
    private var storeFrontListener: ListenerRegistration? = null
    /**
     * Both embedded fragments are removed from childFragmentManager in onPause when they are
     * non-null.
     */
    var carouselFragment: EmbeddedFragment? = null
    var secondaryFragment: EmbeddedFragment? = null
    /**
     * Each view model is scoped to this fragment through viewModels() and created lazily on first
     * access, so it keeps its state when the view is recreated.
     */
    private val alimentosViewModel: MyShoppingAlimentosViewModel by viewModels()
    private val hallsViewModel: HallsAlimentosViewModel by viewModels()
    private val fashionViewModel: FashionHomeFragmentViewModel by viewModels()
    private val plpViewModel: MyShoppingPLPViewModel by viewModels()
    /**
     * Starts with an empty list; the banner contents reach the list later through the bannerBlocks
     * observer.
     */
    lateinit var bannerAdapter: BannerAdapter

    /**
     * Sets fromFood in the direction's argument bundle so the search screen receives that flag
     * along with its other arguments.
     */
    final override fun openSearch() {
        val direction = MyShoppingAlimentosFragmentDirections.ActionToSearch()
        direction.arguments["fromFood"] = true
        NavHostFragment.findNavController(this).navigate(direction)
    }

    /**
     * Sets returningFromCart before navigating so onResume knows to refresh the cart on the way
     * back; hasCoverage is computed at tap time from the coverage validator. Any exception is
     * printed and the navigation does not happen.
     */
    final override fun openCart(orderFormId: String) {
        try {
            plpModel().returningFromCart.setValue(true)
            val direction = MyShoppingAlimentosFragmentDirections.ActionToCart(orderFormId)
            direction.arguments["hasCoverage"] = alimentosModel().coverageValidator.hasCoverage(requireContext())
            direction.arguments["fromFood"] = true
            NavHostFragment.findNavController(this).navigate(direction)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onHeaderAction() {}

    /**
     * Only items with a redirect do anything: a "highlights" event with section, category name and
     * origin is logged, then the redirect runs with fromHome false. Items without a redirect are
     * ignored and log no event.
     */
    final override fun onHighlightClick(item: Highlight) {
        item.redirect?.let { redirect ->
            val fStore = FirebaseAnalytics.getInstance(requireContext())
            val customEvent = FoodAnalytic(
                section = "lobby_alimentos",
                categoryHighlights = item.name)
            val bundle = Bundle().apply {
                putString("section", customEvent.section)
                putString("category_highlights", customEvent.categoryHighlights)
                putString("origin", customEvent.origin)
            }
            fStore.logEvent("highlights", bundle)
            handleRedirect(redirect, false)
        }
    }

    /**
     * Sends one promotion event for a banner; every null field of the item or its redirect becomes
     * an empty string, while position and carousel name pass through unchanged.
     */
    fun trackBannerPromotion(position: Int, item: BannerItem, carousel: String) {
        val items = PromotionAnalytics.PromotionEvent(
            "lobby_alimentos",
            position,
            item.editorItemTitle ?: "",
            item.redirect?.type ?: "",
            item.redirect?.value ?: "",
            item.promotionId ?: "",
            item.promotionName ?: "",
            carousel
        )
        PromotionAnalytics.logPromotion(requireContext(), items)
    }

    /**
     * Reads from binding, so it only works once onCreateView has assigned it.
     */
    final override fun provideSearchHeader(): SearcHeader {
        return binding.constraitLayoutHeader
    }

    /**
     * Returns the fragment-scoped plpViewModel, which openCart and onResume share through
     * returningFromCart.
     */
    fun plpModel(): MyShoppingPLPViewModel {

        return plpViewModel
    }

    fun alimentosModel(): MyShoppingAlimentosViewModel {

        return alimentosViewModel
    }

    fun hallsModel(): HallsAlimentosViewModel {
        return hallsViewModel
    }

    // Advances the banner carousel by one position
    inner class CarouselAutoScrollTask : TimerTask() {
        override fun run() {
            try {
                // The scroll runs on the main thread and the index wraps after the last banner;
                // only a NullPointerException is caught, so any other failure escapes run.
                binding.bannerRecycler.post {
                    // A count of 0 skips the scroll, which also keeps the modulo below from
                    // dividing by zero.
                    val count = binding.bannerRecycler.adapter?.itemCount ?: 0
                    if (count > 0) {
                        carouselIndex = (carouselIndex + 1) % count
                        binding.bannerRecycler.smoothScrollToPosition(carouselIndex)
                    }
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Starting carousel position, the same as the initial value of carouselIndex.
         */
        const val initialCarouselIndex = 0
    }

    /**
     * Registers observers before hallsModel().loadHalls() and starts the counter timer last, after
     * the binding and every observer are in place.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_my_shopping_alimentos,
            container,
            false
        )
        ContextProvider(requireContext())

        hallsModel().headerVisibility = 8
        binding.setAlimentosViewModel(alimentosModel())
        // The adapter starts empty and gets this fragment as its click listener, so a highlight
        // tap reaches onHighlightClick.
        alimentosModel().highlightsAdapter = HighlightsAdapter(ArrayList(), this)

        binding.setHallsViewModel(hallsModel())
        val prefs = PreferencesManager
        // Stored app tokens, user location and user account are preconditions here: each !! throws
        // NullPointerException when one is missing, and onCreateView then fails.
        val tokens: GetAppTokens = prefs.getAppTokens(requireContext(), 1)!!
        alimentosModel().iaccessToken = tokens.iaccessToken!!
        alimentosModel().accessToken = tokens.accessToken!!
        alimentosModel().cityCode = prefs.getUserLocation(requireContext())!!.cityCode
        alimentosModel().storeCode = prefs.getUserLocation(requireContext())!!.storeCode
        alimentosModel().userId = prefs.getUserAccount(requireContext())!!.userId

        // FoodBannerClickListener receives this fragment, so banner taps reach it.
        bannerAdapter = BannerAdapter(emptyList(), FoodBannerClickListener(this))
        binding.bannerRecycler.apply {
            setHasFixedSize(true)
            // A horizontal list combined with the PagerSnapHelper attached below makes each swipe
            // settle on a single banner, and smoothScrollToPosition from the auto-scroll task
            // lands on whole items.
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = bannerAdapter
        }
        binding.bannerRecycler.clipToPadding = false
        binding.bannerRecycler.addItemDecoration(BannerItemDecoration())
        binding.bannerRecycler.adapter
        // The scroll listener also receives this fragment.
        binding.bannerRecycler.addOnScrollListener(FoodBannerScrollListener(this))
        val snapHelper: PagerSnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.bannerRecycler)
        // Every observer here is bound to viewLifecycleOwner, so it stops when the view is
        // destroyed, and each new onCreateView registers a fresh set without stacking duplicates
        // on the old view.
        alimentosModel().bannerBlocks.observe(viewLifecycleOwner, pm5(this,3))

        // Two-column grid for the grid and hall product blocks.
        binding.gridRecycler.layoutManager = GridLayoutManager(activity, 2)

        hallsModel().halls.observe(viewLifecycleOwner, pm5(this,0))
        alimentosModel().storeFrontBlocks.observe(viewLifecycleOwner, sm5(this,0))
        alimentosModel().categoriesBlock.observe(viewLifecycleOwner, tm5(this,0))
        alimentosModel().highlightsBlock.observe(viewLifecycleOwner, qm5(this,0))
        alimentosModel().offersBlock.observe(viewLifecycleOwner, rm5(this,0))
        alimentosModel().recipesBlock.observe(viewLifecycleOwner, sm5(this,3))

        hallsModel().hallProducts.observe(viewLifecycleOwner, tm5(this,2))
        alimentosModel().gridBlock.observe(viewLifecycleOwner, qm5(this,2))
        hallsModel().hallsLoading.observe(viewLifecycleOwner, rm5(this,2))

        alimentosModel().loading.observe(viewLifecycleOwner, pm5(this,4))

        cartViewModel().cartProducts.observe(viewLifecycleOwner, pm5(this,1))
        sharedViewModel().headerState.observe(viewLifecycleOwner, sm5(this,1))
        cartViewModel().cartCount.observe(viewLifecycleOwner, tm5(this,1))
        alimentosModel().carouselRepository.hasCarouselProducts.observe(viewLifecycleOwner, qm5(this,1))
        alimentosModel().hasFrequentProducts.observe(viewLifecycleOwner, rm5(this,1))

        alimentosModel().errorMessage.observe(viewLifecycleOwner, pm5(this,2))
        alimentosModel().collageBlock.observe(viewLifecycleOwner, sm5(this,2))

        // Runs after every observer is attached, so the results reach the halls and hall-product
        // observers.
        hallsModel().loadHalls()

        // Lets binding expressions that read LiveData update while the view's lifecycle is active.
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.myDiscountButton.setOnClickListener {
            openMyDiscount()
        }
        binding.viewMoreButton.setOnClickListener {
            openProductsCarousel()
        }
        binding.frequentProducts.viewMoreButton.setOnClickListener {
            openFrequentProducts()
        }
        try {
            // Initialize and start the counter timer
            if (this::counterTimer.isInitialized) counterTimer.cancel()
            counterTimer = FoodBannerTimer(this)
            counterTimer.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return binding.root
    }
    /**
     * The timers are cancelled when the fragment itself is destroyed, not each time only its view
     * is torn down.
     */
    final override fun onDestroy() {
        super.onDestroy()
        counterTimer.cancel()
        carouselTimer.cancel()
    }

    /**
     * Pairs with onResume: the Firestore listener is removed and set to null, then the embedded
     * child fragments are removed in one transaction.
     */
    final override fun onPause() {
        super.onPause()
        storeFrontListener?.remove()
        storeFrontListener = null

        val transaction = childFragmentManager.beginTransaction()
        carouselFragment?.let { transaction.remove(it) }
        secondaryFragment?.let { transaction.remove(it) }
        // commitAllowingStateLoss lets the removal go through even after the state has been saved,
        // at the cost of it possibly not being kept in the saved state.
        transaction.commitAllowingStateLoss()
    }

    final override fun onResume() {
        super.onResume()

        // With an empty search field, the header's end icon is switched to the clear-text mode.
        if (binding.constraitLayoutHeader.mBinding?.searchField?.text.isNullOrEmpty()) {
            binding.constraitLayoutHeader.mBinding?.inputLayout?.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }

        // Registered again on every resume and removed on every pause; the
        // StoreFrontSnapshotListener receives the alimentos view model, so snapshot updates go to
        // it.
        storeFrontListener = alimentosModel().firestore.collection("SettingStoreFront").document("homealimentos").addSnapshotListener(StoreFrontSnapshotListener(alimentosModel(),1))
        // Recomputed on every resume from the businessLine; openMyDiscount reads this value to
        // decide whether to ask for confirmation first.
        alimentosModel().requiresCartConfirmation.setValue(alimentosModel().cartValidator.requiresConfirmation(alimentosModel().businessLine))
        // returningFromCart is set in openCart; the cart is refreshed once and the flag is cleared
        // with postValue(null), so the next resume does not refresh it again.
        if (plpModel().returningFromCart.getValue() == true){
            cartViewModel().refreshCart(true)
            plpModel().returningFromCart.postValue(null)
        }
        val prefs = PreferencesManager
        // The flag is cleared before navigateBack, so it sends the user back only once.
        if (prefs.getPreferences(requireContext()).getBoolean("navigationFromNewHome",false)){
            prefs.clearNavigationFromNewHome(requireContext())
            navigateBack()
        }else {

            val gson = Gson()
            // The default "" makes the check below skip parsing when nothing is stored, and
            // productList then stays an empty list.
            val productJson =
                prefs.getPreferences(requireContext()).getString("ProductItemListCarousel1", "")
            var productList: ArrayList<*>? = ArrayList<Any>()

            if (productJson.isNullOrEmpty() == false) {
                productList =
                    gson.fromJson(productJson, PlpItemListType().type)
            }
            // Handles a null result from Gson as well as an empty list; the flag is only ever set
            // to true here, never reset to false.
            if (productList != null && productList.size > 0) {
                alimentosModel().carouselRepository.hasCarouselProducts.postValue(true)
            }
            // The frequent-products flag follows the same rule: posted true for a non-empty stored
            // list and left unchanged otherwise.
            val productCompList = prefs.getFrequentProducts(requireContext())
            if (productCompList!=null && productCompList!!.size > 0) {
                alimentosModel().hasFrequentProducts.postValue(true)
            }
        }

    }
    /**
     * Each call starts a category load and adds another TextileRedirectObserver bound to the view
     * lifecycle; the observer gets the redirect and fromHome to finish the navigation.
     */
    fun redirectToFashion(info: Redirect, fromHome: Boolean) {
        fashionViewModel.loadCategories()
        fashionViewModel.categories.observe(viewLifecycleOwner, TextileRedirectObserver(this, info, fromHome))
    }

    /**
     * Logs a "btn_view_more" event, then replaces the shared productListHolder contents with the
     * current frequent products (an empty list when the value is null) before opening the PLP, so
     * the PLP reads the list from the holder.
     */
    fun openFrequentProducts(){
        val fStore = FirebaseAnalytics.getInstance(requireContext())
        val customEvent = FoodAnalytic(
            section = "lobby_alimentos",
            carrusel = "productos frecuentes",
            destinationCategory = "productos frecuentes")
        val bundle = Bundle().apply {
            putString("section", customEvent.section)
            putString("carrusel", customEvent.carrusel)
            putString("destination_category", customEvent.destinationCategory)
            putString("origin", customEvent.origin)
        }
        fStore.logEvent("btn_view_more", bundle)
        val model = alimentosModel()
        val products: Collection<PlpItem> = model.frequentProducts.getValue() ?: emptyList()
        model.productListHolder.products.clear()
        model.productListHolder.products.addAll(products)
        // Positional PLP arguments: a localized title string, a block title that falls back to ""
        // and a final true, whereas every PLP call in handleRedirect passes false there.
        val bp = MyShoppingAlimentosFragmentDirections.actionToPlp(
            getString(R.string.mis_productos_frecuentes),
            "",
            "",
            false,
            "",
            alimentosModel().frequentProductsBlock().title ?: "",
            false,
            "",
            true
        )
        // markFromFood is called before navigate on every PLP direction, as in handleRedirect's
        // PLP branches.
        bp.markFromFood()
        NavHostFragment.findNavController(this).navigate(bp)
    }

    /**
     * Both branches go to the same destination; when confirmation is required, the navigation runs
     * inside MainActivity.confirmAndRun. The cast throws if the host activity is not MainActivity,
     * and that exception is caught and logged like any other.
     */
    fun openMyDiscount(){
        try {
            if (alimentosModel().requiresCartConfirmation.getValue() == true) {
                (activity as MainActivity).confirmAndRun {
                    val action =
                        ActionOnlyNavDirections(R.id.action_myShoppingAlimentosFragment_to_new_mydiscount_navigation)
                    NavHostFragment.findNavController(this).navigate(action)
                }
            } else {

                val actionMyShopping =
                    ActionOnlyNavDirections(R.id.action_myShoppingAlimentosFragment_to_new_mydiscount_navigation)
                NavHostFragment.findNavController(this).navigate(actionMyShopping)
            }
        } catch (e: Exception) {
            Log.d("Error", e.toString())
        }
    }

    fun openProductsCarousel(){
        // The !! throws when the carousel block has no products, and no try here catches it.
        val products: Products = alimentosModel().productsCarouselBlock().products!!
        val value = alimentosModel().productsCarouselBlock().products!!.value
        val redirect = Redirect(products.type, value, alimentosModel().productsCarouselBlock().title?:"")
        val fStore = FirebaseAnalytics.getInstance(requireContext())
        // destinationCategory is the redirect value lowercased with the default locale; carrusel
        // is the block title, or "" when it has none.
        val customEvent = FoodAnalytic(
            section = "lobby_alimentos",
            carrusel = redirect.nameToShow,
            destinationCategory = redirect.value.lowercase(Locale.getDefault())
        )
        val bundle = Bundle().apply {
            putString("section", customEvent.section)
            putString("carrusel", customEvent.carrusel)
            putString("destination_category", customEvent.destinationCategory)
            putString("origin", customEvent.origin)
        }
        fStore.logEvent("btn_view_more", bundle)
        // fromHome is false, so a carousel "view more" opens the same screens a highlight tap
        // would.
        handleRedirect(redirect, false)
    }

    /**
     * Types are compared in lowercase, while functionality values must match the string resources
     * exactly. For example, type "Collection" with isTextil false opens a PLP with info.value in
     * the fifth argument. An empty value or type returns at once, and an unmatched functionality
     * value does nothing.
     */
    fun handleRedirect(info: Redirect, fromHome: Boolean) {
        when {
            info.value.isEmpty() || info.type.isEmpty() -> {
                return
            }
            // Maps each functionality string resource to a fixed destination; no other
            // functionality value has a branch.
            info.type.lowercase(Locale.getDefault()) == "functionality" -> {
                when (info.value) {
                    resources.getString(R.string.functionality_midescuento) -> openMyDiscount()

                    resources.getString(R.string.functionality_new_stickers) -> {
                        val sticker =
                            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_new_stickers_navigation)
                        NavHostFragment.findNavController(this).navigate(sticker)
                    }

                    resources.getString(R.string.functionality_stickers) -> {
                        val sticker =
                            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_stickers_navigation)
                        NavHostFragment.findNavController(this).navigate(sticker)
                    }

                    resources.getString(R.string.functionality_encuentranos) -> {
                        val find =
                            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_findUsFragment)
                        NavHostFragment.findNavController(this).navigate(find)
                    }

                    resources.getString(R.string.functionality_chequeador) -> {
                        val check =
                            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_checkPriceFragment)
                        NavHostFragment.findNavController(this).navigate(check)
                    }

                    // The description comes from bannerItem, not from info.
                    resources.getString(R.string.out_of_service) -> {
                        val navController = NavHostFragment.findNavController(this)
                        val oos = MyShoppingAlimentosFragmentDirections.ActionToOutOfService(bannerItem.outOfServiceDescription)
                        navController.navigate(oos)
                    }

                    resources.getString(R.string.functionality_turnoencaja) -> {
                        val turnToCaja =
                            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_turn_navigation)
                        NavHostFragment.findNavController(this).navigate(turnToCaja)
                    }

                    resources.getString(R.string.functionality_saludable) -> {
                        val healty =
                            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_healthyLifeSplashFragment)
                        NavHostFragment.findNavController(this).navigate(healty)
                    }

                    resources.getString(R.string.functionality_modaexito) -> {
                        val fashion = ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_fashion_home_fragment)
                        NavHostFragment.findNavController(this).navigate(fashion)
                    }
                }
            }

            // Textile collections go through the fashion category lookup instead of the food PLP.
            info.type.lowercase(Locale.getDefault()) == "collection" -> {
                if (info.isTextil){
                    redirectToFashion(info, false)
                }else {
                    try {
                        val direction = MyShoppingAlimentosFragmentDirections.actionToPlp(
                            "",
                            "",
                            "",
                            fromHome,
                            info.value,
                            info.nameToShow,
                            true,
                            "",
                            false
                        )
                        direction.markFromFood()
                        NavHostFragment.findNavController(this).navigate(direction)
                    } catch (e: Exception) {
                        Log.d("Error", e.toString())
                    }
                }
            }

            // The brand is passed both as the first PLP argument and as an extra "brand" entry in
            // the direction's arguments.
            info.type.lowercase(Locale.getDefault()) == "brand" -> {
                if (info.isTextil){
                    redirectToFashion(info, false)
                }else {
                    try {
                        val direction = MyShoppingAlimentosFragmentDirections.actionToPlp(
                            info.value,
                            "",
                            "",
                            fromHome,
                            "",
                            info.nameToShow,
                            true,
                            "",
                            false
                        )
                        direction.arguments["brand"] = info.value
                        direction.markFromFood()
                        NavHostFragment.findNavController(this).navigate(direction)
                    } catch (e: Exception) {
                        Log.d("Error", e.toString())
                    }
                }
            }

            // Unlike the other PLP branches, there is no isTextil check here, and nameToShow fills
            // both the second and the sixth argument.
            info.type.lowercase(Locale.getDefault()) == "category" -> {
                try {
                    val direction = MyShoppingAlimentosFragmentDirections.actionToPlp(
                        info.value,
                        info.nameToShow,
                        null,
                        fromHome,
                        null,
                        info.nameToShow,
                        true,
                        "",
                        false
                    )
                    direction.markFromFood()
                    NavHostFragment.findNavController(this).navigate(direction)
                } catch (e: Exception) {
                    Log.d("Error", e.toString())
                }
            }

            // This is the only branch that calls redirectToFashion with fromHome true; non-textile
            // products open the product detail screen with fromFood set.
            info.type.lowercase(Locale.getDefault()) == "pdp" -> {
                if (info.isTextil){
                    redirectToFashion(info, true)
                }else {
                    try {
                        val direction = MyShoppingAlimentosFragmentDirections.ActionToProductDetail(info.value, true)
                        direction.arguments["fromFood"] = true
                        NavHostFragment.findNavController(this).navigate(direction)
                    } catch (e: Exception) {
                        Log.d("Error", e.toString())
                    }
                }
            }

            // Opens GenericWebViewActivity with nameToShow and value instead of navigating inside
            // the graph; a failure to start it is caught and logged.
            info.type.lowercase(Locale.getDefault()) == "webview" -> {
                try {
                    val intent = GenericWebViewActivity.create(
                        info.nameToShow,
                        info.value,
                        requireContext()
                    )
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.d("Error", e.toString())
                }
            }

            // MyShoppingPlpRedirect.fromString splits the value into department, category and
            // subCategory for the PLP; any exception while parsing or navigating is caught and
            // logged.
            info.type.lowercase(Locale.getDefault()) == "categories" -> {
                if (info.isTextil){
                    redirectToFashion(info, false)
                }else {
                    try {
                        val subcategory = MyShoppingPlpRedirect.fromString(info.value)
                        val direction = MyShoppingAlimentosFragmentDirections.actionToPlp(
                            subcategory.department,
                            subcategory.category,
                            subcategory.subCategory,
                            fromHome,
                            null,
                            info.nameToShow,
                            true,
                            null,
                            false
                        )
                        direction.markFromFood()
                        NavHostFragment.findNavController(this).navigate(direction)
                    } catch (e: Exception) {
                        Log.d("Error", e.toString())
                    }
                }
            }

            else -> Log.i("MyShoppingAlimentosFrag", "Redirection type not supported '${info.type}'")
        }
    }
}
