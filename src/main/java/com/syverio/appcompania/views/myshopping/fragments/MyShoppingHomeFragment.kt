/*
 * Drives the shopping home screen. onCreateView inflates the binding and reads two feature flags
 * from Firestore. When the stored association, session token and app tokens are all present, it
 * calls refreshHome, which copies session values into MyShoppingHomeViewModel and starts the
 * department and banner loads on the first pass only. Banner taps reach onBannerClick, which
 * matches the banner's route against fixed strings and string resources, then navigates, stores
 * values for the next screen or raises a flag on the view model. A Timer moves the banner slider
 * forward every five seconds; it is rescheduled on each scroll, muted between onPause and
 * onResume, and cancelled in onDestroyView.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.landing.LandingFragment
import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.models.myshopping.MyShoppingPlpRedirect
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionHomeFragmentViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAddressViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingContingencyMessagesViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHomeViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.perf.FirebasePerformance
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import me.grantland.widget.AutofitHelper
import unnamed.BaseFragment
import unnamed.CustomSnackbar
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.Environment
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentMyShoppingHomeBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.MyShoppingHomeFragmentDirections
import unnamed.NetworkChecker
import unnamed.PromotionAnalytics
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper

/**
 * Every view model here except homeActivityViewModel is scoped to this fragment, so all of its
 * methods read and write one shared set of instances.
 */
class MyShoppingHomeFragment : BaseFragment() {
    /**
     * Assigned at the start of onCreateView; the timer task, the dialog callback and onResume all
     * read it and rely on the view having been created first.
     */
    private lateinit var binding: FragmentMyShoppingHomeBinding
    /**
     * refreshHome, loadSessionData, onBannerClick and navigateToDepartment all write session
     * values, ids and flags into this single instance, and later calls read what earlier ones
     * stored.
     */
    private val myShoppingHomeViewModel by viewModels<MyShoppingHomeViewModel>()
    /**
     * Only refreshCart is called on it, once per refreshHome call, in both of its branches.
     */
    private val cartViewModel by viewModels<CartViewModel>()
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    private val addressViewModel: MyShoppingAddressViewModel by viewModels()
    /**
     * Used only by observeFashionProducts, which textile banners reach instead of navigating
     * directly.
     */
    private val fashionHomeViewModel by viewModels<FashionHomeFragmentViewModel>()

