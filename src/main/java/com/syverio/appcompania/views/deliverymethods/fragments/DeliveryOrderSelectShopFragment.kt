/*
 * Lets the user pick a shop and a seller from two dropdowns and reports the result to the
 * enclosing DeliveryMethodsBottomMenu, which is the grandparent fragment. onCreate starts loading
 * the stores, reads the navigation argument and takes the loading flag from that menu.
 * onCreateView then binds the layout and ties listeners and LiveData observers to
 * viewLifecycleOwner. Each dropdown pick goes to DeliveryOrderSelectShopViewModel. Its LiveData
 * then drives the confirm button, seller visibility and coverage refresh. handleAddressResult
 * either calls back into the menu or navigates on, depending on coverageEnabled.
 */
package com.syverio.appcompania.views.deliverymethods.fragments

import androidx.databinding.DataBindingUtil
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrderSelectShopViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.BundleBuilder
import unnamed.Coroutines
import unnamed.DeliveryOrderSelectShopFragmentArgs
import unnamed.DropdownAdapter
import unnamed.FragmentDeliveryOrderSelectShopBinding
import unnamed.FragmentStrings
import unnamed.NetworkChecker
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DeliveryMethodsBottomMenu
import unnamed.Screen
import unnamed.SharedPreferenceUtils

class DeliveryOrderSelectShopFragment : BaseFragment() {

    // UI components
    lateinit var binding: FragmentDeliveryOrderSelectShopBinding
    /**
     * Each viewModels() delegate is scoped to this fragment, so none of these three instances is
     * shared with the parent fragments.
     */
    private val viewModel: DeliveryOrderSelectShopViewModel by viewModels()
    val highDemandViewModel: MyShoppingHighDemandViewModel by viewModels()
    private val localOrderViewModelHolder: LocalOrderFormViewModel by viewModels()
    lateinit var shopAdapter: DropdownAdapter
    lateinit var pickUpAdapter: DropdownAdapter
    /**
     * This is set only in onCreate, from the navigation arguments. It decides whether
     * handleAddressResult calls back into the bottom menu or navigates to the shop fragment.
     */
    var coverageEnabled: Boolean = false

    // tools
    private val tracker = Coroutines()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load the stored session tokens when there is a connection
        val model = viewModel
        // There are three outcomes. Online with stored tokens starts the fetch. Online without
        // tokens posts a null shopList, which the observer turns into an empty adapter. Offline
        // sets showPermissionError, and the observer registered in onCreateView then receives that
        // latest value and disables the confirm button.
        if (NetworkChecker.isNetworkAvailable(model.context)) {
            val tokens = SharedPreferenceUtils.getAppTokens(model.context, 1)
            if (tokens != null) {
                // The fetch runs in viewModelScope, so it outlives view recreation and is
                // cancelled only when the view model is cleared.
                model.viewModelScope.launch {
                    model.fetchStores(tokens)
                }
            } else {
                model.shopList.postValue(null)
            }
        } else {
            model.showPermissionError.setValue(true)
        }

        val ctx = requireContext()
        shopAdapter = DropdownAdapter(ctx, AnalyticsLogger.checkedValue(ctx, "requireContext()", "loader", "loader"))
        pickUpAdapter = DropdownAdapter(ctx, AnalyticsLogger.checkedValue(ctx, "requireContext()", "loader", "loader"))

        val arguments: DeliveryOrderSelectShopFragmentArgs by navArgs()
        // Only a true argument is copied, so a false argument leaves the default of false in
        // place.
        if (arguments.coverageEnabled) coverageEnabled = arguments.coverageEnabled

