/*
 * Hosts the lobby home screen: it builds the adapters for the service bar, banners, halls,
 * categories, departments and discounts, starts the view-model load jobs and registers the
 * LiveData observers that feed them. Taps from adapters, sheets and listeners end in
 * handleRedirectTapped or executeRedirect, which pick a navigation destination from the redirect's
 * type or route. These paths share lobbyViewModel.selectedRedirect and currentRoute, which
 * navigateToShopping and navigateToPlp read, so callers set them first. Screens needing a session
 * go through requireLogin, and shopping screens without a delivery address open the
 * delivery-methods sheet through showLoginSheet, which reruns the step once a choice is made.
 */
package com.syverio.appcompania.views.lobby.fragments

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyBannerWorld
import com.syverio.appcompania.models.lobby.LobbyCategoryBanner
import com.syverio.appcompania.models.lobby.LobbyCategoryTab
import com.syverio.appcompania.models.lobby.LobbyFunctionalityOption
import com.syverio.appcompania.models.lobby.LobbyHall
import com.syverio.appcompania.models.lobby.LobbyParametrization
import com.syverio.appcompania.models.lobby.LobbyRedirect
import com.syverio.appcompania.models.lobby.LobbyService
import com.syverio.appcompania.models.lobby.LobbyUserOpenOrders
import com.syverio.appcompania.models.myshopping.MyShoppingPlpRedirect
import com.syverio.appcompania.models.myshopping.alimentos.CarouselFrequentProducts
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.models.puntoscolombia.PointDataModel
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionHomeFragmentViewModel
import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountCartViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import unnamed.ActivityMainBinding
import unnamed.AnalyticsTracker
import unnamed.BannerAnalytics
import unnamed.BannerItemDecoration
import unnamed.BannerWorldAdapter
import unnamed.BannerWorldScrollListener
import unnamed.BannersAdapter
import unnamed.BannersScrollListener
import unnamed.BaseFragment
import unnamed.CacheManager
import unnamed.CategoriesAdapter
import unnamed.CategoryBannersAdapter
import unnamed.CategoryTabsAdapter
import unnamed.ControlUnitViewModel
import unnamed.CouponAction
import unnamed.CouponAddedCallback
import unnamed.CrashReport
import unnamed.CrashlyticsReporter
import unnamed.CustomSnackbar
import unnamed.MyShoppingDeliveryMethodsBottomMenu
import unnamed.DepartmentItemsAdapter
import unnamed.DepartmentNavigationJob
import unnamed.DepartmentsAdapter
import unnamed.DialogMyDiscountTermsAndConditionsBinding
import unnamed.DiscountCarouselAdapter
import unnamed.DiscountCountObserver
import unnamed.DiscountEventObserver
import unnamed.DiscountItemDecoration
import unnamed.DiscountListObserver
import unnamed.DiscountResultObserver
import unnamed.DiscountStateObserver
import unnamed.DiscountsAdapter
import unnamed.Environment
import unnamed.Event
import unnamed.FashionHomeObserver
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentLobbyBinding
import unnamed.FrequentProductsClickListener
import unnamed.HallsAdapter
import unnamed.HeaderLoginObserver
import unnamed.HeaderStateObserver
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.LoadBannersJob
import unnamed.LoadCategoriesJob
import unnamed.LoadDepartmentsJob
import unnamed.LoadDiscountAveragesJob
import unnamed.LoadLobbyDataJob
import unnamed.LoadLobbyJob
import unnamed.LobbyActionClickListener
import unnamed.LobbyBannerContent
import unnamed.LobbyBindingObserver
import unnamed.LobbyButtonClickListener
import unnamed.LobbyClickListener
import unnamed.LobbyComposeEntry
import unnamed.LobbyDataObserver
import unnamed.LobbyDialogs
import unnamed.LobbyEventObserver
import unnamed.LobbyFlagObserver
import unnamed.LobbyFragmentDirections
import unnamed.LobbyRequestState
import unnamed.LobbyResultObserver
import unnamed.LobbyRibbonContent
import unnamed.LobbyScrollListener
import unnamed.LobbyServiceDetailsListener
import unnamed.LobbyServicesAdapter
import unnamed.LobbyServicesBottomSheet
import unnamed.LobbyStateObserver
import unnamed.LobbyTimesJob
import unnamed.LobbyViewHelper
import unnamed.LobbyWalletListener
import unnamed.NetworkChecker
import unnamed.OpenOrdersLoadingObserver
import unnamed.OrderFormModel
import unnamed.PcoActionState
import unnamed.PreSaleLegalBottomSheet
import unnamed.PushAcceptance
import unnamed.PushAcceptanceErrorCallback
import unnamed.PushAcceptanceRequest
import unnamed.PushAcceptanceSuccessCallback
import unnamed.RedeemAction
import unnamed.Screen
import unnamed.ScreenTracker
import unnamed.SegmentErrorCallback
import unnamed.SegmentException
import unnamed.SegmentRequest
import unnamed.SegmentState
import unnamed.SegmentSuccessCallback
import unnamed.ServiceBarAdapter
import unnamed.ServiceScrollRunnable
import unnamed.SessionStorage
import unnamed.SnackbarStyle
import unnamed.StorageDataHelper
import unnamed.PromotionEvent
import unnamed.TraceCollectorJob
import unnamed.TraceEmitter
import unnamed.TraceFlowBlock
import unnamed.TraceRegistry
import unnamed.UnitControlCallback
import unnamed.ValidateDeliveryJob
import unnamed.ViewActionClickListener
import unnamed.WalletScrollRunnable
import unnamed.gone
import unnamed.loadImage
import unnamed.observeLiveData
import unnamed.toColorOrDefault
import unnamed.visible
import java.net.URLDecoder
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class LobbyFragment : BaseFragment(),
    ServiceBarAdapter.Listener,
    LobbyServicesAdapter.Listener,
    HallsAdapter.Listener,
    BannersAdapter.Listener,
    BannerWorldAdapter.Listener,
    CategoriesAdapter.Listener,
    CategoryTabsAdapter.Listener,
    CategoryBannersAdapter.Listener,
    DepartmentsAdapter.Listener,
    DepartmentItemsAdapter.Listener,
    DiscountsAdapter.Listener,
    LobbyScrollListener,
    LobbyServiceDetailsListener,
    LobbyWalletListener {

    /**
     * handleRedirectTapped looks up a lobbyFunction redirect's value here to pick the details
     * flipper child; "pco" (3) is also handled separately there, and a value missing from the map
     * gives null, which leaves the flipper unchanged.
     */
    companion object {
        // Position of each lobby function inside the service details flipper
        val lobbyFunctionIndexes: HashMap<String, Int> = hashMapOf(
            Pair("wallet", 0),
            Pair("orders", 1),
            Pair("storeServices", 2),
            Pair("pco", 3)
        )
    }

    /**
     * startTrace registers an emitter per trace id here and finishTrace emits through it; an id
     * never passed to startTrace has no emitter, so finishing it does nothing.
     */
    val traceRegistry = TraceRegistry()
    val screenTracker = ScreenTracker()
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException, as
     * with the other lateinit fields.
     */
    lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    lateinit var fragmentLobbyBinding: FragmentLobbyBinding
    /**
     * The adapters below are assigned in onViewCreated, so handlers that read them, such as the
     * wallet scans in handleFunctionality and executeRedirect, need the view to exist.
     */
    lateinit var itemListServiceBarAdapter: ServiceBarAdapter
    lateinit var walletServicesAdapter: LobbyServicesAdapter
    lateinit var storeServicesAdapter: LobbyServicesAdapter
    lateinit var itemlistHallsNestedAdapter: HallsAdapter
    lateinit var itemlistCategoriesNestedAdapter: CategoriesAdapter
    lateinit var itemlistDepartmentsNestedAdapter: DepartmentsAdapter
    lateinit var itemlistDepartmentsBeforeNestedAdapter: DepartmentsAdapter
    lateinit var bannerWorldAdapter: BannerWorldAdapter
    lateinit var discountsAdapter: DiscountsAdapter
    lateinit var bannersAdapter: BannersAdapter
    lateinit var storageDataHelper: StorageDataHelper
    lateinit var lobbyViewHelper: LobbyViewHelper
    /**
     * Only onBannerClicked sets this, to true; trackWalletClick then labels wallet clicks as
     * coming from a banner instead of a link.
     */
    var isBannerItem = false
    /**
     * Page index for AutoScrollTask type 1, advanced by one on each tick while not paused.
     */
    var departmentsPageIndex = 0
    /**
     * Page index of the banner world carousel; setupBannerWorld resets it near the middle of the
     * Int range and AutoScrollTask type 2 advances it.
     */
    var bannerPageIndex = 0
    /**
     * True between onPause and onResume; AutoScrollTask skips its ticks while it is set.
     */
    var isPaused = false
    lateinit var lobbyParametrization: LobbyParametrization
    var isParametrizationApplied = false
    lateinit var lastRoute: String
    lateinit var lobbyRequestState: LobbyRequestState
    /**
     * Set by showMyDiscountBanner from its isVisible argument.
     */
    var isMyDiscountVisible = false

    /**
     * Built on first access from four adapters' trace trackers and three traces registered through
     * startTrace, so it must not be read before onViewCreated has assigned those adapters. The
     * merged flow carries the strings of all seven sources in whatever order they arrive.
     */
    val traceFlows: Flow<String> by lazy {
        merge(
            itemListServiceBarAdapter.traceTracker.trace("itemListServiceBar"),
            bannerWorldAdapter.traceTracker.trace("bannerWorld"),
            discountsAdapter.traceTracker.trace("discounts"),
            bannersAdapter.traceTracker.trace("banners"),
            startTrace("FrecuentProducts"),
            startTrace("segment"),
            startTrace("parametrization")
        )
    }
    val firebasePerformance: FirebasePerformance = FirebasePerformance.getInstance()
    val lobbyViewModel: LobbyViewModel by viewModels()
    private val highDemandViewModel: MyShoppingHighDemandViewModel by viewModels()
    val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    val cartViewModel: CartViewModel by viewModels()
    private val fashionHomeViewModel: FashionHomeFragmentViewModel by viewModels()
    /**
     * A java.util.Timer cannot be scheduled again once cancelled, which is why setupBannerWorld
     * replaces bannerWorldTimer with a new instance after cancelling it.
     */
    var bannersTimer = Timer()
    var bannerWorldTimer = Timer()
    /**
     * The sheet's result string goes to handleDialogResult. onResume and showLoginSheet swap this
     * field for new instances, so code that shows or dismisses the sheet reads whichever one is
     * stored at that moment.
     */
    var deliveryMethodsFragment = MyShoppingDeliveryMethodsBottomMenu(1, { result: String -> handleDialogResult(result) })
    /**
     * Whatever result this sheet returns, handleDialogResult receives "validateIfHighDemand".
     */
    var highDemandBottomSheet = MyShoppingDeliveryMethodsBottomMenu(7, { _: String -> handleDialogResult("validateIfHighDemand") })
    /**
     * A redirect picked in the full services sheet takes the same path as a tap on the service
     * bar, as a non-function option.
     */
    var servicesBottomSheet = LobbyServicesBottomSheet { redirect: LobbyRedirect? ->
        handleRedirectTapped(redirect, false)
    }
    val coroutineScope = MainScope()
    val newMyDiscountViewModel: NewMyDiscountViewModel by viewModels()
    val newMyDiscountCartViewModel: NewMyDiscountCartViewModel by viewModels()
    /**
     * Its click callback only logs analytics through openMyDiscount.
     */
    var discountCarouselAdapter = DiscountCarouselAdapter(9, "lobby exito") { openMyDiscount() }
    /**
     * Lazy because it needs a context; onResume is its first reader.
     */
    val cacheManager: CacheManager by lazy { CacheManager(requireContext()) }

    /**
     * Discounts are refreshed for every result before branching. In the "MyShopping" branch
     * navigateToShopping runs before currentRoute is overwritten below, so it routes on the value
     * set earlier; an unknown result only closes the sheet.
     */
    fun handleDialogResult(result: String) {
        newMyDiscountViewModel.refreshDiscounts()
        when (result) {
            "MyShopping" -> {
                lobbyViewModel.resetDeliveryFlow()
                dismissDeliveryMethods()
                navigateToShopping()
            }
            "my_new_discount" -> {
                lobbyViewModel.resetDeliveryFlow()
                lobbyViewModel.checkPreSale()
                dismissDeliveryMethods()
            }
            "validateIfHighDemand" -> {
                // The high-demand sheet is closed before the check runs again, so a new result can
                // reopen it.
                highDemandBottomSheet.dialog?.dismiss()
                validateHighDemand()
            }
            else -> dismissDeliveryMethods()
        }
        // Set after every result, so later calls to navigateToShopping fall into the "MyShopping"
        // case and open the shopping home.
        lobbyViewModel.currentRoute = "MyShopping"
    }

    /**
     * Replays a banner tap saved in session storage. Only an entry whose isOpen is exactly false
     * is used; null or true leaves it in storage.
     */
    fun openClosedBanner() {
        val model = lobbyViewModel
        val item = model.sessionStorage.getPendingBanner(model.application)
        if (item != null && item.isOpen == false) {
            val model1 = lobbyViewModel
            // The pending entry is cleared before redirecting, so a second call finds nothing and
            // the redirect runs once.
            model1.sessionStorage.clearPendingBanner(model1.application)
            lobbyViewModel.selectedRedirect = item.toLobbyRedirect()
            // The converted redirect is read back from the view model, and a null result skips
            // executeRedirect.
            val redirect = lobbyViewModel.selectedRedirect
            if (redirect != null) {
                executeRedirect(redirect)
            }
        }
    }

    /**
     * Shows a success snackbar, then reloads everything that depends on the address: discounts,
     * the lobby and the discounts adapter config.
     */
    fun onAddressUpdated() {
        val bar = CustomSnackbar.make(
            requireView(),
            getString(R.string.deliverymethods_address_have_been_updated),
            SnackbarStyle.SUCCESS,
            null
        )
        if (bar != null) {
            val barView = bar.view
            if (barView != null) {
                val context = context
                // Without a context the system density is used, so the padding still gets a value.
                val densityDpi = if (context != null) context.resources.displayMetrics.densityDpi
                else Resources.getSystem().displayMetrics.densityDpi
                // Converts 50 dp to pixels as densityDpi / 160 * 50. At 160 dpi that is 50 px; at
                // 420 dpi, 2.625 * 50 = 131.25, truncated to 131 px.
                barView.setPadding(0, 0, 0, (densityDpi.toFloat() / 160 * 50.0f).toInt())
            }
        }
        bar?.show()
        newMyDiscountViewModel.refreshDiscounts()
        lobbyViewModel.reloadLobby()
        discountsAdapter.discountsConfig = lobbyViewModel.getDiscountsConfig()
        // notifyDataSetChanged rebinds every discount so the new config reaches rows already on
        // screen.
        discountsAdapter.notifyDataSetChanged()
    }

    /**
     * Shows a long, centered snackbar whose own text is empty; the visible message comes from a
     * custom layout inserted as the first child of the snackbar layout.
     */
    fun showToast(value: String) {
        val snackbar = Snackbar.make(fragmentLobbyBinding.root, "", Snackbar.LENGTH_LONG)
        // A transparent background lets the custom layout's own styling show through.
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = inflater.inflate(R.layout.mol_new_my_discount_blue_toast, null)
        customView.findViewById<AppCompatTextView>(R.id.appCompatTextView_black_toast).text = value
        (snackbar.view as Snackbar.SnackbarLayout).addView(customView, 0)
        (snackbar.view.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        snackbar.show()
    }

    fun showMessage(value: String) {
        LobbyDialogs.showMessage(fragmentLobbyBinding.root, requireContext(), value)
    }

    /**
     * Builds the carousel list from the discount view model. With three discounts and seeMoreCell
     * visible or absent the list has four entries, the last a typeView 8 cell carrying the
     * see-more style; with seeMoreCell.visible false it has three. No discounts gives an empty
     * list even when see-more is enabled.
     */
    fun updateDiscountCarousel() {
        val model = newMyDiscountViewModel
        val list: List<DiscountModel> = if (model.discounts.isNotEmpty()) {
            val hideSeeMore = model.parameterization.value?.seeMoreCell?.visible == false
            val items = if (!hideSeeMore) {
                model.discounts + DiscountModel(
                    typeView = 8,
                    seeMoreStyle = model.parameterization.value?.seeMoreCell
                )
            } else {
                model.discounts
            }
            // Each entry is passed as a copy made here, so the adapter gets new objects rather
            // than the view model's instances.
            items.map { it.copy() }
        } else {
            emptyList()
        }
        discountCarouselAdapter.submitList(list)
    }

    /**
     * Nothing happens for an id that startTrace never registered.
     */
    fun finishTrace(traceId: String) {
        traceRegistry.emitters[traceId]?.emit(traceId)
    }

    /**
     * Clearing first makes checkHighDemand start from an empty state rather than from the result
     * of an earlier check.
     */
    fun validateHighDemand() {
        highDemandViewModel.clearHighDemand()
        highDemandViewModel.checkHighDemand()
    }

    /**
     * Only records analytics for the see-more tap and the screen; it does not navigate.
     */
    fun openMyDiscount() {
        firebaseAnalytics.logMyDiscountClick("ver mas")
        FirebaseAnalyticsHelper(requireContext()).logScreen("mi descuento")
    }

    /**
     * Shows the coupon's legal text in a non-cancelable dialog that only its close button
     * dismisses. Without a context no builder exists, the dialog stays null and the text is bound
     * to a view that is never shown.
     */
    override fun showTermsAndConditions(coupon: DiscountModel) {
        val inflater = LayoutInflater.from(context)
        var dialog: AlertDialog? = null
        val view = inflater.inflate(R.layout.dialog_my_discount_terms_and_conditions, null)
        val context = context
        val builder = if (context != null) {
            AlertDialog.Builder(context).setView(view).setTitle("")
        } else {
            null
        }
        val binding = DialogMyDiscountTermsAndConditionsBinding.bind(view)
        if (builder != null) {
            dialog = builder.show()
        }
        dialog?.setCancelable(false)
        // A transparent window lets the layout's own background and corners show.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        binding.textViewLegal.text = coupon.legal
        binding.buttonClose.setOnClickListener { dialog?.dismiss() }
    }

    /**
     * Runs the function each time lobbyLoaded delivers a pair whose two flags are both true, for
     * as long as the observer stays registered with the view lifecycle.
     */
    fun runWhenLobbyLoaded(function: () -> Unit) {
        viewLifecycleOwner.observeLiveData(lobbyViewModel.lobbyLoaded) { response: Pair<Boolean, Boolean> ->
            if (response.first && response.second) {
                function()
            }
        }
    }

    /**
     * Shows whichever sheet deliveryMethodsFragment holds at this moment, on the activity's
     * fragment manager.
     */
    fun openDeliveryMethodsSheet() {
        deliveryMethodsFragment.show(requireActivity().supportFragmentManager, "HomeMyShoppingDeliveryMethodsBottomMenu")
    }

    fun trackWalletClick() {
        // isBannerItem picks the element label, so a wallet opened after any banner tap is tracked
        // as a banner click.
        val element = if (isBannerItem) {
            getString(R.string.analytics_element_lobby_banner)
        } else {
            getString(R.string.analytics_element_lobby_link)
        }
        AnalyticsTracker.trackEvent(
            requireContext(),
            getString(R.string.analytics_screen_name_lobby),
            getString(R.string.analytics_flow_entry),
            element,
            getString(R.string.analytics_firebase_click)
        )
    }

    fun trackTab(tabName: String) {
        val context = requireContext()
        val screen = getString(R.string.analytics_screen_name_lobby)
        val flow = getString(R.string.analytics_flow_entry)
        val click = getString(R.string.analytics_firebase_click)
        // The element is the tab name plus a suffix, e.g. "home" becomes "home :: tab".
        AnalyticsTracker.trackEvent(context, screen, flow, "$tabName :: tab", click)
    }

    /**
     * Publishes the detail event first, then asks the use case for the coupon's detail with the
     * view model as its receiver.
     */
    override fun onCouponSelected(coupon: DiscountModel) {
        val model = lobbyViewModel
        model.couponDetailEvent.value = Event(CouponAction.Detail(coupon))
        model.couponDetailUseCase.getCouponDetail(coupon, null, false, false, model)
    }

    /**
     * Dismisses both the sheet's dialog and the sheet; if that throws, the sheet is dismissed once
     * more on its own, and a second failure is only printed.
     */
    fun dismissDeliveryMethods() {
        try {
            deliveryMethodsFragment.dialog?.dismiss()
            deliveryMethodsFragment.dismiss()
        } catch (e: Exception) {
            try {
                deliveryMethodsFragment.dismiss()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * Redeeming needs a delivery address; otherwise a Login event carries the coupon. With an
     * address the stored sales channel decides: only channel 1 adds the coupon to the cart, any
     * other value gives InvalidSalesChannel.
     */
    override fun onCouponRedeem(coupon: DiscountModel, index: Int, productSize: Int) {
        val model = lobbyViewModel
        if (model.hasDeliveryAddress()) {
            var salesChannel = 0
            try {
                // A missing or non-numeric value, or any exception while reading, leaves the
                // channel at 0. Example: "1" adds to the cart, while "2" or "abc" ends in
                // InvalidSalesChannel.
                val channel = model.salesChannelProvider.storage.getString("salesChannel").toIntOrNull()
                if (channel != null) {
                    salesChannel = channel
                }
            } catch (e: Exception) {
            }
            if (salesChannel == 1) {
                model.addCouponToCart.invoke(
                    productSize,
                    coupon.categories,
                    CouponAddedCallback(model, coupon, index, productSize)
                )
            } else {
                model.redeemCouponEvent.value = Event(RedeemAction.InvalidSalesChannel)
            }
        } else {
            model.redeemCouponEvent.value = Event(RedeemAction.Login(coupon))
        }
    }

    /**
     * The loading state is hidden by marking the PCO panel as not visible.
     */
    fun hideLoading() {
        lobbyViewModel.isPcoVisible.value = false
    }

    /**
     * Consumes a deep link saved as a JSON string map in the "data" preferences. The map is
     * handled only after lobbyLoaded reports both flags true, and the stored key is removed right
     * away in every case, so each saved link is read once.
     */
    fun handleDeepLink() {
        val context = context
        if (context != null) {
            val gson = Gson()
            val sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
            val deepLinkData = sharedPreferences.getString("deepLinkData", "")
            val params: Map<String, String>? = if (deepLinkData.isNullOrEmpty()) {
                null
            } else {
                gson.fromJson(deepLinkData, object : TypeToken<Map<String, String>>() {}.type)
            }
            if (params != null) {
                viewLifecycleOwner.observeLiveData(lobbyViewModel.lobbyLoaded) { response: Pair<Boolean, Boolean> ->
                    if (response.first && response.second) {
                        handleDeepLinkParams(params)
                    }
                }
            }
            // Removed even when no map was parsed, so an empty entry does not linger.
            context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove("deepLinkData").apply()
        }
    }

    /**
     * Handles a pending closed banner. If it needs login and the user is logged out, a call made
     * while loading waits for the lobby and then opens it; any other call asks for login and comes
     * back with fromLoad true. Without a login requirement it opens once the lobby has loaded, and
     * banners reload afterwards.
     */
    fun checkClosedBanner(fromLoad: Boolean) {
        val model = lobbyViewModel
        val item = model.sessionStorage.getPendingBanner(model.application)
        if (item != null && item.isOpen == false) {
            if (item.loginRequired == true && lobbyViewModel.isUserNotLogged()) {
                if (fromLoad) {
                    runWhenLobbyLoaded {
                        openClosedBanner()
                        lobbyViewModel.loadLobbyBanners()
                    }
                } else {
                    requireLogin { checkClosedBanner(true) }
                }
            } else {
                runWhenLobbyLoaded {
                    openClosedBanner()
                    lobbyViewModel.loadLobbyBanners()
                }
            }
        }
    }

    /**
     * Nothing happens offline. The redirect becomes the selected one and its route the current
     * route, which navigateToShopping later reads.
     */
    fun navigateToDepartment(redirect: LobbyRedirect, highDemand: Boolean?) {
        if (NetworkChecker.isConnected(requireContext())) {
            lobbyViewModel.setNavigating(true)
            lobbyViewModel.selectedRedirect = redirect
            lobbyViewModel.currentRoute = redirect.route ?: ""
            // A null highDemand launches ValidateDeliveryJob on the view model's IO dispatcher;
            // every caller in this class passes null.
            if (highDemand == null) {
                val model = lobbyViewModel
                model.viewModelScope.launch(model.ioDispatcher, block = ValidateDeliveryJob(model, null))
            } else {
                // With a non-null highDemand, a redirect that needs high demand fires the
                // delivery-methods event when neither an address nor a store is saved, and the
                // high-demand event otherwise; other redirects go straight to navigateToShopping.
                if (redirect.highDemandRequired == true) {
                    val onDeliveryReady = { navigateToShopping() }
                    val model = lobbyViewModel
                    val deliveryMethods = model.sessionStorage.getDeliveryMethods(model.application)
                    if (deliveryMethods?.address == null && deliveryMethods?.store == null) {
                        model.showDeliveryMethodsEvent.value = Event(true)
                    } else {
                        model.highDemandEvent.value = Event(true)
                    }
                } else {
                    navigateToShopping()
                }
            }
        }
    }

    override fun getHeaderHeight(): Int {
        return fragmentLobbyBinding.widgetHeader.root.height
    }

    /**
     * Logs a ui_interaction event, then handles the tab's redirect. Positions are shifted:
     * categoryPosition 0 is reported as 3 and productPosition 0 as 1.
     */
    override fun onCategoryTabClicked(
        lobbyCategoryTab: LobbyCategoryTab, categoryName: String, categoryPosition: Int, productPosition: Int
    ) {
        val analytics = firebaseAnalytics
        val name = lobbyCategoryTab.name
        val bundle = Bundle()
        bundle.putString("event_name", "ui_interaction")
        bundle.putString("content_type", "categoria")
        bundle.putString("category_name", categoryName)
        bundle.putInt("category_position", categoryPosition + 3)
        bundle.putString("element", name)
        bundle.putInt("product_position", productPosition + 1)
        bundle.putString("section", "home")
        FirebaseAnalytics.getInstance(analytics.context).logEvent("ui_interaction", bundle)
        handleRedirectTapped(lobbyCategoryTab.redirect, false)
    }

    /**
     * Lists the views currently on screen, computed on every read: the search card, halls
     * container, the activity's bottom navigation, service bar and my-promotions block, minus any
     * that are GONE or INVISIBLE. The activity must be a MainActivity.
     */
    val visibleViews: List<View>
        get() {
            val list = ArrayList<View>()
            list.add(fragmentLobbyBinding.widgetHeader.cardViewSearch)
            list.add(fragmentLobbyBinding.constraintLayoutHallsContainer)
            list.add(((activity as MainActivity).binding as ActivityMainBinding).navView)
            list.add(fragmentLobbyBinding.recyclerViewServicebar)
            list.add(fragmentLobbyBinding.constraintlayoutMyPromotions)
            val validViews = list.filter {
                it.visibility != View.GONE && it.visibility != View.INVISIBLE
            } as MutableList<View>
            // For a logged user with the service bar showing, the details container is appended
            // whatever its own visibility.
            if (!lobbyViewModel.isUserNotLogged()) {
                if (fragmentLobbyBinding.recyclerViewServicebar.visibility == View.VISIBLE) {
                    validViews.add(fragmentLobbyBinding.constraintLayoutDetailsService)
                }
            }
            return validViews
        }

    /**
     * Dispatches a "functionality" redirect on its value. A department redirect for "mercado" goes
     * to navigateToDepartment before any other check.
     */
    fun handleFunctionality() {
        val redirect = lobbyViewModel.selectedRedirect
        if (redirect != null && redirect.route == "department" && redirect.getValue() == "mercado") {
            navigateToDepartment(redirect, null)
            return
        }
        val value = lobbyViewModel.selectedRedirect?.getValue()
        // Only the resource strings are lowercased, so the redirect value must already be lower
        // case to match a branch.
        when (value) {
            resources.getString(R.string.functionality_turnoencaja).lowercase(Locale.ROOT) ->
                findNavController().navigate(
                    ActionOnlyNavDirections(R.id.action_navigation_home_to_turnDependenciesListFragment)
                )
            resources.getString(R.string.functionality_chequeador).lowercase(Locale.ROOT) ->
                findNavController().navigate(
                    ActionOnlyNavDirections(R.id.action_navigation_home_to_check_price_navigation)
                )
            resources.getString(R.string.functionality_encuentranos).lowercase(Locale.ROOT) ->
                findNavController().navigate(ActionOnlyNavDirections(R.id.action_navigation_home_to_findUsFragment))
            resources.getString(R.string.functionality_saludable).lowercase(Locale.ROOT) ->
                findNavController().navigate(
                    ActionOnlyNavDirections(R.id.action_navigation_home_to_healthyLifeSplashFragment)
                )
            resources.getString(R.string.functionality_segurosexito).lowercase(Locale.ROOT) ->
                findNavController().navigate(ActionOnlyNavDirections(R.id.action_navigation_home_to_soat_navigation))
            resources.getString(R.string.functionality_midescuento).lowercase(Locale.ROOT) ->
                navigateToMyDiscount(null)
            resources.getString(R.string.functionality_compras).lowercase(Locale.ROOT) -> {
                // Without a delivery address the sheet opens first and navigation runs after a
                // choice.
                if (lobbyViewModel.hasDeliveryAddress()) {
                    findNavController().navigate(LobbyFragmentDirections.actionNavigationHomeToMyShoppingHomeFragment2())
                } else {
                    showLoginSheet {
                        findNavController().navigate(
                            LobbyFragmentDirections.actionNavigationHomeToMyShoppingHomeFragment2()
                        )
                    }
                }
            }
            resources.getString(R.string.functionality_out_of_service).lowercase(Locale.ROOT) -> {
                // Uses the default out-of-service text, unlike the "mantenimiento" route in
                // executeRedirect, which passes the redirect's own description.
                findNavController().navigate(
                    LobbyFragmentDirections.actionNavigationHomeToOutOfService(
                        resources.getString(R.string.out_of_service_default)
                    )
                )
            }
            resources.getString(R.string.functionality_modaexito).lowercase(Locale.ROOT) -> {
                if (NetworkChecker.isConnected(requireContext())) {
                    if (lobbyViewModel.hasDeliveryAddress()) {
                        findNavController().navigate(LobbyFragmentDirections.actionNavigationHomeToFashionHome())
                    } else {
                        showLoginSheet {
                            findNavController().navigate(LobbyFragmentDirections.actionNavigationHomeToFashionHome())
                        }
                    }
                }
            }
            resources.getString(R.string.functionality_wallet).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_send).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_help).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_transactions).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_pay_code).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_with_draw).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_web_view).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_qr).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_reload).lowercase(Locale.ROOT),
            resources.getString(R.string.functionality_wallet_wallet_reload).lowercase(Locale.ROOT) -> {
                // All wallet-related values share one action: the first service that is a visible
                // wallet lobbyFunction triggers tracking and openWallet; without such a service
                // nothing happens.
                val count = itemListServiceBarAdapter.itemCount
                for (position in 0 until count) {
                    val service = itemListServiceBarAdapter.services[position]
                    val serviceRedirect = service.redirect
                    if (serviceRedirect != null && serviceRedirect.type == "lobbyFunction" &&
                        serviceRedirect.getValue() == "wallet" && service.visible == true
                    ) {
                        trackWalletClick()
                        lobbyViewModel.openWallet()
                        return
                    }
                }
                return
            }
            resources.getString(R.string.functionality_stickers).lowercase(Locale.ROOT) ->
                findNavController().navigate(
                    ActionOnlyNavDirections(R.id.action_navigation_home_to_stickers_navigation)
                )
            resources.getString(R.string.functionality_new_stickers).lowercase(Locale.ROOT) ->
                findNavController().navigate(
                    ActionOnlyNavDirections(R.id.action_navigation_home_to_new_stickers_navigation)
                )
            resources.getString(R.string.functionality_presale).lowercase(Locale.ROOT) -> {
                // The pre-sale legal sheet opens only when online.
                if (NetworkChecker.isConnected(requireContext())) {
                    PreSaleLegalBottomSheet().show(parentFragmentManager, "preventa-legal")
                }
            }
            resources.getString(R.string.functionality_puntos_colombia).lowercase(Locale.ROOT) ->
                findNavController().navigate(
                    ActionOnlyNavDirections(R.id.action_navigation_home_to_puntosColombiaFragment)
                )
            else -> {
                // Values that match no branch still open the wallet when they contain
                // "recargar_plata|", compared in lower case.
                val redirectValue = lobbyViewModel.selectedRedirect?.getValue()
                if (redirectValue != null && redirectValue.lowercase(Locale.ROOT).contains("recargar_plata|")) {
                    lobbyViewModel.openWallet()
                }
            }
        }
    }

    /**
     * Replaces the banner world adapter and restarts auto-scroll. With items present the index
     * starts near the middle of the Int range, moved down to a multiple of the item count so that
     * the list's first item shows first; with no items no timer is scheduled and the index keeps
     * its old value.
     */
    fun setupBannerWorld(items: List<LobbyBannerWorld>) {
        val adapter = BannerWorldAdapter(this)
        bannerWorldAdapter = adapter
        fragmentLobbyBinding.recyclerViewBannerWorld.adapter = adapter
        bannerWorldTimer.cancel()
        bannerWorldTimer = Timer()
        if (items.isNotEmpty()) {
            // Start in the middle of the infinite carousel, aligned to the first item
            bannerPageIndex = 1073741823
            // Worked examples: 1073741823 is odd, so with 2 items it drops once to 1073741822;
            // with 4 items it drops three times to 1073741820; with 3 items it already divides
            // evenly and stays.
            while (bannerPageIndex % items.size != 0) {
                bannerPageIndex--
            }
            fragmentLobbyBinding.recyclerViewBannerWorld.scrollToPosition(bannerPageIndex)
            // The first tick comes 5 seconds after setup and then every 5 seconds; type 2 targets
            // the banner world.
            bannerWorldTimer.scheduleAtFixedRate(AutoScrollTask(2), 5000L, 5000L)
        }
        val worldAdapter = bannerWorldAdapter
        worldAdapter.items = items
        worldAdapter.notifyDataSetChanged()
        // The adapter's trace is marked finished once its items are in place.
        worldAdapter.traceTracker.finish()
    }

    /**
     * Switches the promotions block to the banner-only state: every discount list, loader and
     * empty state is hidden and only the banner card shows.
     */
    fun showMyDiscountBanner(imageUrl: String?, isVisible: Boolean) {
        isMyDiscountVisible = isVisible
        val binding = fragmentLobbyBinding
        binding.constraintlayoutMyPromotions.visible()
        binding.constraintLayoutMyDiscountEmptyState.gone()
        binding.groupCoupons.gone()
        binding.recyclerViewDiscounts.gone()
        binding.linearLayoutShimmerDiscounts.gone()
        binding.cardViewMydDiscountBanner.visible()
        // A null, empty or blank URL uses the bundled banner image; otherwise Glide loads the URL
        // with that image as placeholder.
        if (!imageUrl.isNullOrEmpty() && !imageUrl.isBlank()) {
            val imageView = fragmentLobbyBinding.imageViewMyDiscountBanner
            Glide.with(imageView.context)
                .load(imageUrl)
                .placeholder(R.drawable.mi_descuento_banner)
                .into(imageView)
        } else {
            fragmentLobbyBinding.imageViewMyDiscountBanner.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.mi_descuento_banner)
            )
        }
    }

    /**
     * Sends a crash report built from the view model, with the given text as its message.
     */
    fun logCrashlytics(extra: String?) {
        CrashlyticsReporter.report(CrashReport.build(lobbyViewModel, message = extra), Firebase.crashlytics)
    }

    /**
     * Logs the "+" tap and opens My Discount without a PLU.
     */
    override fun onAddCouponClicked() {
        firebaseAnalytics.logMyDiscountClick("+")
        navigateToMyDiscount(null)
    }

    /**
     * Logs the hall tap and handles the hall's redirect.
     */
    override fun onHallClicked(
        lobbyHall: LobbyHall, lobbyServiceList: List<LobbyService>, hallPosition: Int, itemPosition: Int
    ) {
        val position = itemPosition + 1
        // Hall index plus one, then the item position padded to two digits: hall 0, item 4 gives
        // "105"; hall 0, item 11 gives "112".
        val productPosition = "${hallPosition + 1}${if (position < 10) "0" else ""}$position"
        val analytics = firebaseAnalytics
        val element = lobbyHall.name ?: ""
        val bundle = Bundle()
        bundle.putString("event_name", "ui_interaction")
        bundle.putString("content_type", "categoria")
        bundle.putString("category_name", "pasillos")
        bundle.putInt("category_position", 1)
        bundle.putString("element", element)
        bundle.putString("product_position", productPosition)
        bundle.putString("section", "home")
        FirebaseAnalytics.getInstance(analytics.context).logEvent("ui_interaction", bundle)
        handleRedirectTapped(lobbyHall.redirect, false)
    }

    /**
     * Starts a fashion home load and observes its result; the flag tells the observer whether to
     * aim at a product page.
     */
    fun loadFashionHome(isPdp: Boolean) {
        fashionHomeViewModel.loadHome()
        // Each call attaches a new observer instance to homeResult for this view.
        fashionHomeViewModel.homeResult.observe(viewLifecycleOwner, FashionHomeObserver(this, isPdp))
    }

    /**
     * Open orders are cached as JSON in the "data" preferences together with a nextCallDate. No
     * cache, or a next call date already reached, starts a fetch with the loading flag on; a fresh
     * cache is published directly with loading off.
     */
    fun checkOpenOrders() {
        val sharedPreferences = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        val openOrders = sharedPreferences.getString("userOpenOrders", "")
        val ordersModel: LobbyUserOpenOrders? = if (openOrders.isNullOrEmpty()) {
            null
        } else {
            Gson().fromJson(openOrders, LobbyUserOpenOrders::class.java)
        }
        if (ordersModel == null) {
            val model = lobbyViewModel
            model.isLoadingOrders.value = true
            model.openOrdersUseCase.getOpenOrders(model)
        } else if (System.currentTimeMillis() >= ordersModel.nextCallDate.timeInMillis) {
            val model = lobbyViewModel
            model.isLoadingOrders.value = true
            model.openOrdersUseCase.getOpenOrders(model)
        } else {
            val model = lobbyViewModel
            model.openOrders.value = ordersModel.getOrdersOpen.orders
            model.isLoadingOrders.value = false
        }
    }

    /**
     * Registers a new emitter under the id, replacing any earlier one, and returns a flow driven
     * by it.
     */
    fun startTrace(traceId: String): Flow<String> {
        traceRegistry.emitters[traceId] = TraceEmitter()
        val emitter = traceRegistry.emitters[traceId]!!
        return flow(block = TraceFlowBlock(emitter, null))
    }

    /**
     * Rebuilds the filter chips only with a delivery address; the container is cleared first, and
     * an empty list leaves it empty. Any exception is logged at debug level.
     */
    fun updateFilterChips(services: List<String>) {
        try {
            if (lobbyViewModel.hasDeliveryAddress()) {
                fragmentLobbyBinding.linearLayoutFilterServices.removeAllViews()
                if (services.isNotEmpty()) {
                    lobbyViewModel.loadFilterServices(services)
                }
            }
        } catch (e: Exception) {
            Log.d("Error", e.toString())
        }
    }

    /**
     * Same event shape as a category tab tap: category position offset by 3, product position by
     * 1, element from the banner's editor title.
     */
    override fun onCategoryBannerClicked(
        lobbyCategoryBanner: LobbyCategoryBanner, category: String, categoryPosition: Int, productPosition: Int
    ) {
        val analytics = firebaseAnalytics
        val title = lobbyCategoryBanner.__editorItemTitle
        val bundle = Bundle()
        bundle.putString("event_name", "ui_interaction")
        bundle.putString("content_type", "categoria")
        bundle.putString("category_name", category)
        bundle.putInt("category_position", categoryPosition + 3)
        bundle.putString("element", title)
        bundle.putInt("product_position", productPosition + 1)
        bundle.putString("section", "home")
        FirebaseAnalytics.getInstance(analytics.context).logEvent("ui_interaction", bundle)
        handleRedirectTapped(lobbyCategoryBanner.redirect, false)
    }

    /**
     * The dialog lists the discount cart's items, and its confirm action opens the order form.
     */
    fun showGoToCartDialog() {
        LobbyDialogs.createCartDialog(requireContext(), newMyDiscountCartViewModel.cartItems) {
            navigateToOrderForm()
        }.show()
    }

    /**
     * Logs the banner click and a select_promotion event at the view model's banner position,
     * marks wallet clicks as banner-sourced, then runs the redirect, behind a login when the
     * banner asks for one and the user is logged out.
     */
    override fun onBannerClicked(lobbyRedirect: LobbyRedirect) {
        val instance = FirebaseAnalytics.getInstance(requireContext())
        val banner = BannerAnalytics(lobbyViewModel.bannerPosition, lobbyRedirect.editorItemTitle ?: "")
        val bundle = Bundle()
        bundle.putInt("position", banner.position)
        bundle.putString("name", banner.name)
        bundle.putString("section", "lobby")
        bundle.putString("element", "banner")
        bundle.putString("origin", "app")
        instance.logEvent("interaction_clicks", bundle)
        trackPromotion(lobbyViewModel.bannerPosition, lobbyRedirect, "select_promotion")
        isBannerItem = true
        if (lobbyRedirect.loginRequired == true && lobbyViewModel.isUserNotLogged()) {
            requireLogin { executeRedirect(lobbyRedirect) }
        } else {
            executeRedirect(lobbyRedirect)
        }
    }

    /**
     * Opens My Discount, asking for login first when the user is logged out.
     */
    fun openMyDiscountWithLogin(plu: String?) {
        if (lobbyViewModel.isUserNotLogged()) {
            requireLogin { navigateToMyDiscount(plu) }
        } else {
            navigateToMyDiscount(plu)
        }
    }

    /**
     * Dispatches a redirect by its route, compared with exact case. Any exception thrown while
     * navigating is caught and logged, leaving the screen as it was. Routes that match no branch
     * do nothing.
     */
    fun executeRedirect(redirect: LobbyRedirect) {
        lobbyViewModel.selectedRedirect = redirect
        try {
            val route = redirect.route
            // Shopping routes set currentRoute to "MyShopping", so navigateToShopping opens the
            // shopping home.
            if (route == resources.getString(R.string.functionality_compras) ||
                route == "departamentos" || route == "misCompras"
            ) {
                lobbyViewModel.currentRoute = "MyShopping"
                navigateToShopping()
            } else if (route == "mydiscount" ||
                route == resources.getString(R.string.functionality_midescuento) ||
                route == "my-discount-plu"
            ) {
                // A null posCode is stored as an empty string, which overwrites any code left by
                // an earlier redirect.
                if (redirect.posCode != null) {
                    storageDataHelper.putString("posCode", redirect.posCode)
                } else {
                    storageDataHelper.putString("posCode", "")
                }
                openMyDiscountWithLogin(redirect.getPlu())
            } else if (route == resources.getString(R.string.functionality_new_stickers)) {
                findNavController().navigate(
                    ActionOnlyNavDirections(R.id.action_navigation_home_to_new_stickers_navigation)
                )
            } else if (route == "stickers") {
                findNavController().navigate(ActionOnlyNavDirections(R.id.action_navigation_home_to_stickers_navigation))
            } else {
                // collection, pdp, plp, category, categories and brand count as catalog routes;
                // navigateToDepartment then validates delivery before navigating.
                val isCatalogRoute = when (route) {
                    "collection", "pdp", "plp", "category", "categories" -> true
                    else -> route == "brand"
                }
                if (isCatalogRoute) {
                    navigateToDepartment(redirect, null)
                } else if (route == "findus") {
                    findNavController().navigate(ActionOnlyNavDirections(R.id.action_navigation_home_to_findUsFragment))
                } else if (route == "soat") {
                    findNavController().navigate(ActionOnlyNavDirections(R.id.action_navigation_home_to_soat_navigation))
                } else if (route == "checker" ||
                    route == resources.getString(R.string.functionality_chequeador)
                ) {
                    findNavController().navigate(
                        ActionOnlyNavDirections(R.id.action_navigation_home_to_check_price_navigation)
                    )
                } else if (route == "turn" ||
                    route == resources.getString(R.string.functionality_turnoencaja)
                ) {
                    findNavController().navigate(
                        ActionOnlyNavDirections(R.id.action_navigation_home_to_turnDependenciesListFragment)
                    )
                } else if (route == "healthylife" ||
                    route == resources.getString(R.string.functionality_saludable)
                ) {
                    findNavController().navigate(
                        ActionOnlyNavDirections(R.id.action_navigation_home_to_healthyLifeSplashFragment)
                    )
                } else if (route == "mantenimiento") {
                    // Passes the redirect's own out-of-service description.
                    findNavController().navigate(
                        LobbyFragmentDirections.actionNavigationHomeToOutOfService(redirect.outOfServiceDescription)
                    )
                } else {
                    // Same wallet scan as in handleFunctionality: only a visible wallet service on
                    // the service bar opens the wallet, and the method returns either way.
                    if (route == resources.getString(R.string.functionality_wallet)) {
                        val count = itemListServiceBarAdapter.itemCount
                        for (position in 0 until count) {
                            val service = itemListServiceBarAdapter.services[position]
                            val serviceRedirect = service.redirect
                            if (serviceRedirect != null && serviceRedirect.type == "lobbyFunction" &&
                                serviceRedirect.getValue() == "wallet" && service.visible == true
                            ) {
                                trackWalletClick()
                                lobbyViewModel.openWallet()
                                return
                            }
                        }
                        return
                    }
                    // Fashion needs a connection; without a delivery address it opens after a
                    // choice in the delivery sheet.
                    if (route == resources.getString(R.string.functionality_modaexito)) {
                        if (NetworkChecker.isConnected(requireContext())) {
                            if (lobbyViewModel.hasDeliveryAddress()) {
                                findNavController().navigate(LobbyFragmentDirections.actionNavigationHomeToFashionHome())
                            } else {
                                showLoginSheet {
                                    findNavController().navigate(
                                        LobbyFragmentDirections.actionNavigationHomeToFashionHome()
                                    )
                                }
                            }
                        }
                    } else if (route == "webview") {
                        // Web pages open in a separate activity, not through the navigation graph.
                        openWebView(redirect)
                    } else if (route == "functionality") {
                        handleFunctionality()
                    } else if (route == "department") {
                        navigateToDepartment(redirect, null)
                    } else if (route == "landingApp") {
                        openLandingApp(redirect)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("navigation", "Error in redirect navigation: " + e.message)
        }
    }

    /**
     * Turns deep-link parameters into a navigation; nothing happens without a "route" key. A
     * modaExito route with both redirectType and redirectValue loads the fashion home; a
     * miDescuento route with type PDP stores the value as the discount PLU; anything else is
     * rebuilt into a full LobbyRedirect and executed.
     */
    fun handleDeepLinkParams(params: Map<String, String>) {
        if (params["route"] != null) {
            val redirect = buildRedirect(params)
            val route = redirect.route ?: ""
            val type = redirect.type
            val value = redirect.getValue() ?: ""
            lobbyViewModel.currentRoute = route
            // The route match ignores case, so "MODAEXITO" also qualifies.
            val isFashionRedirect = route.equals("modaExito", true) && type.isNotEmpty() && value.isNotEmpty()
            if (isFashionRedirect) {
                val fashionRedirect = buildRedirect(params)
                // Keeping the params lets navigateToShopping replay this deep link after the user
                // picks a delivery method.
                lobbyViewModel.deepLinkParams = params
                lobbyViewModel.selectedRedirect = fashionRedirect
                if (lobbyViewModel.hasDeliveryAddress()) {
                    val selectRedirectType = lobbyViewModel.selectedRedirect?.type ?: ""
                    // A pdp type, in any case, makes the fashion home aim at a product page.
                    if (selectRedirectType.equals("pdp", true)) {
                        loadFashionHome(true)
                    } else {
                        loadFashionHome(false)
                    }
                } else {
                    showLoginSheet { navigateToShopping() }
                }
            } else if (route.equals("miDescuento", true) && type.isNotEmpty() && value.isNotEmpty() &&
                type.equals("PDP", true)
            ) {
                // The PLU is stored for the discount screen, and openMyDiscountWithLogin gets null
                // so pluNewDiscount is left untouched.
                storageDataHelper.putString("pluDiscount", value)
                openMyDiscountWithLogin(null)
            } else {
                val model = lobbyViewModel
                val redirectRoute = params["route"]
                val redirectType = params["route"] ?: ""
                val category = params["category"]
                val department = params["department"]
                // Only the exact lower-case text "true" counts as liquor, because ignoreCase is
                // false.
                val isLicor = params["isLicor"].equals("true", false)
                val idCollection = params["idCollection"]
                val plu = params["plu"]
                val subcategory = params["subcategory"]
                // posCode falls back to plu when absent.
                val posCode = params["posCode"] ?: params["plu"]
                // An absent loginRequired defaults to true; toBoolean makes "TRUE" true and any
                // other text, such as "yes", false.
                val loginRequired = params["loginRequired"]?.toBoolean() ?: true
                // The category name to show wins over the department name.
                val nameToShow = params["categoryNameToShow"] ?: params["departmentNameToShow"]
                // Redirects built here are always flagged fromNotification.
                model.selectedRedirect = LobbyRedirect(
                    categoria = category,
                    departamento = department,
                    idCollection = idCollection,
                    containsLicor = isLicor,
                    loginRequired = loginRequired,
                    nameToShow = nameToShow,
                    plu = plu,
                    subCategoria = subcategory,
                    route = redirectRoute,
                    type = redirectType,
                    promotionId = "",
                    promotionName = "",
                    posCode = posCode,
                    fromNotification = true
                )
                val selectedRedirect = lobbyViewModel.selectedRedirect
                if (selectedRedirect != null) {
                    executeRedirect(selectedRedirect)
                }
            }
        }
    }

    override fun onServiceClicked(
        lobbyService: LobbyService,
        lobbyServiceList: List<LobbyService>,
        viewHolder: ServiceBarAdapter.ViewHolder,
        position: Int
    ) {
        // Scrolls the bar to the tapped entry. An entry with position -1 opens the bottom sheet
        // listing every service instead of acting on its own redirect.
        fragmentLobbyBinding.recyclerViewServicebar.smoothScrollToPosition(position)
        if (lobbyService.position == -1) {
            servicesBottomSheet.services = lobbyServiceList
            servicesBottomSheet.show(requireActivity().supportFragmentManager, "LobbyFragmentServicesBottomSheet")
        } else {
            firebaseAnalytics.logServiceClick(lobbyService.name ?: "")
            // A lobbyFunction that needs login while the user is logged out is selected and
            // handled only after login; for the orders function, open orders are checked at that
            // point too.
            if (lobbyService.redirect?.type == "lobbyFunction" &&
                lobbyService.redirect?.loginRequired == true && lobbyViewModel.isUserNotLogged()
            ) {
                requireLogin {
                    itemListServiceBarAdapter.selectService(lobbyService, viewHolder)
                    handleRedirectTapped(lobbyService.redirect, false)
                    if (lobbyService.redirect?.getValue() == "orders") {
                        checkOpenOrders()
                    }
                }
            } else {
                itemListServiceBarAdapter.selectService(lobbyService, viewHolder)
                handleRedirectTapped(lobbyService.redirect, false)
            }
        }
    }

    /**
     * Nothing happens offline. Without a delivery address the sheet opens and this method runs
     * again after a choice; with one, a null redirect value skips navigation.
     */
    fun openLandingApp(redirect: LobbyRedirect) {
        if (NetworkChecker.isConnected(requireContext())) {
            lobbyViewModel.selectedRedirect = redirect
            if (lobbyViewModel.hasDeliveryAddress()) {
                lobbyViewModel.setNavigating(true)
                if (redirect.getValue() != null) {
                    findNavController().navigate(
                        LobbyFragmentDirections.actionNavigationHomeToLandingApp(redirect.getValue() ?: "")
                    )
                }
            } else {
                showLoginSheet { openLandingApp(redirect) }
            }
        }
    }

    fun navigateToMyDiscount(pluDiscount: String?) {
        // A null or empty PLU leaves the stored pluNewDiscount as it was.
        if (!pluDiscount.isNullOrEmpty()) {
            storageDataHelper.putString("pluNewDiscount", pluDiscount)
        }
        findNavController().navigate(
            ActionOnlyNavDirections(R.id.action_navigation_home_to_my_discount_navigation2)
        )
    }

    /**
     * Routes on currentRoute, so callers set it and selectedRedirect first. Without a delivery
     * address the sheet opens and this method reruns after a choice.
     */
    fun navigateToShopping() {
        if (lobbyViewModel.hasDeliveryAddress()) {
            when (lobbyViewModel.currentRoute) {
                "collection", "plp", "category", "brand" -> {
                    // Textile redirects go to the fashion home instead of a product list page.
                    if (lobbyViewModel.selectedRedirect?.isTextil == true) {
                        loadFashionHome(false)
                    } else {
                        navigateToPlp()
                    }
                }
                "pdp" -> {
                    if (lobbyViewModel.selectedRedirect?.isTextil == true) {
                        loadFashionHome(true)
                        return
                    }
                    // No PLU ends the method; a blank one skips navigation.
                    val plu = lobbyViewModel.selectedRedirect?.getPlu() ?: return
                    Log.v("navigation", "->Navigating to PDP")
                    // The buy bar is shown unless the activity asks to hide it.
                    val showBuyBar = !(activity as MainActivity).hideBuyBar
                    if (!plu.isBlank()) {
                        try {
                            findNavController().navigate(
                                LobbyFragmentDirections.actionNavigationHomeToMyShoppingPdp(plu, showBuyBar)
                            )
                        } catch (e: Exception) {
                            // A failed navigate is caught and logged instead of propagating.
                            Log.e("navigation", "Error in navigation posible duplicate launch: " + e.message)
                        }
                    }
                }
                "department", "categories" -> {
                    val redirect = lobbyViewModel.selectedRedirect
                    if (redirect != null) {
                        val department = redirect.getDepartment()
                        val nameToShow = redirect.nameToShow ?: ""
                        // An empty department skips navigation; the job runs in the view lifecycle
                        // scope, so leaving the view cancels it.
                        if (department != "") {
                            viewLifecycleOwner.lifecycleScope.launch(
                                block = DepartmentNavigationJob(department, this, nameToShow, null)
                            )
                        }
                    }
                }
                "MyShopping" -> {
                    findNavController().navigate(LobbyFragmentDirections.actionNavigationHomeToMyShoppingHomeFragment2())
                }
                "modaExito" -> {
                    // Replays stored modaExito deep-link params once, then clears them.
                    val params = lobbyViewModel.deepLinkParams
                    if (params != null) {
                        handleDeepLinkParams(params)
                    }
                    lobbyViewModel.deepLinkParams = null
                }
                else -> {
                    // Any other route opens the shopping home.
                    findNavController().navigate(LobbyFragmentDirections.actionNavigationHomeToMyShoppingHomeFragment2())
                }
            }
        } else {
            showLoginSheet { navigateToShopping() }
        }
    }

    fun navigateToLobbyOrders(value: String) {
        // Only the two known values navigate; anything else is ignored.
        if (value == "goToSingleOrder") {
            findNavController().navigate(
                ActionOnlyNavDirections(R.id.action_navigation_lobby_to_orderDetailFragment)
            )
        } else if (value == "goToMultipleOrders") {
            findNavController().navigate(
                ActionOnlyNavDirections(R.id.action_navigation_lobby_to_ordersListFragment)
            )
        }
    }

    /**
     * Opens a product list page from selectedRedirect; the view model is marked as navigating even
     * when no address is saved. A collection with a non-empty id, or any linkCollection, opens the
     * collection list; brand passes its value; a non-category type whose parsed value has no
     * usable department needs department, category and name all non-empty; everything else uses
     * the parsed department, category and subcategory.
     */
    fun navigateToPlp() {
        try {
            lobbyViewModel.setNavigating(true)
            if (lobbyViewModel.hasDeliveryAddress()) {
                val lobbyRedirect = lobbyViewModel.selectedRedirect
                if (lobbyRedirect != null) {
                    val idCollection = lobbyRedirect.idCollection
                    val containsLicor = lobbyRedirect.containsLicor
                    val department = lobbyRedirect.getDepartment()
                    val category = lobbyRedirect.getCategory()
                    val subCategory = lobbyRedirect.getSubCategory()
                    val nameToShow = lobbyRedirect.nameToShow ?: ""
                    val redirect = MyShoppingPlpRedirect.fromString(lobbyRedirect.getOriginalValue())
                    // A parsed department counts only when non-empty and not "plp"; a
                    // category-type redirect always ends in the last branch.
                    val isRedirect = redirect.department.isNotEmpty() && redirect.department != "plp"
                    // && binds tighter than ||, so a linkCollection alone selects this branch
                    // whatever the type.
                    if (lobbyRedirect.type == "collection" && idCollection != null && idCollection != "" ||
                        lobbyRedirect.linkCollection != null
                    ) {
                        findNavController().navigate(
                            LobbyFragmentDirections.actionNavigationHomeToMyShoppingPlp(
                                "", "", "", containsLicor, idCollection, nameToShow, true, ""
                            ).setMapCollection(lobbyRedirect.mapCollection)
                                .setLinkCollection(lobbyRedirect.linkCollection)
                        )
                    } else if (lobbyRedirect.type == "brand") {
                        findNavController().navigate(
                            LobbyFragmentDirections.actionNavigationHomeToMyShoppingPlp(
                                "", "", "", containsLicor, null, nameToShow,
                                lobbyRedirect.fromBanner, lobbyRedirect.getValue()
                            )
                        )
                    } else if (lobbyRedirect.type != "category" && !isRedirect) {
                        if (department.isNotEmpty() && category.isNotEmpty() && nameToShow.isNotEmpty()) {
                            Log.v("msg", "navigate_To_plp department:$department")
                            findNavController().navigate(
                                LobbyFragmentDirections.actionNavigationHomeToMyShoppingPlp(
                                    department, category, subCategory, containsLicor, null, nameToShow,
                                    lobbyRedirect.fromBanner, lobbyRedirect.getValue()
                                )
                            )
                        }
                    } else {
                        Log.v("msg", "navigate_To_plp REDIRECT departement:" + redirect.department)
                        findNavController().navigate(
                            LobbyFragmentDirections.actionNavigationHomeToMyShoppingPlp(
                                redirect.department, redirect.category, redirect.subCategory, containsLicor,
                                null, nameToShow, lobbyRedirect.fromBanner, null
                            )
                        )
                    }
                }
            } else {
                showLoginSheet { navigateToPlp() }
            }
        } catch (e: Exception) {
            // Navigation errors are caught and logged.
            Log.e("navigation", "Error in navigation posible duplicate launch: " + e.message)
        }
    }

    /**
     * Opens search with an empty query; without a delivery address the sheet opens first and the
     * method retries after a choice.
     */
    fun navigateToSearch() {
        try {
            if (lobbyViewModel.hasDeliveryAddress()) {
                findNavController().navigate(LobbyFragmentDirections.actionNavigationHomeToSearch(""))
            } else {
                showLoginSheet { navigateToSearch() }
            }
        } catch (e: Exception) {
            Log.e("navigation", "Error in navigation posible duplicate launch: " + e.message)
        }
    }

    /**
     * Reads the order form JSON from the "data" preferences; without a stored form or id nothing
     * happens. The cart opens with the fixed arguments 0 and false.
     */
    fun navigateToOrderForm() {
        val sharedPreferences = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        val orderForm = sharedPreferences.getString("orderForm", "")
        val orderFormModel: OrderFormModel? = if (orderForm.isNullOrEmpty()) {
            null
        } else {
            Gson().fromJson(orderForm, OrderFormModel::class.java)
        }
        val orderFormId = orderFormModel?.orderFormId
        if (orderFormId != null) {
            val action = LobbyFragmentDirections.actionNavigationHomeToMyShoppingCart(orderFormId, 0, false)
            findNavController().navigate(action)
        }
    }

    /**
     * Reports to the profile service whether push notifications are enabled for a non-guest user,
     * but only when no acceptance is stored or the stored one differs from the current state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deliveryMethodsFragment.isMenuShown = true
        val model = lobbyViewModel
        val notificationManager = NotificationManagerCompat.from(requireContext())
        // Notifications count as enabled only when no channel has been silenced
        val notificationsEnabled = if (notificationManager.areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= 26) {
                notificationManager.notificationChannels.firstOrNull { it.importance == 0 } == null
            } else {
                true
            }
        } else {
            false
        }
        val platform = getString(R.string.general_platform_android)
        if (!model.sessionStorage.isGuestUser(model.application)) {
            val gson = Gson()
            val oldAcceptance = model.sessionStorage.getPreferences(model.application)
                .getString("oldAcceptancePush", "")
            var acceptance: PushAcceptance? = null
            if (!oldAcceptance.isNullOrEmpty()) {
                acceptance = gson.fromJson(oldAcceptance, object : TypeToken<PushAcceptance>() {}.type)
            }
            if (acceptance == null || acceptance.accepted != notificationsEnabled) {
                // Both tokens and user data are needed; if either is missing nothing is sent.
                val tokens = model.sessionStorage.getAppTokens(model.application, 1)
                val userData = model.sessionStorage.getUserData(model.application)
                if (userData != null && tokens != null) {
                    val document = userData.documentNumber
                    // A missing or non-numeric document number is sent as 0.
                    val documentNumber = document?.toLongOrNull() ?: 0L
                    val documentType = userData.documentType
                    // A null document type or "C.C" sends type 2; any other type sends 3.
                    val type = if (documentType != null && documentType != "C.C") 3 else 2
                    val deviceToken = model.deviceStorage.getFirebaseToken(model.application) ?: ""
                    val request = PushAcceptanceRequest(documentNumber, type, notificationsEnabled, deviceToken, platform)
                    // The request goes to the PROD environment with the stored access tokens.
                    model.profileRepository.saveAcceptancePush(
                        Environment.PROD,
                        request,
                        tokens.iaccessToken,
                        tokens.accessToken,
                        PushAcceptanceSuccessCallback(model),
                        PushAcceptanceErrorCallback.INSTANCE
                    )
                }
            }
        }
        // The session is updated on every create, guest or not.
        lobbyViewModel.updateSession()
    }

    /**
     * Registers the screen, ties the home activity view model to the view lifecycle and inflates
     * the binding before anything reads it. The lobby load job starts on the view model's IO
     * dispatcher and lobbyPreLoaded is observed.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        screenTracker.register(lobbyViewModel, Screen.LOBBY)
        val lifecycle = viewLifecycleOwner.lifecycle
        lifecycle.addObserver(homeActivityViewModel)
        homeActivityViewModel.isLobbyVisible = true
        fragmentLobbyBinding = FragmentLobbyBinding.inflate(inflater, container, false)
        storageDataHelper = StorageDataHelper(requireContext())
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        val model = lobbyViewModel
        model.viewModelScope.launch(model.ioDispatcher, block = LoadLobbyJob(model, null))
        lobbyViewModel.lobbyPreLoaded.observe(viewLifecycleOwner, LobbyStateObserver(this, 5))
        // The compose view hosts the lobby's compose entry, which receives this fragment.
        fragmentLobbyBinding.composeViewLobby.setContent {
            LobbyComposeEntry(this@LobbyFragment)
        }
        return fragmentLobbyBinding.root
    }

    /**
     * Marks the lobby load state as not loaded and stops the banner world timer, so its ticks no
     * longer post to a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lobbyViewModel.lobbyLoadState.value = Pair(false, false)
        bannerWorldTimer.cancel()
    }

    /**
     * Pausing stops auto-scroll ticks without cancelling the timers.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * Runs on every resume: purges old cache entries at most once a day, starts load-time traces,
     * then acts on flags left by the activity or preferences, and finally updates the session.
     */
    override fun onResume() {
        super.onResume()
        isPaused = false
        val cacheManager = cacheManager
        val now = System.currentTimeMillis()
        // Purges when more than 24 hours have passed: a last purge 25 hours ago purges, one 23
        // hours ago skips.
        if (now - cacheManager.lastPurgeTime > 24 * 60 * 60 * 1000L) {
            val trace = cacheManager.performanceInstance.newTrace("purgeCache")
            trace.start()
            cacheManager.cacheStore.purge(86400000L, "WLP")
            val database = cacheManager.cacheStore.database
            // Entries older than 30 days are removed from the cache table.
            val olderThan = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000L)
            database.cacheDao.removeEntryByAgeOlder(olderThan)
            trace.stop()
            // The time taken before purging is stored, so the next window starts from this check.
            cacheManager.lastPurgeTime = now
        }
        // Ref holders let the two jobs share and update the same trace and timestamps.
        val lobbyTrace = Ref.ObjectRef<Trace>()
        val startTime = Ref.LongRef()
        val lastTime = Ref.LongRef()
        val times = LinkedHashMap<String, Long>()
        val loadStart = Ref.LongRef()
        loadStart.element = Date().time
        lifecycleScope.launch(block = TraceCollectorJob(lastTime, lobbyTrace, this, null))
        lifecycleScope.launch(block = LobbyTimesJob(this, loadStart, times, startTime, lobbyTrace, lastTime, null))

        // A pending appointment is cleared before navigating, so the next resume does not navigate
        // again.
        if ((activity as MainActivity).pendingAppointment?.copy() != null) {
            (activity as MainActivity).pendingAppointment = null
            findNavController().navigate(R.id.turn_navigation, null, null)
        }

        val model = lobbyViewModel
        // A stored pre-sale flag activates pre-sale, clears the stored pre-sale data and the flag,
        // then checks pre-sale.
        if (model.sessionStorage.getPreferences(model.application).getBoolean("flagPreventa", false)) {
            model.setPreSaleActive(true)
            model.sessionStorage.clearPreSale(model.application)
            model.sessionStorage.removePreSaleFlag(model.application)
            model.checkPreSale()
        }

        // The order form reloads only when both the activity and the view model ask for it, and
        // both flags are then cleared; otherwise the cart is loaded.
        if ((activity as MainActivity).reloadOrderForm && lobbyViewModel.shouldReloadOrderForm) {
            lobbyViewModel.shouldReloadOrderForm = false
            (activity as MainActivity).reloadOrderForm = false
            localOrderFormViewModel.loadOrderForm(true)
        } else {
            cartViewModel.loadCart()
        }

        val model2 = lobbyViewModel
        val context = requireContext()
        // Discount averages load on the IO dispatcher.
        model2.viewModelScope.launch(Dispatchers.IO, block = LoadDiscountAveragesJob(model2, context, null))
        lobbyViewModel.checkPreSale()

        (activity as AppCompatActivity).supportActionBar?.hide()

        // deliveryNavigation is passed to updateNavigation before it is cleared, so the
        // sheet opens once per request.
        val navigation = (activity as MainActivity).deliveryNavigation
        // Address and buy-and-collect requests open the sheet at the requested step.
        if (navigation == getString(R.string.deliverymethods_my_address_navigate) ||
            navigation == getString(R.string.deliverymethods_buy_and_collect_navigate)
        ) {
            val sheet = deliveryMethodsFragment
            sheet.isMenuShown = true
            sheet.updateNavigation((activity as MainActivity).deliveryNavigation)
            (activity as MainActivity).deliveryNavigation = ""
            openDeliveryMethodsSheet()
        } else if (navigation == getString(R.string.deliverymethods_buy_recieve_order_navigate)) {
            // An order-receiving request opens the sheet with no pending step.
            val sheet = deliveryMethodsFragment
            sheet.isMenuShown = true
            sheet.pendingNavigation = ""
            (activity as MainActivity).deliveryNavigation = ""
            openDeliveryMethodsSheet()
        } else {
            // Without a request the sheet is replaced by a fresh one that is not shown.
            val sheet = MyShoppingDeliveryMethodsBottomMenu(1, { result: String -> handleDialogResult(result) })
            deliveryMethodsFragment = sheet
            sheet.isMenuShown = true
            sheet.pendingNavigation = ""
        }

        val currentContext = getContext()
        if (currentContext != null) {
            val sharedPreferences = currentContext.getSharedPreferences("data", Context.MODE_PRIVATE)
            // The select-delivery flag opens the delivery sheet with an empty callback; the flag
            // is removed either way.
            if (sharedPreferences.getBoolean("DataShowSelectDelivery", false)) {
                showLoginSheet { }
            }
            currentContext.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .remove("DataShowSelectDelivery")
                .apply()
        }

        lobbyViewModel.updateSession()

        // A dialog the activity held back is shown now.
        if ((activity as MainActivity).hasPendingDialog) {
            (activity as MainActivity).showPendingDialog()
        }
    }

    /**
     * Creates every adapter and list setup before the observers below, since observers and
     * handlers use those lateinit adapters. Load jobs then start, LiveData observers, click
     * listeners and compose content are attached, and super.onViewCreated runs last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val serviceBarAdapter = ServiceBarAdapter(this)
        itemListServiceBarAdapter = serviceBarAdapter
        serviceBarAdapter.traceTracker.trace("itemListServiceBar")
        fragmentLobbyBinding.recyclerViewServicebar.adapter = itemListServiceBarAdapter

        val newBannersAdapter = BannersAdapter(this)
        bannersAdapter = newBannersAdapter
        val recyclerViewBanners = fragmentLobbyBinding.recyclerViewBanners
        recyclerViewBanners.adapter = newBannersAdapter
        recyclerViewBanners.addOnScrollListener(BannersScrollListener(this))
        // Padding is cleared with clipToPadding off, and the snap helper settles each banner page
        // in place.
        recyclerViewBanners.clipToPadding = false
        recyclerViewBanners.setPadding(0, 0, 0, 0)
        recyclerViewBanners.addItemDecoration(BannerItemDecoration())
        PagerSnapHelper().attachToRecyclerView(recyclerViewBanners)

        val storeServicesLayout = fragmentLobbyBinding.layoutStoreServices
        // The store services block has no action card, unlike the wallet block.
        storeServicesLayout.cardAction.visibility = View.GONE
        storeServicesAdapter = LobbyServicesAdapter(this)
        // Services show in a three-column grid.
        storeServicesLayout.recyclerViewServices.layoutManager = GridLayoutManager(requireContext(), 3)
        storeServicesLayout.recyclerViewServices.adapter = storeServicesAdapter

        val walletServicesLayout = fragmentLobbyBinding.layoutWalletServices
        walletServicesLayout.cardAction.setOnClickListener(LobbyClickListener(this, 2))
        walletServicesAdapter = LobbyServicesAdapter(this)
        walletServicesLayout.recyclerViewServices.layoutManager = GridLayoutManager(requireContext(), 3)
        walletServicesLayout.recyclerViewServices.adapter = walletServicesAdapter

        itemlistHallsNestedAdapter = HallsAdapter(this)
        // Vertical scrolling is turned off for the halls list.
        fragmentLobbyBinding.recyclerViewHalls.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        fragmentLobbyBinding.recyclerViewHalls.adapter = itemlistHallsNestedAdapter

        val recyclerViewCategories = fragmentLobbyBinding.recyclerViewCategories
        itemlistCategoriesNestedAdapter = CategoriesAdapter(this, this, this)
        recyclerViewCategories.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerViewCategories.adapter = itemlistCategoriesNestedAdapter

        val recyclerViewDepartments = fragmentLobbyBinding.recyclerViewDepartments
        itemlistDepartmentsNestedAdapter = DepartmentsAdapter(this, this)
        recyclerViewDepartments.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerViewDepartments.adapter = itemlistDepartmentsNestedAdapter

        val recyclerViewDepartmentsBefore = fragmentLobbyBinding.recyclerViewDepartmentsBefore
        itemlistDepartmentsBeforeNestedAdapter = DepartmentsAdapter(this, this)
        recyclerViewDepartmentsBefore.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerViewDepartmentsBefore.adapter = itemlistDepartmentsBeforeNestedAdapter

        bannerWorldAdapter = BannerWorldAdapter(this)
        val recyclerViewBannerWorld = fragmentLobbyBinding.recyclerViewBannerWorld
        recyclerViewBannerWorld.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recyclerViewBannerWorld.adapter = bannerWorldAdapter
        recyclerViewBannerWorld.addOnScrollListener(BannerWorldScrollListener(this))
        // Banner world pages snap one at a time.
        PagerSnapHelper().attachToRecyclerView(recyclerViewBannerWorld)

        fragmentLobbyBinding.seeAllDiscountsButton.setOnClickListener(LobbyActionClickListener(this, 0))
        fragmentLobbyBinding.addDiscountButton.setOnClickListener(LobbyButtonClickListener(this, 0))

        discountsAdapter = DiscountsAdapter(this)
        // The config is read once here; onAddressUpdated reads it again.
        discountsAdapter.discountsConfig = lobbyViewModel.getDiscountsConfig()
        val recyclerViewDiscounts = fragmentLobbyBinding.recyclerViewDiscounts
        recyclerViewDiscounts.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recyclerViewDiscounts.adapter = discountsAdapter
        recyclerViewDiscounts.addItemDecoration(DiscountItemDecoration())

        val model = lobbyViewModel
        model.viewModelScope.launch(model.ioDispatcher, block = LoadLobbyDataJob(model, null))
        lobbyViewModel.lobbyResponse.observe(viewLifecycleOwner, LobbyStateObserver(this, 0))
        lobbyViewModel.checkPreSale()
        cartViewModel.loadCart()
        val model1 = lobbyViewModel
        // Seeds the login state before its observer is attached further down.
        model1.isUserNotLoggedState.value = model1.isUserNotLogged()
        val model2 = lobbyViewModel
        model2.viewModelScope.launch(model2.ioDispatcher, block = LoadDepartmentsJob(model2, null))
        lobbyViewModel.departments.observe(viewLifecycleOwner, LobbyEventObserver(this, 1))
        fragmentLobbyBinding.widgetHeader.segmentContainer.setOnClickListener(LobbyClickListener(this, 1))
        lobbyViewModel.discountsResponse.observe(viewLifecycleOwner, LobbyResultObserver(this, 1))
        lobbyViewModel.couponDetailEvent.observe(viewLifecycleOwner, LobbyEventObserver(this, 0))
        lobbyViewModel.highDemandEvent.observe(viewLifecycleOwner, LobbyFlagObserver(this, 0))
        lobbyViewModel.showDeliveryMethodsEvent.observe(viewLifecycleOwner, LobbyDataObserver(this, 2))
        val model3 = lobbyViewModel
        model3.viewModelScope.launch(model3.ioDispatcher, block = LoadCategoriesJob(model3, null))
        lobbyViewModel.categories.observe(viewLifecycleOwner, LobbyDataObserver(this, 4))

        val layoutOpenOrders = fragmentLobbyBinding.layoutOpenOrders
        lobbyViewModel.openOrders.observe(viewLifecycleOwner, LobbyBindingObserver(this, layoutOpenOrders, 1))
        lobbyViewModel.isLoadingOrders.observe(viewLifecycleOwner, OpenOrdersLoadingObserver(layoutOpenOrders, 4))
        lobbyViewModel.searchTracking.observe(viewLifecycleOwner, LobbyEventObserver(this, 3))
        lobbyViewModel.plcLogs.observe(viewLifecycleOwner, LobbyDataObserver(this, 1))
        lobbyViewModel.redeemCouponEvent.observe(viewLifecycleOwner, LobbyResultObserver(this, 4))

        val discountViewModel = newMyDiscountViewModel
        discountViewModel.discountsList.observe(viewLifecycleOwner, DiscountListObserver(this, discountViewModel, 0))
        discountViewModel.discountsState.observe(viewLifecycleOwner, DiscountStateObserver(this, discountViewModel, 0))
        discountViewModel.activateResult.observe(viewLifecycleOwner, DiscountResultObserver(this, discountViewModel, 0))
        discountViewModel.deactivateResult.observe(viewLifecycleOwner, DiscountEventObserver(this, discountViewModel, 0))
        discountViewModel.discountsCount.observe(viewLifecycleOwner, DiscountCountObserver(this, discountViewModel, 0))
        val discountViewModel1 = newMyDiscountViewModel
        discountViewModel1.availableDiscounts.observe(
            viewLifecycleOwner, DiscountListObserver(this, discountViewModel1, 1)
        )
        discountViewModel1.discountsLoading.observe(
            viewLifecycleOwner, DiscountStateObserver(this, discountViewModel1, 1)
        )
        discountViewModel1.discountsSummary.observe(
            viewLifecycleOwner, DiscountResultObserver(this, discountViewModel1, 1)
        )
        discountViewModel1.discountsError.observe(
            viewLifecycleOwner, DiscountEventObserver(this, discountViewModel1, 1)
        )

        cartViewModel.cartResult.observe(viewLifecycleOwner, LobbyFlagObserver(this, 4))
        cartViewModel.cartError.observe(viewLifecycleOwner, LobbyStateObserver(this, 4))
        newMyDiscountCartViewModel.addToCartResult.observe(viewLifecycleOwner, LobbyResultObserver(this, 5))
        newMyDiscountCartViewModel.addToCartError.observe(viewLifecycleOwner, LobbyDataObserver(this, 6))
        newMyDiscountCartViewModel.removeResult.observe(viewLifecycleOwner, LobbyEventObserver(this, 5))
        newMyDiscountViewModel.discountsSummary.observe(viewLifecycleOwner, LobbyFlagObserver(this, 5))
        newMyDiscountViewModel.turnMessage.observe(viewLifecycleOwner, LobbyFlagObserver(this, 1))
        lobbyViewModel.pointsBalance.observe(viewLifecycleOwner, LobbyStateObserver(this, 2))
        newMyDiscountCartViewModel.updateResult.observe(viewLifecycleOwner, LobbyResultObserver(this, 2))
        newMyDiscountCartViewModel.updateError.observe(viewLifecycleOwner, LobbyDataObserver(this, 3))
        newMyDiscountCartViewModel.syncResult.observe(viewLifecycleOwner, LobbyEventObserver(this, 2))
        // Coupon sync starts from the discounts held right now.
        newMyDiscountCartViewModel.syncCoupons(newMyDiscountViewModel.discounts)
        cartViewModel.loadCart()

        // The control unit check starts with a callback into this fragment and is tied to the view
        // lifecycle.
        ControlUnitViewModel(
            requireContext(),
            lifecycleScope,
            lobbyViewModel.controlUnitRepository,
            viewLifecycleOwner
        ).start(UnitControlCallback(this))

        val header = fragmentLobbyBinding.widgetHeader
        lobbyViewModel.walletState.observe(viewLifecycleOwner, LobbyBindingObserver(header, this, 2))
        lobbyViewModel.isUserNotLoggedState.observe(viewLifecycleOwner, HeaderLoginObserver(header, this, 1))
        lobbyViewModel.headerState.observe(viewLifecycleOwner, HeaderStateObserver(header, 28))
        lobbyViewModel.isBannerLoading.observe(viewLifecycleOwner, LobbyFlagObserver(this, 3))
        localOrderFormViewModel.orderForm.observe(viewLifecycleOwner, LobbyResultObserver(this, 0))
        localOrderFormViewModel.syncFinished.observe(viewLifecycleOwner, LobbyResultObserver(this, 0))
        cartViewModel.cartResult.observe(viewLifecycleOwner, LobbyDataObserver(this, 0))
        lobbyViewModel.userSegment.observe(viewLifecycleOwner, LobbyStateObserver(this, 1))

        val headerButtons = fragmentLobbyBinding.widgetHeader
        headerButtons.buttonCart.setOnClickListener(LobbyButtonClickListener(this, 1))
        // The header's search card: the tap is tracked and the search opens (searchTracking's observer).
        headerButtons.cardViewSearch.setOnClickListener { lobbyViewModel.searchTracking.value = Event("") }
        headerButtons.buttonMyDiscount.setOnClickListener(LobbyClickListener(this, 0))
        headerButtons.buttonProfile.setOnClickListener(ViewActionClickListener(this, 24))
        fragmentLobbyBinding.ordersButton.setOnClickListener(LobbyActionClickListener(this, 2))
        fragmentLobbyBinding.frequentProductsButton.setOnClickListener(LobbyButtonClickListener(this, 2))

        // Banner loading waits until the lobby has loaded; banner data is cleared and the loading
        // flag turned off first.
        runWhenLobbyLoaded {
            lobbyViewModel.isBannerLoading.value = false
            lobbyViewModel.bannerData.postValue(null)
            lobbyViewModel.loadLobbyBanners()
            fragmentLobbyBinding.cardViewMydDiscountBanner.setOnClickListener(LobbyActionClickListener(this, 1))
            val bannersModel = lobbyViewModel
            bannersModel.viewModelScope.launch(block = LoadBannersJob(bannersModel, null))
            lobbyViewModel.bannersResponse.observe(viewLifecycleOwner, LobbyFlagObserver(this, 2))
        }

        // Impressions are cleared for each new view so they are counted again.
        lobbyViewModel.promotionImpressions.clear()
        lobbyViewModel.loadFrequentProducts()
        lobbyViewModel.frequentProducts.observe(viewLifecycleOwner, LobbyStateObserver(this, 3))
        lobbyViewModel.frequentProductsVisibility.observe(viewLifecycleOwner, LobbyResultObserver(this, 3))
        lobbyViewModel.frequentProductsState.observe(viewLifecycleOwner, LobbyEventObserver(this, 4))

        fragmentLobbyBinding.widgetHeader.composeViewRibbon.visibility = View.VISIBLE
        val ribbonAnalytics = FirebaseAnalytics.getInstance(requireContext())
        val ribbonBundle = Bundle()
        ribbonBundle.putString("section", "lobby")
        ribbonBundle.putString("element", "cintilla")
        ribbonBundle.putString("origin", "app")
        // A view event for the ribbon is logged each time the view is created.
        ribbonAnalytics.logEvent("interaction_views", ribbonBundle)
        fragmentLobbyBinding.widgetHeader.composeViewRibbon.setContent {
            LobbyRibbonContent(this@LobbyFragment)
        }

        fragmentLobbyBinding.composeViewBanner.visibility = View.VISIBLE
        val bannerAnalytics = FirebaseAnalytics.getInstance(requireContext())
        val bannerBundle = Bundle()
        bannerBundle.putString("section", "lobby")
        bannerBundle.putString("element", "banner")
        bannerBundle.putString("origin", "app")
        bannerAnalytics.logEvent("interaction_views", bannerBundle)
        fragmentLobbyBinding.composeViewBanner.setContent {
            LobbyBannerContent(this@LobbyFragment)
        }

        lobbyViewModel.navigateEvent.observe(viewLifecycleOwner, LobbyDataObserver(this, 5))
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Opens the redirect's value as a URL titled with its name; a missing name or value becomes an
     * empty string.
     */
    fun openWebView(redirect: LobbyRedirect) {
        startActivity(
            GenericWebViewActivity.newIntent(
                redirect.nameToShow ?: "",
                redirect.getValue() ?: "",
                requireContext(),
                ""
            )
        )
    }

    /**
     * Finds the first service bar entry that is a wallet lobbyFunction and posts a scroll to it;
     * unlike the wallet checks in handleFunctionality, visibility is not checked.
     */
    override fun scrollToWalletService() {
        val count = itemListServiceBarAdapter.itemCount
        var position = 0
        while (position < count) {
            val redirect = itemListServiceBarAdapter.services[position].redirect
            if (redirect == null || redirect.type != "lobbyFunction" || redirect.getValue() != "wallet") {
                position++
                continue
            }
            fragmentLobbyBinding.recyclerViewServicebar.post(WalletScrollRunnable(this, position))
            break
        }
    }

    /**
     * Loading turns on the wallet loader; Close deselects the selected service, clears the opened
     * function only if it is "pco", and hides the loader; Balance maps the balance into pointData
     * when present; Error changes nothing.
     */
    fun handlePcoActionState(actionState: PcoActionState) {
        when (actionState) {
            is PcoActionState.Loading -> {
                lobbyViewModel.walletLoading.value = true
            }
            is PcoActionState.Close -> {
                val adapter = itemListServiceBarAdapter
                adapter.setItemSelected(adapter.selectedPosition, false)
                if (lobbyViewModel.openedLobbyFunction?.getValue() == "pco") {
                    lobbyViewModel.selectedRedirect = null
                    lobbyViewModel.openedLobbyFunction = null
                }
                hideLoading()
            }
            is PcoActionState.Balance -> {
                val model = lobbyViewModel
                val balance = actionState.balance
                if (balance != null) {
                    model.pointData.value = PointDataModel(
                        balance.pointsAmount,
                        balance.lasUpdateDate,
                        balance.expiringPoints,
                        balance.expirationDate
                    )
                }
            }
            is PcoActionState.Error -> {
            }
        }
    }

    /**
     * Central tap handler. Tapping the open lobbyFunction again closes it. Another lobbyFunction
     * opens its details panel at the index from lobbyFunctionIndexes, with "pco" (3) loading the
     * points balance. Any other redirect hides the details unless it comes from a function option,
     * then navigates by type, behind login when required.
     */
    fun handleRedirectTapped(redirect: LobbyRedirect?, isFunctionOption: Boolean) {
        // Compared with ==, so a second tap on the same function closes it.
        if (lobbyViewModel.openedLobbyFunction == redirect && redirect != null && redirect.type == "lobbyFunction") {
            lobbyViewModel.openedLobbyFunction = null
            hideServiceDetails()
            hideLoading()
        } else if (redirect != null && redirect.type == "lobbyFunction") {
            lobbyViewModel.openedLobbyFunction = redirect
            val serviceIndex = lobbyFunctionIndexes[redirect.getValue() ?: ""]
            // The panel opens here for every function except pco.
            if (fragmentLobbyBinding.constraintLayoutDetailsService.visibility != View.VISIBLE &&
                (serviceIndex == null || serviceIndex != 3)
            ) {
                fragmentLobbyBinding.constraintLayoutDetailsService.visibility = View.VISIBLE
                hideLoading()
            }
            if (serviceIndex != null && serviceIndex == 3) {
                // The balance loads only when the PCO panel is not already marked visible.
                if (lobbyViewModel.isPcoVisible.value != true) {
                    lobbyViewModel.loadPcoBalance()
                    lobbyViewModel.isPcoVisible.value = true
                    hideServiceDetails()
                }
            }
            val viewFlipper = fragmentLobbyBinding.viewFlipperServiceDetails
            // The flipper changes only for a known index below its child count; e.g. "orders" (1)
            // with four children shows child 1.
            if ((serviceIndex ?: Int.MAX_VALUE) < viewFlipper.childCount && serviceIndex != null) {
                if (fragmentLobbyBinding.constraintLayoutDetailsService.visibility != View.VISIBLE) {
                    fragmentLobbyBinding.constraintLayoutDetailsService.visibility = View.VISIBLE
                }
                viewFlipper.displayedChild = serviceIndex
            }
        } else {
            // Function options keep the details panel and loader as they are.
            if (!isFunctionOption) {
                hideServiceDetails()
                hideLoading()
            }
            lobbyViewModel.selectedRedirect = redirect
            // After login the same call is repeated.
            if (redirect?.loginRequired == true && lobbyViewModel.isUserNotLogged()) {
                requireLogin { handleRedirectTapped(redirect, isFunctionOption) }
            } else if (redirect != null) {
                // Types not listed here do nothing.
                when (redirect.type) {
                    "collection", "pdp", "plp", "category", "brand", "department" ->
                        navigateToDepartment(redirect, null)
                    "my-discount-plu" -> executeRedirect(redirect)
                    "landingApp" -> openLandingApp(redirect)
                    "webview" -> openWebView(redirect)
                    "cuponDetail" -> {
                        // A non-blank value is stored as the POS code before opening My Discount.
                        val value = redirect.getValue()
                        if (!(value == null || value.isBlank())) {
                            storageDataHelper.putString("posCode", redirect.getValue() ?: "")
                        }
                        navigateToMyDiscount(null)
                    }
                    "functionality" -> handleFunctionality()
                }
            }
        }
    }

    /**
     * Builds a redirect from the route and redirect* keys, each defaulting to an empty string.
     */
    fun buildRedirect(params: Map<String, String>): LobbyRedirect {
        val route = params["route"] ?: ""
        val type = params["redirectType"] ?: ""
        val nameToShow = params["redirectNameToShow"] ?: ""
        var value = params["redirectValue"] ?: ""
        // Deep link values may arrive URL-encoded
        if (value.isNotEmpty() && value.contains("%")) {
            // Decoded only when a % is present: "a%20b" becomes "a b", while "a+b" without % stays
            // as it is.
            value = URLDecoder.decode(value, "UTF-8")
        }
        return LobbyRedirect(nameToShow = nameToShow, route = route, type = type, value = value)
    }

    /**
     * Sends a promotion event for the lobby section; a missing title, value, id or name becomes an
     * empty string.
     */
    fun trackPromotion(position: Int, lobbyRedirect: LobbyRedirect, eventName: String) {
        val event = PromotionEvent(
            "lobby",
            position,
            lobbyRedirect.editorItemTitle ?: "",
            lobbyRedirect.type,
            lobbyRedirect.getValue() ?: "",
            lobbyRedirect.promotionId ?: "",
            lobbyRedirect.promotionName ?: "",
            eventName
        )
        AnalyticsTracker.trackPromotion(requireContext(), event)
    }

    /**
     * True availability takes the title and colors from the model and hides the see-all text while
     * keeping its space; false or null restores the default title and theme colors and shows
     * see-all. The carousel visibility is then re-evaluated.
     */
    fun bindFrequentProducts(model: CarouselFrequentProducts, availability: Boolean?) {
        if (availability != null && availability == true) {
            fragmentLobbyBinding.textViewFrequentProductsSeeAll.visibility = View.INVISIBLE
            fragmentLobbyBinding.textViewFrequentProductsTitle.text = model.title
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so the
            // model's colors must be in forms such as #RRGGBB.
            fragmentLobbyBinding.textViewFrequentProductsTitle.setTextColor(Color.parseColor(model.colorText))
            fragmentLobbyBinding.textViewFrequentProductsSeeAll.setTextColor(Color.parseColor(model.colorText))
            fragmentLobbyBinding.constraintLayoutFrequentProducts.setBackgroundColor(
                Color.parseColor(model.colorBackground)
            )
        } else {
            fragmentLobbyBinding.textViewFrequentProductsSeeAll.visibility = View.VISIBLE
            fragmentLobbyBinding.textViewFrequentProductsTitle.text = "Mis productos frecuentes"
            fragmentLobbyBinding.textViewFrequentProductsTitle.setTextColor(
                resources.getColor(R.color.color_accent, null)
            )
            fragmentLobbyBinding.textViewFrequentProductsSeeAll.setTextColor(
                resources.getColor(R.color.color_accent, null)
            )
            fragmentLobbyBinding.constraintLayoutFrequentProducts.setBackgroundColor(
                resources.getColor(R.color.color_background, null)
            )
        }
        fragmentLobbyBinding.textViewFrequentProductsSeeAll.setOnClickListener(
            FrequentProductsClickListener(this, 25)
        )
        updateCarouselVisibility(true)
    }

    /**
     * Shows the user's segment in the header. Only segmentWow.isVisible equal to false hides it; a
     * null parametrization counts as visible.
     */
    fun applyUserSegment(parametrization: LobbyParametrization?) {
        val textCustomerWow = parametrization?.segmentWow?.textCustomerWow
        val textCustomerNotWow = parametrization?.segmentWow?.textCustomerNotWow
        val isSegmentHidden = parametrization?.segmentWow?.isVisible == false
        if (!isSegmentHidden) {
            // The segment is read before any request is made below.
            val segment = (lobbyViewModel.userSegment.value?.content as SegmentState?)?.segment
            val sharedPreferences = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
            // A logged guest hides the segment layout, but colors and icon are still applied.
            if (sharedPreferences.getBoolean("loggedGuestUser", false)) {
                fragmentLobbyBinding.widgetHeader.layoutSegment.visibility = View.GONE
            } else {
                fragmentLobbyBinding.widgetHeader.layoutSegment.visibility = View.VISIBLE
                val model = lobbyViewModel
                // A request is sent only when none has loaded, failed or is running; marking
                // Loading first stops a second call from sending another.
                if (model.userSegment.value?.content !is SegmentState.Loading &&
                    model.userSegment.value?.content !is SegmentState.Error &&
                    model.userSegment.value?.content !is SegmentState.Loaded
                ) {
                    model.userSegment.value = Event(SegmentState.Loading)
                    val repository = model.segmentRepository
                    val tokens = repository.sessionStorage.getAppTokens(repository.context, 1)
                    if (tokens != null) {
                        // The document number from the user provider is read as a Number and
                        // widened to Long.
                        val documentNumber = (repository.userProvider.getDocument().first as Number).toLong()
                        val documentType = repository.documentTypeProvider.getDocumentType()
                        // Each request carries a fresh random transaction id.
                        val transactionId = UUID.randomUUID().toString()
                        val request = SegmentRequest(documentNumber, documentType, transactionId)
                        val iaccessToken = tokens.iaccessToken
                        val accessToken = tokens.accessToken
                        repository.profileRepository.getSegment(
                            Environment.PROD,
                            request,
                            iaccessToken,
                            accessToken,
                            "exito",
                            SegmentSuccessCallback(model),
                            SegmentErrorCallback(model)
                        )
                    } else {
                        // Missing tokens are reported to the view model as a failed result.
                        model.onSegmentResult(Result.failure(SegmentException(null, null)))
                    }
                }
            }
            // Empty or absent colors fall back to the default resources through toColorOrDefault.
            val backgroundColor = parametrization?.segmentWow?.backgroundColor ?: ""
            val segmentBackgroundColor =
                backgroundColor.toColorOrDefault(requireContext(), R.color.color_red_segment_wow)
            val textColor = parametrization?.segmentWow?.textColor ?: ""
            val segmentTextColor = textColor.toColorOrDefault(requireContext(), R.color.color_white)
            val iconView = fragmentLobbyBinding.widgetHeader.imageViewIconWow
            val iconWowUrl = parametrization?.segmentWow?.iconWowUrl ?: ""
            fragmentLobbyBinding.widgetHeader.imageViewIconWow.visibility = View.VISIBLE
            iconView.loadImage(iconWowUrl, R.drawable.ic_dia_redondo, R.drawable.ic_dia_redondo)
            val segmentContainer: View? = fragmentLobbyBinding.widgetHeader.segmentContainer
            // Recolors the first child of the container's background, expecting a
            // DrawableContainer whose first child is a GradientDrawable; anything else is logged
            // and the color left alone.
            try {
                val background = segmentContainer?.background
                val state = background?.constantState as DrawableContainer.DrawableContainerState?
                val drawable = state!!.children[0]
                (drawable as GradientDrawable).setColor(segmentBackgroundColor)
            } catch (e: Exception) {
                Log.e("ColorUtils", e.toString())
            }
            fragmentLobbyBinding.widgetHeader.textViewSegment.setTextColor(segmentTextColor)
            // State is read after any new request, so a call that has just started one shows the
            // unknown text.
            val segmentState = lobbyViewModel.userSegment.value?.content as SegmentState?
            if (segmentState is SegmentState.Loaded) {
                if (segment != null) {
                    // The two known names use the parametrized text or, when it is empty, the
                    // default string; every other name shows the unknown text.
                    when (segment.segmentName) {
                        "ERES CLIENTE WOW" -> {
                            val defaultText = getString(R.string.text_customer_wow)
                            fragmentLobbyBinding.widgetHeader.textViewSegment.text =
                                if (textCustomerWow.isNullOrEmpty()) defaultText else textCustomerWow
                        }
                        "NO ES CLIENTE" -> {
                            val defaultText = getString(R.string.text_customer_not_wow)
                            fragmentLobbyBinding.widgetHeader.textViewSegment.text =
                                if (textCustomerNotWow.isNullOrEmpty()) defaultText else textCustomerNotWow
                        }
                        "PRONTO CONOCER\u00c1S TU SEGMENTO" -> showSegmentUnknown()
                        else -> showSegmentUnknown()
                    }
                }
                if (segment == null) {
                    showSegmentUnknown()
                }
            } else if (segmentState is SegmentState.Error) {
                showSegmentUnknown()
            } else {
                showSegmentUnknown()
            }
        } else {
            // A hidden segment also stops its shimmer.
            fragmentLobbyBinding.widgetHeader.shimmerSegment.stopShimmer()
            fragmentLobbyBinding.widgetHeader.layoutSegment.visibility = View.GONE
        }
    }

    /**
     * Also hides the WOW icon.
     */
    fun showSegmentUnknown() {
        fragmentLobbyBinding.widgetHeader.textViewSegment.text = "Pronto conocer\u00e1s tu segmento"
        fragmentLobbyBinding.widgetHeader.imageViewIconWow.visibility = View.GONE
    }

    /**
     * The frequent products block shows only when asked to and when user data and delivery methods
     * are saved, there are at least two items and the carousel is set visible; a single item hides
     * it.
     */
    fun updateCarouselVisibility(isVisible: Boolean) {
        val storage = SessionStorage
        val userData = storage.getUserData(requireContext())
        val deliveryMethods = storage.getDeliveryMethods(requireContext())
        val items = lobbyViewModel.frequentProductItems.value
        val carousel = lobbyViewModel.frequentProductsCarousel
        val isCarouselVisible = carousel?.visible ?: false
        if (isVisible && userData != null && deliveryMethods != null && !items.isNullOrEmpty() &&
            items.size > 1 && isCarouselVisible
        ) {
            fragmentLobbyBinding.constraintLayoutFrequentProducts.visibility = View.VISIBLE
        } else {
            fragmentLobbyBinding.constraintLayoutFrequentProducts.visibility = View.GONE
        }
    }

    /**
     * Auto-opens the wallet only when it is the first entry on the service bar.
     */
    override fun onWalletAutoOpen() {
        if (itemListServiceBarAdapter.itemCount > 0) {
            val redirect = itemListServiceBarAdapter.services[0].redirect
            if (redirect != null && redirect.type == "lobbyFunction" && redirect.getValue() == "wallet") {
                fragmentLobbyBinding.recyclerViewServicebar.post(ServiceScrollRunnable(this, 0, 1))
            }
        }
    }

    /**
     * Nothing happens offline or while the delivery sheet is already visible, and the callback is
     * then dropped. Otherwise a new sheet replaces the stored one; its result rechecks pre-sale,
     * runs the callback, then refreshes delivery methods and frequent products.
     */
    fun showLoginSheet(onSelected: () -> Unit) {
        if (NetworkChecker.isConnected(requireContext()) && !deliveryMethodsFragment.isVisible) {
            val sheet = MyShoppingDeliveryMethodsBottomMenu(1, { _: String ->
                lobbyViewModel.checkPreSale()
                onSelected.invoke()
                lobbyViewModel.refreshDeliveryMethods()
                lobbyViewModel.loadFrequentProducts()
            })
            deliveryMethodsFragment = sheet
            sheet.isMenuShown = true
            openDeliveryMethodsSheet()
        }
    }

    /**
     * Jumps the nested scroll view to its top.
     */
    override fun scrollToTop() {
        fragmentLobbyBinding.nestedScrollView.fullScroll(View.FOCUS_UP)
    }

    /**
     * Function options pass true so the details panel stays as it is.
     */
    override fun onFunctionalityClicked(lobbyFunctionalityOption: LobbyFunctionalityOption) {
        handleRedirectTapped(lobbyFunctionalityOption.redirect, true)
    }

    override fun getServicesHeight(): Int {
        return fragmentLobbyBinding.recyclerViewServicebar.height
    }

    override fun scrollLobbyTo(y: Int) {
        fragmentLobbyBinding.nestedScrollView.scrollTo(0, y)
    }

    /**
     * Adapter and sheet taps all share handleRedirectTapped as non-function options.
     */
    override fun onRedirectTapped(lobbyRedirect: LobbyRedirect) {
        handleRedirectTapped(lobbyRedirect, false)
    }

    override fun scrollLobbyBy(dy: Int) {
        fragmentLobbyBinding.nestedScrollView.scrollBy(0, dy)
    }

    override fun onRedirectClicked(redirect: LobbyRedirect?) {
        handleRedirectTapped(redirect, false)
    }

    override fun onRedirectSelected(redirect: LobbyRedirect?) {
        handleRedirectTapped(redirect, false)
    }

    override fun hideServiceDetails() {
        fragmentLobbyBinding.constraintLayoutDetailsService.visibility = View.GONE
    }

    override fun onRedirect(redirect: LobbyRedirect?) {
        handleRedirectTapped(redirect, false)
    }

    /**
     * The activity must be a MainActivity; the function runs from its login callback.
     */
    fun requireLogin(function: () -> Unit) {
        (activity as MainActivity).showLogin { function.invoke() }
    }

    /**
     * Timer task driving banner auto-scroll; it is inner so it can read and advance the fragment's
     * page indexes. setupBannerWorld schedules it with type 2.
     */
    inner class AutoScrollTask(val type: Int) : TimerTask() {
        override fun run() {
            try {
                // Runs on the Timer thread; the banner world scroll is posted to the main thread.
                // A paused fragment skips the tick without advancing the index. Type 1 drives
                // recyclerViewBanners and type 2 the banner world; other values do nothing.
                if (!isPaused) {
                    if (type == 1) {
                        val position = ++departmentsPageIndex
                        fragmentLobbyBinding.recyclerViewBanners.smoothScrollToPosition(position)
                    } else if (type == 2) {
                        fragmentLobbyBinding.recyclerViewBannerWorld.post {
                            val position = ++bannerPageIndex
                            fragmentLobbyBinding.recyclerViewBannerWorld.smoothScrollToPosition(position)
                        }
                    }
                }
            } catch (exception: NullPointerException) {
                // Only a NullPointerException is caught and printed, so the timer keeps running
                // after one.
                exception.printStackTrace()
            }
        }
    }
}
