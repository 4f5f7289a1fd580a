/*
 * Lets the user choose how an order will be received, with a loading shimmer, a disclaimer and
 * next/back buttons all driven by LiveData flags on the view model. onCreate reads `navigateTo`
 * and `actionEnabled` from the grandparent `MyShoppingDeliveryMethodsBottomMenu` and then either
 * forwards to a child screen or runs the address or store check. onCreateView inflates the binding
 * and wires one observer per flag. onResume checks the network and the cached tokens and order
 * form, then either fetches addresses or selects the saved address or store automatically.
 * `ignoreNextLoad` is set in onCreate and consumed in onResume, so a forwarded navigation skips
 * one automatic selection.
 */
package com.syverio.appcompania.views.deliverymethods.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersRecieveOrderViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import unnamed.BaseFragment
import unnamed.Coroutines
import unnamed.MyShoppingDeliveryMethodsBottomMenu
import unnamed.DeliveryAddress
import unnamed.DeliveryOrdersRecieveOrderBinding
import unnamed.FirebaseAnalyticsHelper
import unnamed.GetPermissionUseCase
import unnamed.NetworkChecker
import unnamed.Screen
import unnamed.SharedPreferenceUtils

class DeliveryOrdersRecieveOrderFragment : BaseFragment() {
    private lateinit var binding: DeliveryOrdersRecieveOrderBinding
    private lateinit var analytics: FirebaseAnalyticsHelper
    /**
     * Used only through `bind`, and onCreateView assigns its `permissionUseCase` just before that
     * call.
     */
    private val tracker = Coroutines()
    /**
     * Fragment-scoped and created lazily on first access, so onCreate can already use it before
     * any view exists.
     */
    private val viewModel by viewModels<DeliveryOrdersRecieveOrderViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        analytics = FirebaseAnalyticsHelper(requireContext())
        // Runs on every view creation, so returning from a child screen logs the screen again.
        analytics.logScreen(
            "Metodo de entrega", "Home", "Principal"
        )
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_delivery_orders_recieve_order, container, false
        )
        // Layout expressions read the view model directly; they only follow LiveData changes once
        // `lifecycleOwner` is set below.
        binding.viewModel = viewModel
        tracker.permissionUseCase = GetPermissionUseCase(requireContext())
        tracker.bind(viewModel, Screen.SELECT_DELIVERY_METHOD)

        // The outcome comes back through the `storeSelected` or `dialogVisible` observers rather
        // than a return value.
        binding.nextButton.setOnClickListener {
            checkStoreSelection()
        }
        binding.backButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        // True shows the shimmer; false hides it and shows the buttons again.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                showShimmerLoading()
            } else {
                binding.shimmerLayout.stopShimmer()
                binding.shimmerLayout.visibility = GONE
                binding.nextButton.visibility = VISIBLE
                binding.backButton.visibility = VISIBLE
            }
        }
        // Only true values act; a false emission leaves the screen unchanged, and the same holds
        // for `addressSelected` below.
        viewModel.storeSelected.observe(viewLifecycleOwner) {
            if (it) {
                returnToParentMenu()
            }
        }
        viewModel.pickupVisible.observe(viewLifecycleOwner) {
            if (it) {
                val context = requireContext()
                // `storeName` is read when the flag emits, so the disclaimer shows whatever store
                // the view model holds at that moment.
                binding.disclaimer.text = context.getString(R.string.deliveryorders_recieveorder_disclaim_pickup, context.getString(R.string.deliveryorders_recieveorder_disclaim), viewModel.storeName)
            }
        }
        viewModel.dialogVisible.observe(viewLifecycleOwner) {
            if (it) {
                showStoreSelectionDialog()
            }
        }
        viewModel.buttonEnabled.observe(viewLifecycleOwner) {
            binding.nextButton.isEnabled = it
        }
        viewModel.addressSelected.observe(viewLifecycleOwner) {
            if (it) {
                returnToParentMenu()
            }
        }
        viewModel.errorVisible.observe(viewLifecycleOwner) {
            if (it) {
                showErrorMessage()
            }
        }
        // Set true by onResume when there is no network; this writes the same view as the pickup
        // observer, so whichever emits last decides the disclaimer text.
        viewModel.storeLiveData.observe(viewLifecycleOwner) {
            if (it){
                val context = requireContext()
                binding.disclaimer.text = context.getString(R.string.deliveryorders_recieveorder_disclaim)
            }
        }

        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding still points at the old views here, so the shimmer animation of the
        // discarded layout is stopped.
        binding.shimmerLayout.stopShimmer()
    }

    override fun onResume() {
        super.onResume()
        if (NetworkChecker.isNetworkAvailable(viewModel.application)) {
            // The shimmer hides both buttons until one of the branches below sets loading back to
            // false.
            viewModel.loading.setValue(true)
            val tokens = SharedPreferenceUtils.getAppTokens(viewModel.application, 1)
            val orderForm = SharedPreferenceUtils.getOrderForm(viewModel.application)
            // Both cached values are required; if either is missing, the fragment records an error
            // and clears loading.
            if (tokens != null && orderForm != null) {
                // Logged-in users rely on the cached delivery model, while logged-out users fetch
                // addresses through the view model.
                if (SharedPreferenceUtils.isLoggedIn(viewModel.application)) {
                    viewModel.loading.setValue(false)
                    val deliveryMethodsModel = SharedPreferenceUtils.getDeliveryMethodsModel(viewModel.application)
                    val address = deliveryMethodsModel?.address
                    val store = deliveryMethodsModel?.store
                    // A pending navigation to a child screen skips the automatic selection once
                    if (!viewModel.ignoreNextLoad) {
                        // Type "DO" needs an address and "PE" needs a store; any other type, or a
                        // missing part, selects nothing.
                        if (address != null && deliveryMethodsModel?.type == "DO") {
                            viewModel.addressSelected.setValue(true)
                        } else if (store != null && deliveryMethodsModel?.type == "PE") {
                            viewModel.storeSelected.setValue(true)
                        }
                    } else {
                        // Clearing the flag here means only the first resume after a forwarded
                        // navigation is skipped.
                        viewModel.ignoreNextLoad = false
                    }
                } else {
                    viewModel.getAddressesUseCase.fetchAddresses(viewModel)
                }
            } else {
                // Worked message: with both null it is "Error because tokens are null orderForm is
                // null ", with only tokens null "Error because tokens are null ", and with only
                // orderForm null "Error because orderForm is null ".
                val tokensError = if (tokens == null) "tokens are null " else ""
                Firebase.crashlytics.recordException(
                    Throwable(
                        viewModel.buildMessage(
                            "getAddressesCached",
                            error = "Error because " + if (orderForm == null) tokensError + "orderForm is null " else tokensError
                        )
                    )
                )
                viewModel.loading.setValue(false)
            }
        } else {
            viewModel.storeLiveData.setValue(true)
        }
        (activity as AppCompatActivity).supportActionBar?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The grandparent must be a MyShoppingDeliveryMethodsBottomMenu; if it is not, the cast throws,
            // and the catch below records the error and sets validateCoverage to false.
            val navigateTo = ((this.parentFragment?.parentFragment) as MyShoppingDeliveryMethodsBottomMenu).navigateTo
            // Both navigation branches set `ignoreNextLoad`, so returning from the child screen
            // does not immediately auto-select and close this step.
            if (navigateTo == getString(R.string.deliverymethods_my_address_navigate)) {
                viewModel.ignoreNextLoad = true
                findNavController().navigate(ActionOnlyNavDirections(R.id.action_deliveryOrdersRecieveOrderFragment_to_deliveryOrdersMyAddressFragment))
            } else if (navigateTo == getString(R.string.deliverymethods_buy_and_collect_navigate)) {
                viewModel.ignoreNextLoad = true
                findNavController().navigate(ActionOnlyNavDirections(R.id.action_deliveryOrdersRecieveOrderFragment_to_deliveryOrderShopFragment))
            } else if (navigateTo == "AddOrEditAddress") {
                // Passing true makes a logged-out user with saved addresses go straight to
                // `addressSelected` instead of only enabling the next button.
                checkSavedAddress(true)
            } else if (navigateTo == "SelectStore") {
                checkStoreSelection()
            }
        } catch (e: Exception) {
            // A null exception message is recorded as the text "null".
            Firebase.crashlytics.recordException(Throwable(viewModel.buildMessage(error = e.message.toString())))
            viewModel.validateCoverage.setValue(false)
        }

        try{
            // Runs independently of the block above, so `validateCoverage` ends up as the menu's
            // `actionEnabled` whenever the cast succeeds here.
            viewModel.validateCoverage.setValue((this.parentFragment?.parentFragment as MyShoppingDeliveryMethodsBottomMenu).actionEnabled)
        }catch (e:Exception){
            Firebase.crashlytics.recordException(Throwable(viewModel.buildMessage(error = e.message.toString())))
            viewModel.validateCoverage.setValue(false)
        }
    }

    private fun showErrorMessage() {
        Toast
            .makeText(
                requireContext(),
                getString(R.string.deliveryorders_shop_errormessage),
                Toast.LENGTH_SHORT
            )
            .show()
    }

    private fun showShimmerLoading() {
        binding.shimmerLayout.apply {
            // The check keeps an animation that is already running from being restarted on
            // repeated loading emissions.
            if (!isShimmerStarted){
                binding.shimmerLayout.startShimmer()
            }
            visibility = VISIBLE
            binding.shimmerLayout.showShimmer(true)
        }
        binding.nextButton.visibility = GONE
        binding.backButton.visibility = GONE
    }

    /**
     * The cast is `as?`, so when the grandparent is not the menu this does nothing and throws
     * nothing.
     */
    private fun returnToParentMenu() {
        (parentFragment?.requireParentFragment() as? MyShoppingDeliveryMethodsBottomMenu)?.setTitle("")
    }

    private fun checkSavedAddress(hasForward: Boolean) {
        // `ignoreUnknownKeys` lets stored addresses carry fields that `DeliveryAddress` does not
        // declare.
        val json = Json { ignoreUnknownKeys = true }
        val savedAddressesJson = SharedPreferenceUtils.getPreferences(viewModel.application).getString("DataAddresses", "")
        val savedAddresses: List<DeliveryAddress>? =
            if (savedAddressesJson.isNullOrEmpty()) null else json.decodeFromString<List<DeliveryAddress>>(savedAddressesJson)
        val deliveryMethodsModel = SharedPreferenceUtils.getDeliveryMethodsModel(viewModel.application)
        // True only when no addresses are saved and the user is either logged out or has no cached
        // address; for example, a logged-in user with an empty list but a cached address gives
        // false.
        val noAddressesSaved =
            (savedAddresses.isNullOrEmpty()
                    && (!SharedPreferenceUtils
                .isLoggedIn(viewModel.application) || deliveryMethodsModel?.address == null))
        if(noAddressesSaved){
            // `postValue` hands the value to the main thread later, unlike the `setValue` calls
            // used elsewhere.
            viewModel.pickupVisible.postValue(true)
        }else{
            // If the fragment is not attached, `context` is null and neither flag is set.
            context?.let{
                if (!SharedPreferenceUtils.isLoggedIn(it) && !hasForward){
                    viewModel.buttonEnabled.setValue(true)
                }else{
                    viewModel.addressSelected.postValue(true)
                }
            }
        }
    }

    private fun checkStoreSelection(){
        // With a store, logged-in users also need the cached type "PE", whereas logged-out users
        // are marked selected directly; without a store the dialog always opens.
        if(viewModel.hasStore()){
            context?.let {
                if (SharedPreferenceUtils.isLoggedIn(it)){
                    if(SharedPreferenceUtils.getDeliveryMethodsModel(it)?.type == "PE"){
                        viewModel.markStoreSelected()
                    }else{
                        viewModel.showDialog()
                    }
                }else {
                    viewModel.markStoreSelected()
                }
            }
        }else{
            viewModel.showDialog()
        }
    }

    /**
     * Built anew on each true `dialogVisible` emission; the OK button only dismisses it.
     */
    private fun showStoreSelectionDialog(){
        AlertDialog.Builder(requireContext(),R.style.AlertDialogTheme)
            .setTitle(getString(R.string.deliveryorders_shop_selectionerror))
            .setMessage(getString(R.string.deliveryorders_shop_selectiondialogmessage))
            .setNeutralButton((getString(R.string.ok))) { _, _ -> }
            .create()
            .show()
    }
}
