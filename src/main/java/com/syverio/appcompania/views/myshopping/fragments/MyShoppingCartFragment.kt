/*
 * Shows the shopping cart or checkout web page inside a WebView and keeps the app's local data in
 * step with what happens there. onCreateView reads the navigation arguments into flags on the cart
 * view model and loads the local order form id. It then either adds a LastCravingFragment child
 * first or goes straight to loadCheckoutUrl; the child's dismiss callback also ends in
 * loadCheckoutUrl. The WebViewClient injects localStorage values and starts a performance trace
 * when each page starts. When a page finishes it reports the trace and, on the order-placed page,
 * clears local cart data. Network and certificate errors close the page.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.appsflyer.AppsFlyerLib
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingCartViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import unnamed.BaseFragment
import unnamed.ConfirmListener
import unnamed.ControlUnitRepository
import unnamed.DialogHelper
import unnamed.Environment
import unnamed.FragmentMyShoppingCartBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.JsonUtils
import unnamed.LastCravingFragment
import unnamed.ListenerHolder
import unnamed.SharedPreferenceUtils
import unnamed.SnapshotListener
import unnamed.SnapshotResponse
import unnamed.StorageDataHelper
import unnamed.UserProfile
import unnamed.takError
import unnamed.traceSuccess

class MyShoppingCartFragment : BaseFragment() {

    companion object {
        /**
         * Starting value of backStackIndex, and its fallback when no fragment manager is attached.
         */
        private const val DEFAULT_INDEX = 0
    }

    lateinit var binding: FragmentMyShoppingCartBinding
    /**
     * Set to true once a finished page's URL shows that the order was placed.
     */
    private var orderPlaced = false
    private var isNewMyDiscount = false
    /**
     * Back-stack depth saved when an order is placed; the LastCravingFragment back callback passes
     * it to setBackTapsToGo.
     */
    private var backStackIndex = DEFAULT_INDEX
    private var shouldNotifyHome = false
    private var isMyDiscount = false
    lateinit var controlUnitRepository: ControlUnitRepository
    lateinit var loadLastCravingFragment: LastCravingFragment
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    private val cartViewModel: MyShoppingCartViewModel by viewModels()
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    /**
     * Gates the network error dialog so it shows at most once; onDestroy also clears it so late
     * WebView errors show no dialog.
     */
    private var shouldShowErrorDialog = true
    private val performanceInstance = FirebasePerformance.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        StorageDataHelper(requireContext())
        // refresh runs here, before any page finishes, because onPageFinished reads qConfig from
        // this repository.
        controlUnitRepository = ControlUnitRepository().apply { refresh(requireContext()) }
        binding = DataBindingUtil.inflate(inflater,
            R.layout.fragment_my_shopping_cart, container, false)

        binding.viewModel = cartViewModel
        requireActivity().window.statusBarColor = ContextCompat.getColor(
            requireContext(), R.color.color_primary
        )

        arguments?.let {
            // If any read throws, the flags after it keep their earlier values and only the
            // back-tap count is reset to 0.
            try {
                cartViewModel.setBackTapsToGo(it.getInt("goBackIndicator"))
                cartViewModel.isCheckoutEnabled = it.getBoolean("isBuyNow", false)
                isMyDiscount = it.getBoolean("isMyDiscount")
                cartViewModel.isOrderFormLoading = it.getBoolean("isPreventa", false)
                isNewMyDiscount = it.getBoolean("isNewMyDiscount", false)
                cartViewModel.isCommentsCleaned = it.getBoolean("hasCoverage", false)
                // The fromFood argument is stored in isCartEmpty and, with hasCoverage, decides in
                // ensureLoNecesitus whether the craving child is shown.
                cartViewModel.isCartEmpty = it.getBoolean("fromFood", false)

            } catch (e: Exception) {
                cartViewModel.setBackTapsToGo(0)
            }
        }

        cartViewModel.loadLocalOrderFormId()

        if (!isNewMyDiscount) {
            checkIfViewIsShowing(viewLifecycleOwner.lifecycle, homeActivityViewModel)
        }
        // The WebView stays blank until loadCheckoutUrl runs, which may wait until the craving
        // child is dismissed.
        binding.webviewMyShoppingCart.loadUrl("about:blank")

        binding.includeToolbarWebview.toolbarWebview.setOnClickListener {
            matchBackButtonClickEventAction()
        }

        ensureLoNecesitus()

        binding.lifecycleOwner = this

        return binding.root
    }

    private fun matchBackButtonClickEventAction() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy so onReceivedError no longer opens a dialog on a
        // destroyed fragment.
        shouldShowErrorDialog = false
        super.onDestroy()
    }

    fun notifyHomeIfNeeded() {
        // Calls notifyHome at most once for each time the flag is set, then clears the flag; a
        // host that is not a MainActivity fails the cast, and that exception is swallowed.
        try {
            if (shouldNotifyHome) {
                (activity as MainActivity).notifyHome()
                shouldNotifyHome = false
            }
        } catch (e: Exception) {
            // The host activity may be gone; nothing to notify then
        }
    }

    /**
     * Decides what comes before the checkout page: the craving child, or nothing.
     */
    private fun ensureLoNecesitus() {
        val showCommentBoolean = cartViewModel.isCommentsCleaned
        val showFoodCarouselBoolean = cartViewModel.isCartEmpty

        val onLastCravingDismissCallback: () -> Unit = { loadCheckoutUrl() }

        val localStorageHelper = requireContext().getSharedPreferences(
            "data", Context.MODE_PRIVATE)
        val userProfileString = localStorageHelper.getString("profile", "")
        // A missing or empty "profile" entry gives a null profile, so the craving child is
        // skipped.
        val userProfile = if (!userProfileString.isNullOrEmpty()) {
            JsonUtils.fromJson(userProfileString, UserProfile::class.java)
        } else null

        // All three must hold: the stored profile has a userId, and both flags read from the
        // hasCoverage and fromFood arguments are true; otherwise the checkout loads at once.
        if (userProfile?.userId != null && showCommentBoolean && showFoodCarouselBoolean == true) {
            // The first callback restores the saved back-stack count in the view model, and the
            // second loads the checkout once the child is dismissed.
            loadLastCravingFragment = LastCravingFragment(
                { cartViewModel.setBackTapsToGo(backStackIndex) },
                { onLastCravingDismissCallback() }
            )
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.my_shopping_cart, loadLastCravingFragment)
            fragmentTransaction.commit()

            // Load the cravings configuration and show the fragment when it arrives
            val cravingFragment = loadLastCravingFragment
            val activity = requireActivity()
            val listenerHolder = ListenerHolder()
            val response = SnapshotResponse(activity, cravingFragment)
            // The listener receives the holder, and the registration is stored in it right after
            // the listener is attached, so the listener can reach its own registration.
            val registration = FirebaseFirestore.getInstance().collection("SettingStoreFront")
                .document("homealimentos").addSnapshotListener(SnapshotListener(response, listenerHolder, 2))
            listenerHolder.registration = registration
        } else {
            onLastCravingDismissCallback()
        }
    }

    fun loadCheckoutUrl() {
        // Example: with order form id "abc", the URL ends in "/checkout-io?orderFormId=abc", and
        // "#/payment" is appended when the isBuyNow argument enabled checkout.
        val checkoutUrl = (if ("master" == "master") "${Environment.PROD.baseUrl()}/checkout-io?orderFormId="
        else "${Environment.STAGING.baseUrl()}/checkout-io?orderFormId=") + cartViewModel.localOrderFormId
        binding.webviewMyShoppingCart.loadUrl(
            if (cartViewModel.isCheckoutEnabled) {
                "${checkoutUrl}#/payment"
            } else {
                checkoutUrl
            }
        )
        binding.webviewMyShoppingCart.settings.allowContentAccess = true
        // JavaScript and DOM storage must be on for the localStorage.setItem calls injected below.
        binding.webviewMyShoppingCart.settings.javaScriptEnabled = true
        binding.webviewMyShoppingCart.settings.domStorageEnabled = true

        binding.webviewMyShoppingCart.webViewClient = object : WebViewClient() {

            // URL of the last finished page; trace success is reported only when a different URL
            // finishes.
            var lastUrl: String = ""
            // Replaced with a new started trace each time a page starts.
            var performanceTrace: Trace? = null
            val traceName =
                if (cartViewModel.isCheckoutEnabled) "loadWebViewCheckout"
                else "loadWebViewCart"

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false keeps every navigation inside this WebView.
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                val qConfig = controlUnitRepository.qConfig.getValue()
                if (qConfig != null) {
                    injectQuantityConfig(qConfig)
                }

                // Example: if "…/cart" finishes twice in a row, only the first call reports trace
                // success.
                if (!lastUrl.contentEquals(url)) {
                    performanceTrace?.apply { traceSuccess() }
                }
                lastUrl = url

                notifyHomeIfNeeded()

                // The order-placed page is detected only by this substring in the WebView's
                // current URL.
                if (binding.webviewMyShoppingCart.url!!.contains("checkout/orderPlaced")) {
                    cartViewModel.myShoppingsUseCase.fetchMyShoppings(cartViewModel)

                    //After an order is placed we should clear all the comments of every product in the cart.
                    cartViewModel.commentsRepository.cleanLocalComments()

                    //After an order is placed we should clean the local order form.
                    cartViewModel.localOrderFormRepository.localDataSource.clearLocalOrderForm(cartViewModel.appContext)

                    //After an order is placed we should clean the cart number
                    StorageDataHelper(context!!).putString("cartItemsNumber", "0")

                    //After an order is placed we should clean the deeplinkdata
                    SharedPreferenceUtils.clearDeepLinkData(requireContext())

                    //After an order is placed we should clean the remarketing data
                    SharedPreferenceUtils.clearRemarketingData(requireContext())

                    //After an order is placed we should clean the firstPurchase flag
                    SharedPreferenceUtils.clearFirstPurchase(requireContext())


                    // Falls back to DEFAULT_INDEX (0) when the fragment has no fragment manager.
                    backStackIndex = fragmentManager?.backStackEntryCount ?: DEFAULT_INDEX
                    orderPlaced = true

                }

            }

            override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
                super.onPageStarted(view, s, bitmap)
                //Inject LocalStorage
                view?.let {

                    val afDeviceId = AppsFlyerLib.getInstance().getAppsFlyerUID(requireContext())
                    val deepLinkData =
                        SharedPreferenceUtils.getPreferences(requireContext()).getString(
                        "DEEP_LINK",
                        ""
                    ).toString()
                    val shipping =
                        SharedPreferenceUtils.getDeliveryMethod(requireContext())
                    // A shipping type of "DO" maps to "delivery"; any other type, or no delivery
                    // method, maps to "pickup-in-point".
                    val delivery = if (shipping?.type == "DO") "delivery" else "pickup-in-point"
                    val shippingData = JsonObject()
                    shippingData.addProperty("activeTab", delivery)
                    shippingData.addProperty("selectedLeanShippingOption", "CHEAPEST")
                    shippingData.addProperty("isScheduledDeliveryActive", true)
                    shippingData.addProperty("originComponent", "shipping-preview")
                    // Each statement starts with "javascript:", and JavaScript reads that inside
                    // the script as a label, so the joined string still runs every setItem call in
                    // order.
                    var js =
                        "javascript:localStorage.setItem('aditionalShippingData'," +
                                "'$shippingData');"
                    js += "javascript:localStorage.setItem('activeDeliveryChannel'," +
                            "'$delivery');"
                    js += "javascript:localStorage.setItem('deviceId'," +
                            "'app');"
                    js += "javascript:localStorage.setItem('appsflyer_id'," +
                            "'$afDeviceId');"
                    // Only the deep-link data goes through jsStringLiteral; the other values are
                    // placed inside single quotes as they are.
                    js += "javascript:localStorage.setItem('deep_link_data'," +
                            "${jsStringLiteral(deepLinkData)});"
                    it.loadUrl(js)
                }
                val traceSrt = traceName
                // The trace is named at client creation from isCheckoutEnabled and started only
                // after the injection.
                performanceTrace =  performanceInstance.newTrace(traceSrt).apply { start() }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                val disableNetworkCheckError = -8
                val dropDataConnectionErrorCode = -2
                val fullCheckoutURL = if ("master" == "master") "${Environment.PROD.baseUrl()}/checkout-io?orderFormId="
                else "${Environment.STAGING.baseUrl()}/checkout-io?orderFormId="


                // Code -8 closes the page for any request; code -2 does so only for requests whose
                // URL contains the checkout prefix. A -2 on another host's resource falls through
                // to the default handling.
                if (error.errorCode == disableNetworkCheckError ||
                    (error.errorCode == dropDataConnectionErrorCode && request.url.toString().contains(fullCheckoutURL))) {
                    performanceTrace?.apply { takError() }
                    // The failed page is replaced with a blank one and the trace is marked with
                    // takError.
                    view.loadUrl("about:blank")

                    notifyHomeIfNeeded()

                    if (shouldShowErrorDialog) {
                        shouldShowErrorDialog = false
                        // Confirming the dialog presses back and then finishes the whole activity.
                        DialogHelper.createErrorDialog(requireContext(), ConfirmListener {
                                requireActivity().onBackPressedDispatcher.onBackPressed()
                                requireActivity().finish()
                        }
                        ).show()
                    }
                    super.onReceivedError(view, request, error)

                } else {
                    super.onReceivedError(view, request, error)
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler,
                                            error: SslError) {
                // Only the primary error picks the logged message; any other code logs the generic
                // text.
                val message = when (error.primaryError) {
                    SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                    SslError.SSL_EXPIRED -> "The certificate has expired."
                    SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                    SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
                    else -> "SSL Certificate error."
                }

                // The trace is tagged "exception" and stopped here instead of going through
                // traceSuccess or takError.
                performanceTrace?.apply {
                    putAttribute("status", "exception")
                    stop()
                }

                Log.e("SSL_ERROR", message)
                // The load is cancelled, never continued, and the fragment leaves the checkout.
                handler.cancel()
                navigateBack()
            }
        }
    }

    // Leaving the checkout (after a certificate error): back to the previous screen of the graph.
    private fun navigateBack() {
        findNavController().popBackStack()
    }

    private fun injectQuantityConfig(q: String) {
        // The config is stored under "quantity-config" as a quoted JavaScript string, so quotes
        // and backslashes inside it cannot end the statement.
        binding.webviewMyShoppingCart.loadUrl("javascript:localStorage.setItem('quantity-config',${jsStringLiteral(q)});")
    }

    private fun jsStringLiteral(value: String): String {
        return JsonPrimitive(value).toString().replace("%", "\\u0025")
    }

}
