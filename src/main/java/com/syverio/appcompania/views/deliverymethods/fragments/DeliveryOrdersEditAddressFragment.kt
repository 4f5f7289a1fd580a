/*
 * Lets the user edit a delivery address, or enter a new one, inside a bottom menu of delivery
 * methods. onCreate seeds the view model from the navigation arguments and from the host menu.
 * onCreateView wires the inputs and observers. The save button asks the view model to save, and
 * when addressUpdated fires, navigateBack closes the menu. Both debounced closing and the success
 * message depend on isNewAddress, which onCreate sets before any view exists.
 */
package com.syverio.appcompania.views.deliverymethods.fragments

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersAddAddressViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.Date
import unnamed.AnalyticsLogger
import unnamed.BackNavigationAction
import unnamed.BaseFragment
import unnamed.Coroutines
import unnamed.DeliveryOrdersEditAddressBinding
import unnamed.EditAddressArgs
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DeliveryMethodsBottomMenu
import unnamed.Screen
import unnamed.Suggestion
import unnamed.SuggestionAdapter

class DeliveryOrdersEditAddressFragment : BaseFragment() {
    private val viewModel: DeliveryOrdersAddAddressViewModel by viewModels()
    /**
     * Reports the screen each time a view is created.
     */
    private val screenTracker = Coroutines()
    private lateinit var binding: DeliveryOrdersEditAddressBinding
    /**
     * The adapters are built once in onCreate, so they outlive view recreation, and the observers
     * attach them to the inputs again.
     */
    private lateinit var neighborhoodAdapter: SuggestionAdapter
    private lateinit var cityAdapter: SuggestionAdapter
    /**
     * Keeps the latest locations list so a department click can map the chosen name back to its
     * id.
     */
    private var suggestions: List<Suggestion>? = null

    /**
     * Holds the time of the last accepted close, in epoch milliseconds, and starts at 0 so the
     * first close always passes.
     */
    private var lastNavigationTime: Long = 0

    /**
     * Closes only when editing an existing address and when the host two levels up is the bottom
     * menu; for a new address it does nothing.
     */
    fun closeMenu() {
        val fragment = parentFragment?.requireParentFragment()
        if (!viewModel.isNewAddress) {
            if (fragment is DeliveryMethodsBottomMenu) {
                val backAction = BackNavigationAction(fragment)
                // Ignore repeated calls within 500 ms
                val now = Date().time
                // If the last close was at 1000, a call at 1400 fails because 1400 is not greater
                // than 1500, while a call at 1600 goes through.
                if (now > lastNavigationTime + 500) {
                    backAction.invoke()
                    lastNavigationTime = Date().time
                }
            }
        }
    }



    fun navigateBack() {
        // A new address closes the menu with an empty message. An edited one shows the updated
        // message first, then closes through the debounced closeMenu.
        if(viewModel.isNewAddress){
            val fragment =
                parentFragment?.requireParentFragment()
            if (fragment != null) {
                if(fragment is DeliveryMethodsBottomMenu)
                    fragment.closeWithMessage("")
                else{
                    Log.v("msg", "No parent detected")
                }
            }
        }else{
            (parentFragment?.parentFragment as DeliveryMethodsBottomMenu).showSuccessMessage(getString(R.string.deliverymethods_address_have_been_updated))
            closeMenu()
        }
    }