        // The cast throws if the grandparent is missing or is another type. That failure is
        // recorded to Crashlytics, and loading falls back to false, so onCreate still completes.
        try {
            viewModel.isLoading.setValue(
                (parentFragment?.parentFragment as DeliveryMethodsBottomMenu).buyFlowEnabled
            )
        } catch (ex: Exception) {
            Firebase.crashlytics.recordException(
                Throwable(
                    viewModel.buildErrorMessage(
                        message = ex.message.toString(),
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
    ): View {

        // Analytics tracking
        tracker.trackScreen(viewModel, Screen.SELECT_SHOP_DELIVERY_METHOD)

        // View bindings
        binding = DataBindingUtil.inflate<FragmentDeliveryOrderSelectShopBinding>(
            inflater,
            R.layout.fragment_delivery_order_select_shop,
            container,
            false,
            null
        ).apply {
            // The qualified this is needed because, inside apply, a bare viewModel refers to the
            // binding's own property.
            viewModel = this@DeliveryOrderSelectShopFragment.viewModel
        }

        // view analytics tracking
        val context = requireContext()
        val pageViewBundle = BundleBuilder.create("event_name", "pageview", "screen_name", " Agregar almacen")
        pageViewBundle.putString("previous_screen", "Inicio")
        AnalyticsLogger.putAndLog(pageViewBundle, "flow", "Compra y recoge", context, "pageview", pageViewBundle)
        binding.addWarehouseButton.setOnClickListener {
            onAddWarehouseClick()
        }
        // Focusing the field opens its list right away. Since typing is turned off in
        // onViewCreated, this is the only way to choose a value.
        binding.shopInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.shopInput.showDropDown()
        }
        binding.sellerInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.sellerInput.showDropDown()
        }
        binding.confirmButton.setOnClickListener {
            viewModel.confirmSelection()
        }
        // The position indexes the current shopList value, the same list the adapter was built
        // from. If the list is null, onShopSelected receives null.
        binding.shopInput.setOnItemClickListener { _, _, position, _ ->
            viewModel.onShopSelected(viewModel.shopList.getValue()?.get(position)).also {
                updateConfirmButton()
            }
        }
        binding.sellerInput.setOnItemClickListener { _, _, position, _ ->
            viewModel.onSellerSelected(viewModel.sellerList.getValue()?.get(position)).also {
                updateConfirmButton()
            }
        }

        // Each emission replaces the adapter with a new one. A null list becomes an empty dropdown
        // through orEmpty.
        viewModel.shopList.observe(viewLifecycleOwner) { shops ->
            binding.shopInput.setAdapter(
                ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, shops.orEmpty())
            )
        }
        viewModel.sellerList.observe(viewLifecycleOwner) { sellers ->
            binding.sellerInput.setAdapter(
                ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, sellers.orEmpty())
            )
        }
        viewModel.isBuyEnabled.observe(viewLifecycleOwner) {
            binding.shopSelector.isEnabled = it
            binding.sellerSelector.isEnabled = it
        }
        viewModel.showErrorState.observe(viewLifecycleOwner) {
            if (it) {
                // Passing false as the filter argument clears the text without starting a filter
                // pass that would reopen the dropdown.
                binding.shopInput.setText("", false)
                binding.sellerInput.setText("", false)
            }
        }
        viewModel.navigateToPickUp.observe(viewLifecycleOwner) { buyFlowEnabled ->
            binding.sellerSelector.isVisible = buyFlowEnabled == false
        }
        viewModel.hasStoreSelected.observe(viewLifecycleOwner) { storeSelected ->
            binding.confirmButton.isEnabled = storeSelected
        }
        // When the session has no store, both lists and the local order form are cleared before
        // the stores are loaded again. This keeps stale picks from showing while the new data
        // arrives.
        viewModel.hasSessionStore.observe(viewLifecycleOwner) { hasSessionStore ->
            if (!hasSessionStore) {
                viewModel.shopList.postValue(null)
                viewModel.sellerList.postValue(null)
                localOrderViewModelHolder.resetFields()
                viewModel.loadStores()
            }
        }
        viewModel.isCoverageChecked.observe(viewLifecycleOwner) {
            if (it) handleAddressResult(true)
        }
        viewModel.showPermissionError.observe(viewLifecycleOwner) {
            binding.confirmButton.isEnabled = !it
        }
        // A blank name such as "  " selects "buy", disables confirm and hides the add button. Any
        // name with visible characters selects "pickup" and enables both controls.
        viewModel.storeNameState.observe(viewLifecycleOwner) { name: String ->
            val newFlowEnabled = name.isNotEmpty() && name.isNotBlank()
            highDemandViewModel.updateDeliveryMethod(
                newDeliveryMethod = if (newFlowEnabled) "pickup" else "buy",
            )
            binding.confirmButton.isEnabled = name.isNotEmpty() && name.isNotBlank()
            binding.addWarehouseButton.isVisible = name.isNotEmpty() && name.isNotBlank()
        }
        viewModel.isPickUpEnabled.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.updateCoverageStatus()
                highDemandViewModel.refetchUserCoverageData()
            }
        }
        // Coverage is refetched here only after the high-demand model is initialized and a store
        // name is already known. This covers the case where the name arrives before
        // initialization.
        highDemandViewModel.initialized.observe(viewLifecycleOwner) { initialized ->
            if (initialized && viewModel.storeNameState.getValue()?.isNotEmpty() == true) {
                highDemandViewModel.refetchUserCoverageData()
                viewModel.updateCoverageStatus()
            }
        }
        viewModel.storeNameState.observe(viewLifecycleOwner) {
            binding.confirmButton.isEnabled = it.isNotEmpty() && it.isNotBlank()
            binding.addWarehouseButton.isVisible = it.isNotEmpty() && it.isNotBlank()
        }


        // Setting the lifecycle owner lets binding expressions that read LiveData update, and
        // stop, along with the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }


    /**
     * This acts only while navigateToPickUp is true. It hides the keyboard, logs the click and
     * asks the bottom menu to open its "MyShopping" tab. requireParentFragment throws if the
     * parent has no parent, while the type check quietly skips any other fragment type.
     */
    fun onAddWarehouseClick() {
        if (viewModel.navigateToPickUp.getValue() == true) {
            hideKeyboard()
            val context = requireContext()
            val bundle = BundleBuilder.create("event_name", "ui_interaction", "screen_name", "Inicio")
            bundle.putString("flow", "Compra y recoge")
            bundle.putString("interaction_type", "Click")
            AnalyticsLogger.putAndLog(bundle, "element", "Agregar almacen", context, "ui_interaction", bundle)
            val bottomMenu = parentFragment?.requireParentFragment()
            if (bottomMenu is DeliveryMethodsBottomMenu) {
                bottomMenu.openTab("MyShopping")
            }
        }
    }

    /**
     * Both branches show the "address updated" message when addressResult is true. With coverage
     * enabled the menu is told through onAddressUpdated. Otherwise the fragment navigates to the
     * shop screen.
     */
    fun handleAddressResult(addressResult: Boolean) {
        if (coverageEnabled) {
            if (addressResult) {
                (parentFragment?.parentFragment as DeliveryMethodsBottomMenu).showMessage(
                    getString(R.string.deliverymethods_address_have_been_updated)
                )
            }

            (parentFragment?.parentFragment as DeliveryMethodsBottomMenu).onAddressUpdated()
        } else {
            if (addressResult) {
                (parentFragment?.parentFragment as DeliveryMethodsBottomMenu).showMessage(
                    getString(R.string.deliverymethods_address_have_been_updated)
                )
            }

            FragmentStrings.navigate(
                R.id.action_deliveryOrderSelectShopFragment_to_deliveryOrderShopFragment,
                "actionDeliveryOrderSelec\u2026liveryOrderShopFragment()",
                findNavController()
            )
        }
    }

    /**
     * Confirm is enabled only when both adapter states hold a value. For example, a chosen store
     * with no seller yet gives false, and the button stays disabled.
     */
    fun updateConfirmButton(): Boolean {
        val hasStore = viewModel.shopAdapterState.getValue() != null
        val hasSeller = viewModel.pickUpAdapterState.getValue() != null
        binding.confirmButton.isEnabled = hasStore && hasSeller

        return hasStore && hasSeller
    }

    /**
     * The action bar is hidden on every resume. The host activity must be an AppCompatActivity, or
     * the cast throws.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.hide()
    }

    /**
     * TYPE_NULL keeps the soft keyboard from accepting input, so both fields take values only from
     * their dropdowns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.shopInput.inputType = InputType.TYPE_NULL;
        binding.sellerInput.inputType = InputType.TYPE_NULL;
    }
}
