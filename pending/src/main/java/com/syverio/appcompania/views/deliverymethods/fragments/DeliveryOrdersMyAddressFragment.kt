package com.syverio.appcompania.views.deliverymethods.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.AddressModel
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersMyAddressViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import unnamed.AddressItem
import unnamed.AddressUiState
import unnamed.BackButtonClickListener
import unnamed.BaseFragment
import unnamed.Coroutines
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentDeliveryOrdersMyAddressBinding
import unnamed.Screen
import unnamed.StorageDataHelper
import unnamed.SuggestionUiState
import unnamed.confirmDialog

class DeliveryOrdersMyAddressFragment : BaseFragment() {

    private lateinit var binding: FragmentDeliveryOrdersMyAddressBinding
    /**
     * Each `viewModels()` delegate is scoped to this fragment, so these instances live only as
     * long as the fragment does.
     */
    private val deliveryOrdersViewModel: DeliveryOrdersMyAddressViewModel by viewModels()
    private val myShoppingHighDemandViewModel: MyShoppingHighDemandViewModel by viewModels()
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    private val screenBinder = Coroutines()
    private var hasSelectedAddress = false
    private var analyticsTracker: FirebaseAnalyticsHelper? = null
    private var addressUiState = AddressUiState(ArrayList())
    private var suggestionUiState = SuggestionUiState(ArrayList())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Binds the view model to this screen before any loading or observing starts.
        screenBinder.bind(deliveryOrdersViewModel, Screen.MY_ADDRESS_DELIVERY_METHOD)
        analyticsTracker = FirebaseAnalyticsHelper(requireContext())
        analyticsTracker?.logScreenView("Mis direcciones", "DeliveryOrdersReceive", "Principal")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_delivery_orders_my_address, container, false)
        binding.setViewModel(deliveryOrdersViewModel)
        deliveryOrdersViewModel.loadAddresses()
        binding.backButton.setOnClickListener(BackButtonClickListener(this, 10))

        // Every observer is tied to the view lifecycle. Each new view registers fresh observers,
        // and they are dropped when the view is destroyed. LiveData then delivers its latest value
        // on registration, so results from `loadAddresses` above aren't lost.
        deliveryOrdersViewModel.loadingLiveData.observe(viewLifecycleOwner, ::handleScreenLoading)
        deliveryOrdersViewModel.storeTypeLiveData.observe(viewLifecycleOwner, ::handleStoreTypeChange)
        deliveryOrdersViewModel.canSelectAddressLiveData.observe(viewLifecycleOwner, ::handleCanSelectAddress)
        deliveryOrdersViewModel.geoCoordinatesLoadingLiveData.observe(viewLifecycleOwner, ::handleGeolocationLoading)
        deliveryOrdersViewModel.navigateLiveData.observe(viewLifecycleOwner, ::handleNavigateRequests)
        deliveryOrdersViewModel.sessionUpdatedLiveData.observe(viewLifecycleOwner, ::handleSessionUpdatedEvent)
        deliveryOrdersViewModel.errorLiveData.observe(viewLifecycleOwner, ::handleError)

        addressUiState.addressList.observe(viewLifecycleOwner, ::setupAddressList)
        addressUiState.addressIndex.observe(viewLifecycleOwner, ::redirectToAddIndividualAddress)
        addressUiState.addressError.observe(viewLifecycleOwner, ::validateAddressErrorNotification)

        suggestionUiState.suggestions.observe(viewLifecycleOwner, ::handleSuggestions)
        suggestionUiState.suggestionsVisible.observe(viewLifecycleOwner, ::handleSuggestionsVisibility)

        deliveryOrdersViewModel.noConnectionLiveData.observe(viewLifecycleOwner, ::handleNoConnectionEvent)
        deliveryOrdersViewModel.addressSavedLiveData.observe(viewLifecycleOwner, ::handleAddressSaved)
        deliveryOrdersViewModel.messageLiveData.observe(viewLifecycleOwner, ::handleMessageEvent)
        myShoppingHighDemandViewModel.initialized.observe(viewLifecycleOwner, ::checkIsHighDemandAccounts)
        binding.setLifecycleOwner(this)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.f()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val storageData = StorageDataHelper(context = requireContext())
        // The host is expected to be this fragment's grandparent. If the parent chain is missing
        // or the host is another type, the cast throws and the catch below takes over.
        try {
            // The coverage result is held by the bottom menu that hosts this fragment
            deliveryOrdersViewModel.validateCoverageLiveData.value =
                ((parentFragment?.parentFragment) as DeliveryMethodsBottomMenu).coverageResult
        } catch (e: java.lang.Exception) {
            // When the coverage result can't be read, the exception is logged and coverage is
            // treated as false rather than left unset.
            val errorMessage = deliveryOrdersViewModel.buildErrorMessage(
                exception = e.message.toString()
            )
            Firebase.crashlytics.recordException(Throwable(errorMessage))
            deliveryOrdersViewModel.validateCoverageLiveData.value = false
        }
    }

    /**
     * Copies every field of the list item into an AddressModel for the edit screen's navigation
     * arguments. `selected` tells that screen whether this address is the current one.
     */
    fun navigateToEditAddress(addressToEdit: AddressItem, selected: Boolean) {
        val navigateAction = DeliveryOrdersMyAddressFragmentDirections.editAddressAction(
            AddressModel(
                addressToEdit.id,
                addressToEdit.alias,
                addressToEdit.address,
                addressToEdit.city,
                addressToEdit.department,
                addressToEdit.complement,
                addressToEdit.neighborhood,
                addressToEdit.latitude,
                addressToEdit.longitude,
                addressToEdit.zone,
                addressToEdit.name,
                addressToEdit.phone,
                addressToEdit.notes,
                addressToEdit.type
            ),
            selected
        )
        findNavController().navigate(navigateAction)
    }

    /**
     * Deletion works on the address the view model already holds as pending. This dialog only
     * confirms or abandons it.
     */
    fun showDeleteConfirmation() {
         val model = ConfirmIDialogModel(
                null,
                "",
                getString(R.string.deliverymethods_delete_address_title),
                null,
                getString(R.string.deliverymethods_delete_address_title),
                null,
                null,
                getString(R.string.deliverymethods_delete_address_cancel),
                null,
                null,
                getString(R.string.deliverymethods_delete_address)
            )
        requireContext().confirmDialog(
                model,
                {
                    // Confirm: deletes the address the view model has marked as selected.
                    deliveryOrdersViewModel.deleteSelectedAddress()
                },
                {
                    // Cancel: clears the pending index, selection and delete target together, so a
                    // later action can't pick up the abandoned choice.
                    deliveryOrdersViewModel.addressIndexLiveData.value = null
                    deliveryOrdersViewModel.selectedAddressLiveData.value = null
                    deliveryOrdersViewModel.addressToDeleteLiveData.value = null
                }
            ).show()
    }
}