    /**
     * Save is allowed only when city and department are non-null and the address is non-null and
     * not empty, so an address of "" keeps the button disabled. The result is written straight to
     * the button.
     */
    fun saveEnabled(): Boolean {
        var saveEnabled =
            viewModel.city.getValue() != null && viewModel.address.getValue()
                ?.isNotEmpty() ?: false
        saveEnabled =  saveEnabled && viewModel.department.getValue() != null
        binding.saveButton.isEnabled = saveEnabled
        return saveEnabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initialize()
        val neighborhoodContext = requireContext()
        neighborhoodAdapter = SuggestionAdapter(neighborhoodContext, AnalyticsLogger.createLoader(neighborhoodContext, "requireContext()", "loader", ""))
        val cityContext = requireContext()
        cityAdapter = SuggestionAdapter(cityContext, AnalyticsLogger.createLoader(cityContext, "requireContext()", "loader", ""))
        // isNewAddress must be set here, before the observers in onCreateView read it to decide
        // whether to prefill the inputs.
        val args: EditAddressArgs by navArgs()
        viewModel.delivery.postValue(args.delivery)
        viewModel.isNewAddress = args.newAddress
        try {
            // If the host isn't the bottom menu, the cast throws, and the catch records it and
            // treats the flow as non-checkout.
            viewModel.isCheckoutFlow.setValue((parentFragment?.parentFragment as DeliveryMethodsBottomMenu).isCheckoutFlow)
        } catch (e: Exception) {
            val crashlytics = Firebase.crashlytics
            crashlytics.recordException(
                Throwable(
                    viewModel.buildErrorMessage(
                        message = e.message.toString()
                    )
                )
            )
            viewModel.isCheckoutFlow.setValue(false)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        screenTracker.trackScreen(viewModel, Screen.EDIT_ADDRESS_DELIVERY_METHOD)
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_delivery_orders_edit_address, container, false
        )

        binding.apply {
            setModel(viewModel)
            closeButton.setOnClickListener {
                closeMenu()
            }
            departmentInput.setOnFocusChangeListener { _, focused ->
                if (focused) {
                    departmentInput.showDropDown()
                }
            }
            cityInput.setOnFocusChangeListener { _, focused ->
                if (focused) {
                    cityInput.showDropDown()
                }
            }
            departmentInput.setOnItemClickListener { _, _, _, _ ->
                departmentInput.clearFocus()
                // Looks up the suggestion whose name equals the shown text, because the department
                // id comes from that list and not from the click arguments.
                val depId = suggestions!!.find {
                    it.name == departmentInput.text.toString()
                }!!.id.toString()
                viewModel.selectDepartment(depId)
            }
            cityInput.setOnItemClickListener { _, _, _, id ->
                cityInput.clearFocus()
                // The city id is the adapter's row id, converted through Int, so 12L becomes "12".
                viewModel.selectCity(id.toInt().toString())
            }
            departmentButton.setOnClickListener {
                viewModel.loadDepartments()
                departmentInput.showDropDown()
            }
            viewModel.address.observe(viewLifecycleOwner) {
                saveEnabled()
            }

            viewModel.dismissEvent.observe(viewLifecycleOwner) {
                closeMenu()
            }

            // For an existing address, the stored department is shown with filtering off, so the
            // dropdown isn't reopened with filtered results.
            viewModel.locations.observe(viewLifecycleOwner) {
                suggestions = it
                neighborhoodAdapter.setItems(it)
                departmentInput.setAdapter(neighborhoodAdapter)
                if (!viewModel.isNewAddress) {
                    departmentInput.setText(viewModel.department.getValue(), false)
                }
            }

            viewModel.cities.observe(viewLifecycleOwner) {
                cityAdapter.setItems(it)
                cityInput.setAdapter(cityAdapter)
                if (viewModel.isNewAddress.not()) {
                    cityInput.setText(viewModel.city.getValue(), false)
                }
            }

            viewModel.cancelEvent.observe(viewLifecycleOwner) {
                closeMenu()
            }

            viewModel.formChanged.observe(viewLifecycleOwner) {
                saveEnabled()
            }

            saveButton.setOnClickListener { viewModel.deliverable() }


            viewModel.addressUpdated.observe(viewLifecycleOwner) {
                navigateBack()
            }

            setupUi(ConstraintLayoutContainer)
        }

        // This lets the layout's binding expressions observe the view model's LiveData for the
        // lifetime of the view.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }



    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.hide()
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            // With no input type, the soft keyboard doesn't edit these fields, so values come only
            // from the dropdown selections.
            departmentInput.inputType = InputType.TYPE_NULL
            cityInput.inputType = InputType.TYPE_NULL
        }
    }

}
