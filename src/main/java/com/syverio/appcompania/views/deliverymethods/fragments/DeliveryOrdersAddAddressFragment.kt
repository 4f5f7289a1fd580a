/*
 * Runs the screen where a user picks a department and a city from dropdowns, types an address
 * complement and saves it once the view model's coverage check passes. onCreate prepares the view
 * model, two loading indicators, the bottom-menu flag and the coverage-disabled value taken from
 * the grandparent menu. onCreateView inflates the binding, wires the dropdown and button listeners
 * and starts the LiveData observers. Those observers call updateButtonsEnabled, which recomputes
 * which inputs and the save button are enabled from the view model's selections. A successful save
 * ends in navigateBack.
 */
package com.syverio.appcompania.views.deliverymethods.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersAddAddressViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import unnamed.Address
import unnamed.BaseFragment
import unnamed.Coroutines
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DeliveryMethodsBottomMenu
import unnamed.DeliveryOrdersAddAddressBinding
import unnamed.DeliveryOrdersAddAddressFragmentArgs
import unnamed.FirebaseAnalyticsHelper
import unnamed.LoadingIndicator
import unnamed.Screen
import unnamed.ScreenState

class DeliveryOrdersAddAddressFragment : BaseFragment() {

    companion object { const val MODE_NONE = 0 }

    val viewModel by viewModels<DeliveryOrdersAddAddressViewModel>()
    val highDemandViewModel: MyShoppingHighDemandViewModel by viewModels()
    lateinit var binding: DeliveryOrdersAddAddressBinding
    var loadingDialog: FirebaseAnalyticsHelper? = null
    val analytics = Coroutines()
    lateinit var loader: LoadingIndicator
    lateinit var addressLoader: LoadingIndicator
    var addresses: List<Address>? = null
    var fromBottomMenu: Boolean = false