    // Advances the banner slider one position while the fragment is not paused.
    private inner class AutoScrollTask : TimerTask() {
        // Runs on the Timer's own thread; the scroll itself is posted to the main thread. Each
        // tick moves the slider one position forward.
        override fun run() {
            binding.sliderMain.post {
                try {
                    // paused is true from onPause until onResume, so ticks in that span are
                    // dropped and do not advance autoScrollPosition.
                    if (!paused) {
                        // Pre-increment: from DEFAULT_POSITION 0 the first tick scrolls to 1 and
                        // the next to 2. The counter is not reset when the timer is replaced after
                        // a scroll.
                        binding.sliderMain.smoothScrollToPosition(++autoScrollPosition)
                    }
                } catch (e: NullPointerException) {
                    // The NullPointerException is logged and swallowed inside the posted block, so
                    // one failed tick does not stop later ticks.
                    Log.d("RewardsF", "Exception AutoScroll: $e")
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Observed in onCreateView together with the address view model's data.
     */
    private val contingencyViewModel: MyShoppingContingencyMessagesViewModel by viewModels()

    /**
     * Target index for the next auto scroll; it starts at DEFAULT_POSITION and grows by one per
     * unpaused tick.
     */
    private var autoScrollPosition = DEFAULT_POSITION
    private lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    private lateinit var storageDataHelper: StorageDataHelper
    /**
     * Written in onPause and onResume and read only inside the block posted to the main thread, so
     * all reads and writes happen on one thread.
     */
    private var paused = false
    /**
     * onBannerClick and observeFashionProducts read it, so it must hold the tapped banner before
     * either runs; reading it before any assignment throws.
     */
    lateinit var bannerItem: BannerItem
    /**
     * Scoped to the host activity and handed to BottomNavigationVisibilityUtil in onCreateView.
     */
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    companion object {
        private const val DEFAULT_POSITION = 0
    }

    /**
     * Read only by showLandingFragment.
     */
    private var landingFragment: LandingFragment? = null
    /**
     * True until refreshHome runs its loading branch once. The address callback sets it back to
     * true so that a changed address triggers a full reload.
     */
    private var initialLoad = true
    /**
     * As a fragment field it outlives the view, so getChangeAddressData runs once per fragment
     * instance, not once per recreated view.
     */
    private var initialRefreshPending = true

    /**
     * One instance is created with the fragment and shown by every address tap target. A result of
     * "MyShopping" only closes the dialog; any other result is treated as a possible address
     * change.
     */
    private val addressChangeCallback: DialogFragmentWrapper = DialogFragmentWrapper(1, { result: String ->
        if (result == "MyShopping") {
            // On this path only the dialog, reached through its dialog property, is closed, and
            // nothing is reloaded.
            addressChangeCallback.dialog?.dismiss()
        } else {
            addressChangeCallback.dismiss()
            // getAddress and loadSessionData run before cahngeAddress is checked, so the check
            // sees the state after the address has been read again.
            binding.changeAddress.getAddress()
            loadSessionData()
            Log.d("ShoppingHome", "Change: ${binding.changeAddress.cahngeAddress}")
            // The screen reloads only when cahngeAddress is true. initialLoad is reset and the
            // turn error is cleared first, so refreshHome takes its loading branch.
            if (binding.changeAddress.cahngeAddress) {
                initialLoad = true
                myShoppingHomeViewModel.turnError.value = null
                // With false, departments are not fetched again; only the banners reload.
                refreshHome(false)
                // Declared before make so that the dismiss action can capture it; it is assigned
                // by the time that action can run.
                var snackbar: CustomSnackbar? = null
                snackbar = CustomSnackbar.make(
                    requireView(),
                    getString(R.string.deliverymethods_address_have_been_updated),
                    { snackbar?.dismiss() },
                    null
                )
                val context: Context? = requireContext()
                // densityDpi / 160 gives pixels per dp. At 480 dpi the padding is 480 / 160 * 50 =
                // 150 px, and at 160 dpi it is 50 px.
                val densityDpi = if (context != null) {
                    context.resources.displayMetrics.densityDpi
                } else {
                    Resources.getSystem().displayMetrics.densityDpi
                }
                // Bottom padding of 50dp
                snackbar?.view?.setPadding(
                    0,
                    0,
                    0,
                    (densityDpi.toFloat() / 160 * 50f).toInt()
                )
                snackbar?.show()
                // Cleared after the reload so that a later dialog result with no new change does
                // not reload again.
                binding.changeAddress.cahngeAddress = false
            }
        }
    })
    private var autoScrollTimer = Timer()
    /**
     * Copies the stored user id, session token and both app tokens into the view model. A missing
     * entry makes a !! throw; the catch below turns that into the department empty state instead
     * of a crash.
     */
    fun loadSessionData() {
        try {
            myShoppingHomeViewModel.idUser = SharedPreferenceUtils.getAssociationResult(requireContext())!!.userId.orEmpty()
            myShoppingHomeViewModel.scInfoTns = SharedPreferenceUtils.getSessionTokens(requireContext())!!.sessionToken
            myShoppingHomeViewModel.tokenCrypto = SharedPreferenceUtils.getAppTokens(requireContext(), 1)!!.iaccessToken
            myShoppingHomeViewModel.accessKey = SharedPreferenceUtils.getAppTokens(requireContext(), 1)!!.accessToken
        } catch (exception: Exception) {
            // postValue delivers the flag to the main thread later rather than setting it at once.
            myShoppingHomeViewModel.departmentError.postValue(true)
            binding.emptyState.title.text =
                requireContext().getText(R.string.my_shopping_empty_state_department_title)
            binding.emptyState.description.text =
                requireContext().getText(R.string.my_shopping_empty_state_department_description)
            // The banner skeleton is hidden so that only the empty state remains visible.
            binding.viewBannerSkeleton.visibility = View.GONE
            showEmptyView()
        }
    }

    /**
     * Clears the fashion view model's update signal before observing. On each later emission it
     * pushes bannerItem.plu into productSkufashmio, reading bannerItem when the update arrives,
     * not when the observer is registered.
     */
    fun observeFashionProducts(isPdp: Boolean) {
        fashionHomeViewModel.resetUpdateSignal()
        fashionHomeViewModel.updateFashionHomeFragmentViewModel.observe(viewLifecycleOwner) { resource ->
            fashionHomeViewModel.productSkufashmio.postValue(bannerItem.plu)
        }
    }

    /**
     * Unlike loadSessionData, nothing here is caught. A missing association, session token or app
     * tokens entry throws NullPointerException to the caller; onCreateView checks for them first.
     */
    fun refreshHome(loadInformation: Boolean) {
        // Session validation
        myShoppingHomeViewModel.idUser = SharedPreferenceUtils.getAssociationResult(requireContext())!!.userId.orEmpty()
        // refreshHome and loadSessionData fill the same four view model fields from the same
        // stored entries.
        myShoppingHomeViewModel.scInfoTns = SharedPreferenceUtils.getSessionTokens(requireContext())!!.sessionToken

        // The visit's session values (the product list's filter and sort) are cleared; the tokens
        // and the order form association stay, as the categories screen opened from here reads them.
        SharedPreferenceUtils.clearSessionValues(requireContext())
        // The app tokens object itself is also kept on the view model, and both tokens are taken
        // from it on the next lines.
        myShoppingHomeViewModel.appTokens = SharedPreferenceUtils.getAppTokens(requireContext(), 1)

        myShoppingHomeViewModel.tokenCrypto = myShoppingHomeViewModel.appTokens!!.iaccessToken
        myShoppingHomeViewModel.accessKey = myShoppingHomeViewModel.appTokens!!.accessToken

        // The cart is refreshed on every call, whether or not the loading branch runs.
        cartViewModel.refreshCart()
        binding.changeAddress.mBinding?.txtAddress?.text =
            myShoppingHomeViewModel.userFavAddress.toString()

        // Example: onCreateView calls refreshHome(true) with initialLoad true, so departments and
        // banners load and initialLoad becomes false. A second call with the flag still false
        // skips loading, scrolls to y = 200, stops both skeletons and shows the empty state.
        if (initialLoad) {
            // onCreateView passes true and the address callback passes false, so departments are
            // fetched only on the first load.
            if (loadInformation) {
                binding.viewDepartmentSkeleton.startShimmer()
                val departmentsViewModel = myShoppingHomeViewModel
                // viewModelScope cancels the fetch when the view model is cleared, not when the
                // view is destroyed.
                departmentsViewModel.viewModelScope.launch {
                    departmentsViewModel.fetchDepartments()
                }
            }
            binding.viewBannerSkeleton.visibility = View.VISIBLE
            binding.viewBannerSkeleton.startShimmer()
            val bannersViewModel = myShoppingHomeViewModel
            try {
                // Without a connection no banner fetch is launched; noInternetConnection is set
                // instead, and the banner skeleton keeps shimmering.
                if (NetworkChecker.isConnected(bannersViewModel.context)) {
                    bannersViewModel.coroutineScope.launch {
                        bannersViewModel.fetchBanners()
                    }
                } else {
                    bannersViewModel.noInternetConnection.value = true
                }
            } catch (e: Exception) {
                // Any exception while checking the network or launching the fetch sets the banner
                // loading flag back to false.
                bannersViewModel.isLoadingBanners.value = false
            }
            // Cleared even when there was no connection, so loading again needs initialLoad to be
            // reset, as the address callback does.
            initialLoad = false
        } else {
            // Scrolls the page to y = 200 px before hiding the skeletons and showing the empty
            // state.
            binding.scrollMyShopping.scrollTo(0,200)
            binding.viewDepartmentSkeleton.stopShimmer()
            binding.viewBannerSkeleton.stopShimmer()
            binding.viewBannerSkeleton.visibility = View.GONE
            showEmptyView()
        }
    }

    /**
     * Tests bannerItem.route branch by branch; the first match wins, and a route that matches none
     * does nothing. Routes given as string resources are compared with the text of that resource.
     */
    fun onBannerClick() {
        when {
            isNavigation(bannerItem.route, "turn") || isNavigation(bannerItem.route, R.string.functionality_turnoencaja) -> {
                findNavController().navigate(
                    MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToTurnNavigation()
                )
            }
            isNavigation(bannerItem.route, "mydiscount") || isNavigation(bannerItem.route, "miDescuento") || isNavigation(bannerItem.route, "my-discount-plu") -> {

                // posCode is written only when the banner carries one, so any earlier stored value
                // otherwise stays. openMyDiscount instead always writes an empty posCode.
                if(bannerItem.posCode != null && bannerItem.posCode != ""){
                    storageDataHelper.putString("posCode", bannerItem.posCode.toString())
                }

                if (!bannerItem.plu.isNullOrEmpty()) {
                    // The plu is saved unless the redirect type is "functionality"; a null
                    // redirect does not equal "functionality", so its plu is saved.
                    if (bannerItem.redirect?.type != "functionality") storageDataHelper.putString(
                        "pluNewDiscount",
                        bannerItem.plu ?: ""
                    )
                }
                val mYDiscount = MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToMyDiscountNavigation()
                findNavController().navigate(mYDiscount)
            }
            isNavigation(bannerItem.route, "stickers") -> {
                findNavController().navigate(
                    MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToStickersNavigation()
                )
            }
            isNavigation(bannerItem.route, "newstickers") -> {
                findNavController().navigate(
                    MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToNewStickersNavigation()
                )
            }
            isNavigation(bannerItem.route, "plp") || isNavigation(
                bannerItem.route,
                "collection"
            ) || isNavigation(bannerItem.route, "category") -> {
                // value acts only as a gate here: when it is null or empty the tap does nothing,
                // though value is not passed on.
                if (!bannerItem.value.isNullOrEmpty()) {
                    // Textile banners do not navigate from here; they go through
                    // observeFashionProducts.
                    if (bannerItem.isTextil == true) {
                        observeFashionProducts(false)
                    } else {
                        val category =
                            MyShoppingPlpRedirect.fromString(bannerItem.plu ?: "")
                        // The parsed path is used only when its department is non-empty and not
                        // "plp". Example: a parsed department of "plp" falls back to the banner's
                        // own departamento, categoria and subCategoria.
                        val isRedirect = (category.department.isNotEmpty()
                                && (category.department != "plp"))

                        // The last slot, which the brand branch fills with bannerItem.brand, is
                        // empty here; isLicor defaults to false and the display name to an empty
                        // string.
                        val plpNavDirections = MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToPlpFragment(
                            if (isRedirect) category.department else bannerItem.departamento,
                            if (isRedirect) category.category else bannerItem.categoria,
                            if (isRedirect) category.subCategory else bannerItem.subCategoria,
                            "",
                            bannerItem.isLicor ?: false,
                            bannerItem.idCollection,
                            bannerItem.categoryNameToShow ?: "",
                            true,
                            ""
                        )
                        findNavController().navigate(plpNavDirections)
                    }
                }
            }
            isNavigation(bannerItem.route, "categories") -> {
                // Navigates only with a non-empty departamento and otherwise ignores the tap.
                if (bannerItem.departamento != null && bannerItem.departamento != "") {
                    val categoriesNavDirections = MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToCategoriesFragment(
                        bannerItem.departamento.toString(),
                        bannerItem.departamentNameToShow.toString()
                    )
                    findNavController().navigate(categoriesNavDirections)
                }
            }
            isNavigation(bannerItem.route, "pdp") -> {
                if (!bannerItem.plu.isNullOrEmpty()) {
                    // As with plp, a textile banner goes through observeFashionProducts instead of
                    // opening the product screen.
                    if (bannerItem.isTextil == true) {
                        observeFashionProducts(true)
                    }else{
                        val pdpNavDirections = MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToPdpFragment(
                            bannerItem.plu.toString(),
                            true
                        )
                        findNavController().navigate(pdpNavDirections)
                    }
                }
            }
            isNavigation(bannerItem.route, "findus") -> {
                findNavController().navigate(
                    MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToFindUsFragment2()
                )
            }
            // soat and checker do not navigate in this method; they only raise a flag on the view
            // model.
            isNavigation(bannerItem.route, "soat") -> {
                myShoppingHomeViewModel.soatClick.value = true
            }
            isNavigation(bannerItem.route, "checker") -> {
                myShoppingHomeViewModel.checkerClick.value = true
            }
            isNavigation(bannerItem.route, "brand") -> {
                // The textile check comes before the brand check, so a textile banner reaches
                // observeFashionProducts even without a brand.
                if (bannerItem.isTextil == true) {
                    observeFashionProducts(false)
                }else{
                    if (bannerItem.brand != null && bannerItem.brand != "") {
                        // Department, category and subcategory are empty and both nullable slots
                        // are null; only the brand and the display name select the list.
                        val plpNavDirections = MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToPlpFragment(
                            "",
                            "",
                            "",
                            null,
                            bannerItem.isLicor ?: false,
                            null,
                            bannerItem.categoryNameToShow ?: "",
                            true,
                            bannerItem.brand
                        )
                        findNavController().navigate(plpNavDirections)
                    }
                }
            }
            isNavigation(bannerItem.route, "healthylife") -> {
                findNavController().navigate(
                    MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToHealthyLifeSplashFragment()
                )
            }
            isNavigation(bannerItem.route, R.string.out_of_service) -> {
                val outOfServiceNavDirection =
                    MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToOutOfServiceFragment(
                        bannerItem.outOfServiceDescription
                    )
                findNavController().navigate(outOfServiceNavDirection)
            }

            isNavigation(bannerItem.route, R.string.functionality_modaexito) -> {
                findNavController().navigate(
                    MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToFashionHomeFragment()
                )
            }
            isNavigation(bannerItem.route, "department") -> {
                // Both values are stored on the view model before navigateToDepartment reads them
                // back; a null value becomes an empty id, which makes that method do nothing.
                myShoppingHomeViewModel.idDepartment = bannerItem.value ?: ""
                myShoppingHomeViewModel.departmentNameToShow = bannerItem.departamentNameToShow ?: ""
                navigateToDepartment(true)
            }
            isNavigation(bannerItem.route, "webview") -> {
                // Opens a separate activity instead of navigating within the graph, passing the
                // banner's name and value.
                startActivity(
                    GenericWebViewActivity.create(
                        bannerItem.departamentNameToShow ?: "",
                        bannerItem.value ?: "",
                        requireContext(),
                        ""
                    )
                )
            }
        }
    }

    /**
     * Does nothing when the flag is false or no department id is set. Otherwise it logs the click
     * and picks the destination: "Mercado" with the AlimentosV2 flag true clears the stored
     * Mercado and Alimentos data and opens the Alimentos category screen; every other case opens
     * the categories screen.
     */
    fun navigateToDepartment(isNavigateFromBannerOrCustomDepartment: Boolean) {
        if (isNavigateFromBannerOrCustomDepartment && myShoppingHomeViewModel.idDepartment.isNotEmpty()) {
            firebaseAnalytics.trackEvent(
                "Inicio",
                requireActivity().getString(R.string.analytics_firebase_my_shopping),
                myShoppingHomeViewModel.idDepartment,
                "Click"
            )
            try {
                // The flag comes from the Firestore read in onCreateView. Until that succeeds it
                // is not true, so "Mercado" goes to the categories screen.
                if (myShoppingHomeViewModel.idDepartment == "Mercado" && myShoppingHomeViewModel.isAlimentosV2FlagEnabled.value == true){
                    SharedPreferenceUtils.clearMercado(requireContext())
                    SharedPreferenceUtils.clearAlimentos(requireContext())
                    val navDirections =
                        MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToAlimentosCategoryFragment()
                    findNavController().navigate(navDirections)
                }else{
                    val navDirections = MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToCategoriesFragment(
                        myShoppingHomeViewModel.idDepartment,
                        myShoppingHomeViewModel.departmentNameToShow
                    )
                    findNavController().navigate(navDirections)
                }
            } catch (e: Exception) {
                // Navigation failures, such as an action the current destination does not define,
                // are logged and dropped.
                Log.d("Error", e.toString())
            }
        }
    }

    /**
     * Sets the host title before going back; the cast throws if the host is not MainActivity.
     * onResume calls this when no app tokens are stored.
     */
    fun goBackWithMessage() {
        (activity as MainActivity).currentTitle =
            getString(R.string.deliverymethods_buy_recieve_order_navigate)
        requireActivity().onBackPressed()
    }

    fun openMyDiscount() {
        firebaseAnalytics.trackEvent(
            "Inicio",
            requireActivity().getString(R.string.analytics_firebase_my_shopping),
            "Mi descuento",
            "Click"
        )
        // Unlike the discount banner route, this path clears posCode, so the discount screen does
        // not get a code left by an earlier banner.
        storageDataHelper.putString("posCode", "")
        val mYDiscount = MyShoppingHomeFragmentDirections.actionMyShoppingHomeFragment2ToMyDiscountNavigation()
        findNavController().navigate(mYDiscount)
    }

    /**
     * Swaps the loading container for the scroll view. When landingFragment is non-null, its
     * removal is added to a transaction on the child fragment manager.
     */
    fun showLandingFragment() {
        binding.containerShowLoading.visibility = View.GONE
        binding.scrollMyShopping.visibility = View.VISIBLE
        val transaction = childFragmentManager.beginTransaction()
        landingFragment?.let {
            transaction.remove(it)
        }
    }

    /**
     * Builds a promotion with the fixed location "pre_home" and the given position, turning every
     * missing banner field into an empty string, and logs it as a promotion selection.
     */
    fun sendBannerPromotionEvent(position: Int, item: BannerItem, label: String) {
        val promotion = PromotionAnalytics.Promotion(
            "pre_home",
            position,
            item.editorItemTitle ?: "",
            item.redirect?.type ?: "",
            item.redirect?.value ?: "",
            item.promotionId ?: "",
            item.promotionName ?: "",
            label
        )
        PromotionAnalytics.logSelectPromotion(requireContext(), promotion)
    }

    /**
     * Order matters: the binding and its view model are set before refreshHome writes to binding
     * views, and the storage and analytics helpers are created before any tap can use them.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_my_shopping_home, container, false
        )
        binding.viewModel = myShoppingHomeViewModel
        val landingViewModel = myShoppingHomeViewModel
        try {
            // The LandingPrehome flag becomes true only if that Firestore document exists. A
            // synchronous exception sets it to false; only the success listener updates it
            // afterwards.
            landingViewModel.db.collection("FeaturesFlags").document("LandingPrehome")
                .get()
                .addOnSuccessListener { document ->
                    landingViewModel.updateLandingPrehomeFlag(document.exists())
                }
        } catch (e: Exception) {
            landingViewModel.updateLandingPrehomeFlag(false)
        }
        myShoppingHomeViewModel.isLandingPrehomeEnabled.observe(viewLifecycleOwner) {
        }

        // Created before refreshHome and before any click listener, since onBannerClick,
        // openMyDiscount and navigateToDepartment use them.
        storageDataHelper = StorageDataHelper(requireContext())
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        firebaseAnalytics.logScreen(
            "Inicio",
            "Lobby",
            requireActivity().getString(R.string.analytics_firebase_my_shopping)
        )
        addressViewModel.changeAddressData.observe(viewLifecycleOwner) {
        }
        addressViewModel.changeAddressFlowData.observe(viewLifecycleOwner) {
        }
        contingencyViewModel.contingencyKey.observe(viewLifecycleOwner) {
        }

        // If any of the three is missing nothing is loaded here; onResume then goes back when the
        // app tokens are missing.
        if (SharedPreferenceUtils.getAssociationResult(requireContext()) != null &&
            SharedPreferenceUtils.getSessionTokens(requireContext()) != null &&
            SharedPreferenceUtils.getAppTokens(requireContext(), 1) != null
        ) {
            refreshHome(true)
        }

        // Requests the change-address data once per fragment instance, after the first refresh
        // attempt.
        if (initialRefreshPending) {
            addressViewModel.getChangeAddressData()
            initialRefreshPending = false
        }

        // This is the same "data" preferences file that the guest flag is read from at the end of
        // this method.
        requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("navigationFromNewHome", false)
            .apply()

        BottomNavigationVisibilityUtil.setVisibility(viewLifecycleOwner.lifecycle, homeActivityViewModel, true)
        val alimentosViewModel = myShoppingHomeViewModel
        try {
            // AlimentosV2 is read the same way as LandingPrehome. Existence of the document alone
            // sets the flag, and navigateToDepartment compares it with true.
            FirebaseFirestore.getInstance().collection("FeaturesFlags").document("AlimentosV2")
                .get()
                .addOnSuccessListener { document ->
                    alimentosViewModel.isAlimentosV2FlagEnabled.value = document.exists()
                }
        } catch (e: Exception) {
            alimentosViewModel.isAlimentosV2FlagEnabled.value = false
        }
        binding.bannerSlider.apply {
            // The secondary banner list is laid out as a two-column grid.
            layoutManager = GridLayoutManager(activity, 2)
        }

        binding.sliderMain.apply {
            adapter
            // Every scroll event, including those caused by the auto scroll itself, cancels the
            // timer and starts a new one whose first tick comes 2000 ms later and then every 5000
            // ms. A cancelled Timer cannot be scheduled again, so a new instance is needed each
            // time.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    autoScrollTimer.apply {
                        purge()
                        cancel()
                    }
                    autoScrollTimer = Timer()
                    autoScrollTimer.scheduleAtFixedRate(AutoScrollTask(),  2000, 5000)
                }
            })
        }
        binding.sliderMain.clipToPadding = false
        binding.sliderMain.setPadding(0, 0, 0, 0)

        // These four views and containerMyShopping below all open the same dialog instance; when
        // mBinding is null no listener is set.
        binding.changeAddress.mBinding?.edtMyShopping?.setOnClickListener {
            addressChangeCallback.show(childFragmentManager, null)
        }
        binding.changeAddress.mBinding?.editAddress?.editText?.setOnClickListener {
            addressChangeCallback.show(childFragmentManager, null)
        }
        binding.changeAddress.mBinding?.changeMyShopping?.setOnClickListener {
            addressChangeCallback.show(childFragmentManager, null)
        }
        binding.changeAddress.mBinding?.rlMyShopping?.setOnClickListener {
            addressChangeCallback.show(childFragmentManager, null)
        }

        // Snaps the slider so that each scroll, manual or automatic, settles on a single centred
        // item.
        LinearSnapHelper().attachToRecyclerView(binding.sliderMain)
        myShoppingHomeViewModel.validateInitialLocalCart.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.errorMessage.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.departmentsLiveData.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.isLoadingBanners.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.isCart.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.bannersLiveData.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.bannersError.observe(viewLifecycleOwner) {
        }
        cartViewModel.editOrderForm.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.soatClick.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.checkerClick.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.noInternetConnection.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.addresses.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.addressesError.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.favoriteAddress.observe(viewLifecycleOwner) {
        }
        myShoppingHomeViewModel.isLoading.observe(viewLifecycleOwner) {
        }
        localOrderFormViewModel.isPaymentAndAnonymousUserDeleted.observe(viewLifecycleOwner) {
        }
        binding.changeAddress.mBinding?.containerMyShopping?.setOnClickListener {
            addressChangeCallback.show(childFragmentManager, null)
        }
        // Lets the welcome text shrink so that it fits its view.
        AutofitHelper.create(binding.txtDepartmentWelcome)

        val guestViewModel = myShoppingHomeViewModel
        // The guest flag defaults to false when it was never written.
        guestViewModel.isLoggedGuestUser.value = guestViewModel.context
            .getSharedPreferences("data", Context.MODE_PRIVATE)
            .getBoolean("loggedGuestUser", false)
        // Set just before returning so that the layout's bindings follow the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Only the flag changes; the timer keeps firing, but its ticks do nothing until onResume
        // clears the flag.
        paused = true
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        // Cancelled before the view goes so that no task keeps posting to the old slider. The
        // field keeps the cancelled Timer until a scroll on a new view replaces it.
        autoScrollTimer.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // With an empty address input, the address field gets a clear-text end icon.
        if (binding.changeAddress.mBinding?.miInput?.text.isNullOrEmpty()) {
            binding.changeAddress.mBinding?.editAddress?.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }
        paused = false

        // This call passes no second argument to getAppTokens, unlike the calls with 1 elsewhere.
        // When it returns null, the screen goes back at once.
        if (SharedPreferenceUtils.getAppTokens(requireContext()) == null) {
            goBackWithMessage()
        }

        // A pending cart exit set on MainActivity is handled once: the flag is cleared before
        // exitCart runs.
        if ((activity as MainActivity).cartExitPending){
            (activity as MainActivity).cartExitPending = false
            localOrderFormViewModel.exitCart(true)
        }

        (activity as AppCompatActivity).supportActionBar?.hide()
        // Runs on every resume. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to
        // take effect.
        activity?.let {
            val window = it.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(it.applicationContext, R.color.color_primary)
        }
    }

    /**
     * Requests the pre-home CMS content each time the view is created. A Firebase Performance
     * trace times the request and is stopped in either callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cmsViewModel = myShoppingHomeViewModel
        val repository = cmsViewModel.cmsRepository
        val performanceInstance = FirebasePerformance.getInstance()
        val trace = performanceInstance.newTrace("getDataPreHomeCMS")
        trace.start()
        repository.api.getDataCMS(
            Environment.PROD,
            "storefront",
            "YOUR_CMS_ID",
            { response ->
                trace.stop()
                // postValue hands the response to the main thread, whichever thread the callback
                // runs on.
                cmsViewModel.preHomeCms.postValue(response)
            },
            {
                trace.stop()
            }
        )
        myShoppingHomeViewModel.preHomeCms.observe(viewLifecycleOwner) {
        }
    }

    /**
     * Only ever shows the container; nothing in this class hides it again.
     */
    private fun showEmptyView() {
        binding.containerEmptyState.visibility = View.VISIBLE
    }

    private fun isNavigation(route: String?, value: String): Boolean {
        // Exact, case-sensitive match; a null route matches no value.
        return route == value
    }

    private fun isNavigation(route: String?, @StringRes routeRes: Int): Boolean {
        // Compares with the resource text for the current configuration, so a match depends on
        // which string resources are active.
        return route == resources.getString(routeRes)
    }
}
