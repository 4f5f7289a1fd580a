/*
 * Runs the store-pickup delivery step inside a parent bottom menu, backed by
 * DeliveryOrderSelectShopViewModel. onCreate refreshes store state and copies the loading flag
 * from the grandparent fragment. onCreateView inflates the bound layout, logs a pageview, wires
 * the buttons and picks one startup action from network, stored tokens, session and saved delivery
 * methods. It then observes the ViewModel's LiveData, and onDestroyView resets the saved and
 * confirmed flags.
 */
package com.syverio.appcompania.views.deliverymethods.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrderSelectShopViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import unnamed.AnalyticsLogger
import unnamed.BackButtonClickListener
import unnamed.BaseFragment
import unnamed.BundleBuilder
import unnamed.CartObserver
import unnamed.ContinueClickListener
import unnamed.FragmentDeliveryOrderShopBinding
import unnamed.FragmentEventObserver
import unnamed.FragmentStateObserver
import unnamed.GenderChangeObserver
import unnamed.InfoButtonClickListener
import unnamed.LoadingObserver
import unnamed.NetworkChecker
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DeliveryMethodsBottomMenu
import unnamed.Screen
import unnamed.ScreenTracker
import unnamed.SharedPreferenceUtils
import unnamed.ShippingAddressRequest
import unnamed.StoreAddress

class DeliveryOrderShopFragment : BaseFragment() {

    companion object {
        const val UNSET_VALUE = 0
    }

    private lateinit var binding: FragmentDeliveryOrderShopBinding

    /**
     * Scoped to this fragment, so the ViewModel survives view recreation but not the fragment's
     * removal.
     */
    private val viewModel: DeliveryOrderSelectShopViewModel by viewModels()
    private val screenTracker = ScreenTracker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.refreshStoreState()
        // The cast fails when the grandparent is missing or has another type. The catch logs the
        // error and starts with loading off.
        try {
            viewModel.isLoading.setValue(
                (parentFragment?.parentFragment as DeliveryMethodsBottomMenu).loadingFlag
            )
        } catch (error: Exception) {
            // The recorded Throwable carries the message built by getOperationError, not the
            // original exception or its stack.
            Firebase.crashlytics.recordException(
                Throwable(
                    viewModel.getOperationError(
                        message = error.message.toString()
                    )
                )
            )
            viewModel.isLoading.setValue(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Tracking happens before inflation and runs again each time the view is recreated.
        screenTracker.track(viewModel, Screen.SHOP_DELIVERY_METHOD)
        binding = DataBindingUtil.inflate<FragmentDeliveryOrderShopBinding>(
            inflater,
            R.layout.fragment_delivery_order_shop,
            container,
            false
        ).apply {
            // Gives the layout's binding expressions this fragment's ViewModel.
            viewModel = this@DeliveryOrderShopFragment.viewModel
        }

        val context = requireContext()
        val screenName = getString(R.string.analytics_firebase_start_name)
        val previousScreen = getString(R.string.analytics_firebase_home_name)
        val flow = getString(R.string.analytics_firebase_buy_and_collect_name)
        // The bundle carries event_name "pageview", the screen name and previous_screen.
        // putStringAndLog receives the flow name together with it.
        val bundle = BundleBuilder.create("event_name", "pageview", "screen_name", screenName)
        bundle.putString("previous_screen", previousScreen)
        AnalyticsLogger.putStringAndLog(bundle, "flow", flow, context, "pageview", bundle)

        // Each listener gets this fragment and an integer code that the listener class interprets.
        binding.backButton.setOnClickListener(BackButtonClickListener(this, 9))
        binding.infoButton.setOnClickListener(InfoButtonClickListener(this, 9))
        binding.continueButton.setOnClickListener(ContinueClickListener(this, 10))

        val model = viewModel
        // Exactly one path runs. With no network, the permission error is shown. With network but
        // missing tokens or session, store state is refreshed. With saved delivery methods, the
        // saved store becomes the shipping address. Otherwise delivery methods are loaded.
        if (NetworkChecker.isNetworkAvailable(model.appContext)) {
            model.isNavigationCleared.setValue(true)
            val tokens = SharedPreferenceUtils.getAppTokens(model.appContext, 1)
            val session = SharedPreferenceUtils.getSession(model.appContext)
            if (tokens != null && session != null) {
                if (SharedPreferenceUtils.hasDeliveryMethods(model.appContext)) {
                    val deliveryMethods = SharedPreferenceUtils.getDeliveryMethods(model.appContext)
                    val address = deliveryMethods?.address
                    val store = deliveryMethods?.store
                    // Every field comes from the saved store, so each one is null when no store
                    // was saved.
                    val storeAddress = StoreAddress(
                        store?.geoCoordinates,
                        store?.complement,
                        store?.neighborhood,
                        store?.country,
                        store?.state,
                        store?.number,
                        store?.street,
                        store?.postalCode,
                        store?.city,
                        store?.addressType
                    )
                    // listOfNotNull gives an empty list when there is no saved address and a
                    // one-element list otherwise.
                    model.saveShippingAddress(
                        ShippingAddressRequest(listOfNotNull(address), storeAddress),
                        store?.dependencyCode,
                        store?.idCity
                    )
                } else {
                    model.deliveryMethodsLoader.load(model)
                }
            } else {
                model.refreshStoreState()
            }
        } else {
            model.showPermissionError.setValue(true)
        }

        // These observers are added after the values set above. LiveData delivers the latest value
        // once the view lifecycle starts, so those values still reach them.
        viewModel.isBuyEnabled.observe(viewLifecycleOwner, FragmentStateObserver(this, 0))
        viewModel.isNavigationCleared.observe(viewLifecycleOwner, FragmentEventObserver(this, 0))
        viewModel.hasStoreSelected.observe(viewLifecycleOwner, CartObserver(this, 19))
        viewModel.showErrorState.observe(viewLifecycleOwner, GenderChangeObserver(this, 18))
        viewModel.isStoreSavedState.observe(viewLifecycleOwner, LoadingObserver(this, 16))
        viewModel.showPermissionError.observe(viewLifecycleOwner, FragmentStateObserver(this, 1))
        viewModel.storeNameState.observe(viewLifecycleOwner, FragmentEventObserver(this, 1))

        // Binding expressions follow the view's lifecycle, not the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // postValue applies the reset on the main thread after this method returns, so a recreated
        // view starts with both flags false.
        viewModel.isStoreSavedState.postValue(false)
        viewModel.isStoreConfirmed.postValue(false)
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.hide()
    }
}