    init {
        ScreenState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.initialize()

        loader = LoadingIndicator(requireContext(), "")
        addressLoader = LoadingIndicator(requireContext(), "")

        val args: DeliveryOrdersAddAddressFragmentArgs by navArgs()
        // The flag is only overwritten when the argument is true, so it keeps its false default
        // otherwise.
        if(args.fromBottomMenu){
            fromBottomMenu = args.fromBottomMenu
        }

        try {
            // The cast throws if the grandparent fragment is missing or is not the bottom menu;
            // the catch reports the message to Crashlytics and falls back to coverage enabled
            // (false).
            viewModel.coverageDisabled.value = (parentFragment?.parentFragment as DeliveryMethodsBottomMenu).isCoverageDisabled
        } catch (e: Exception) {
            val errorMsg = viewModel.report(errorCode = e.message.toString())
            Firebase.crashlytics.recordException(Throwable(errorMsg))
            viewModel.coverageDisabled.value = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val screen = Screen.ADD_ADDRESS_DELIVERY_METHOD
        analytics.trackScreen(viewModel, screen)
        loadingDialog = FirebaseAnalyticsHelper(requireContext())
        loadingDialog!!.logScreen(
            "A\u00f1ade o selecciona tu direccion",
            "DeliveryOrdersMyAddress",
            "Principal"
        )
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_delivery_orders_add_address,
            container,
            false
        )

        binding.viewModel = viewModel

        binding.backButton.setOnClickListener {
            findNavController().popBackStack()
        }

        // Opening the dropdown on focus is how a value gets chosen, because onViewCreated sets
        // inputType to 0 on both fields.
        binding.departmentInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.departmentInput.showDropDown()
            }
        }

        binding.cityInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.cityInput.showDropDown()
            }
        }

        // The safe cast gives a null id when the clicked item is not an Address, and that null is
        // still passed to the view model.
        binding.departmentInput.setOnItemClickListener { parent, _, position, _ ->
            val selectedDepartmentId = (parent.getItemAtPosition(position) as? Address)?.id
            viewModel.setSelectedDepartment(selectedDepartmentId)

            // Clearing focus lets the next tap on the field fire the focus listener again and
            // reopen the dropdown.
            binding.departmentInput.clearFocus()
        }

        binding.cityInput.setOnItemClickListener { parent, _, position, _ ->
            val selectedCity = parent.getItemAtPosition(position)
            // The raw list item is passed on as is, whatever type the city adapter holds.
            viewModel.setSelectedCity(selectedCity)

            binding.cityInput.clearFocus()
        }

        binding.saveButton.setOnClickListener {
            lifecycleScope.launch {
                addressLoader.show()
                try {
                    val result = viewModel.validateCoverage()

                    // The indicator is dismissed before navigation is decided; a null or false
                    // result leaves the user on this screen.
                    addressLoader.cancel(false)

                    if (result == true) {
                        navigateBack()
                    }
                } catch (e: TimeoutCancellationException) {
                    addressLoader.cancel(false)
                    // On timeout, evaluateCoverage(0) must leave coverage non-null, because the !!
                    // below throws otherwise. Only a timeout is caught here; other exceptions
                    // leave the coroutine.
                    viewModel.evaluateCoverage(0)

                    if (viewModel.coverage!!){
                        navigateBack()
                    }
                }
            }
        }

        hideKeyboardOnTouch(binding.ConstraintLayoutContainer)

        updateButtonsEnabled()
        observeViewModel()

        // Binding expressions only follow the view model's LiveData once a lifecycle owner is set.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // This cast throws if the host activity is not an AppCompatActivity.
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With inputType 0 the fields accept no typing, so their values come only from dropdown
        // selection.
        binding.departmentInput.inputType = 0
        binding.cityInput.inputType = 0
    }


    /**
     * Returns true, and enables save, only when a city and a department are selected and the
     * complement is non-empty. Example: city set, department null, complement "Apt 4" gives false,
     * with the address layout and the save button disabled.
     */
    fun updateButtonsEnabled(): Boolean {
        var complementNotNull: Boolean

        if (viewModel.selectedCity.value == null) {
            // Both branches enable the city inputs; only the flag differs.
            binding.cityInputLayout.isEnabled = true
            binding.cityInput.isEnabled = true
            complementNotNull = false
        } else {
            binding.cityInputLayout.isEnabled = true
            binding.cityInput.isEnabled = true
            complementNotNull = true
        }

        if (viewModel.selectedDepartment.value == null) {
            binding.addressInputLayout.isEnabled = false
            complementNotNull = false
        } else binding.addressInputLayout.isEnabled = true

        // A null or empty complement forces false even when both selections are present.
        complementNotNull = !viewModel.complement.value.isNullOrEmpty() && complementNotNull

        binding.saveButton.isEnabled = complementNotNull
        return complementNotNull
    }


    private fun observeViewModel() {
        // Observers for complement, isSuccessAdd and isAddressSaved only recompute button state
        // and ignore the emitted value.
        viewModel.complement.observe(viewLifecycleOwner) { complement ->
            updateButtonsEnabled()
        }

        viewModel.cityList.observe(viewLifecycleOwner) { cityList ->
            val cityAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, cityList)

            binding.cityInput.setAdapter(cityAdapter)
        }

        viewModel.isSuccessAdd.observe(viewLifecycleOwner) { isSuccess ->
            updateButtonsEnabled()
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            if (loading) loader.show() else loader.cancel(true)
        }

        viewModel.isError.observe(viewLifecycleOwner) { }

        viewModel.isAddressError.observe(viewLifecycleOwner) { addressError ->
            if (addressError == true) {
                binding.txtAddress.error = "Your error message"
            } else binding.txtAddress.error = null
        }

        viewModel.isNoConnection.observe(viewLifecycleOwner) { }

        viewModel.isAddressSaved.observe(viewLifecycleOwner) { isSaved ->
            updateButtonsEnabled()
        }
    }


    fun navigateBack() {
        if (fromBottomMenu) {
            // The grandparent must be the bottom menu here, or the cast throws.
            val deliveryMethodsBottomMenu = parentFragment?.parentFragment as DeliveryMethodsBottomMenu
            deliveryMethodsBottomMenu.navigateBack()
        } else {
            findNavController().navigate(R.id.action_deliveryOrdersAddAddressFragment_to_deliveryOrdersMyAddressFragment)
        }
    }
}
