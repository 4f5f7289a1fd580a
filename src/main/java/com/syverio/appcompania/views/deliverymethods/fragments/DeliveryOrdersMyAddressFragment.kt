/*
 * Lists the user's saved delivery addresses and lets them choose, edit or delete one. onCreate
 * copies the host bottom menu's coverage result into the view model. onCreateView asks the view
 * model to load addresses and connects its LiveData to the handlers. When loading ends, the list
 * goes into addressUiState, which rebuilds the rows. A tapped row asks for coordinates, and a
 * later save or error event is handled only while hasSelectedAddress is set. A save then updates
 * the session and triggers navigation.
 */
package com.syverio.appcompania.views.deliverymethods.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import unnamed.Address
import unnamed.AddressItem
import unnamed.AddressUiState
import unnamed.BackButtonClickListener
import unnamed.BaseFragment
import unnamed.Coroutines
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DeliveryMethodsBottomMenu
import unnamed.SharedPreferenceUtils
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentDeliveryOrdersMyAddressBinding
import unnamed.Screen
import unnamed.StorageDataHelper
import unnamed.SuggestionUiState
import unnamed.confirmDialog

class DeliveryOrdersMyAddressFragment : BaseFragment() {

    private lateinit var binding: FragmentDeliveryOrdersMyAddressBinding
    private val deliveryOrdersViewModel: DeliveryOrdersMyAddressViewModel by viewModels()
    private val myShoppingHighDemandViewModel: MyShoppingHighDemandViewModel by viewModels()
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    private val screenBinder = Coroutines()
    /**
     * Set only when a tapped row starts a coordinates request, and cleared by the first save or
     * error event that follows. Events that arrive while it is false are ignored, so each tap
     * produces at most one error notice or one session update.
     */
    private var hasSelectedAddress = false
    private var analyticsTracker: FirebaseAnalyticsHelper? = null
    /**
     * These holders are filled by this fragment, not the view model: addressList by
     * handleScreenLoading, addressIndex by row taps and addressError by handleError.
     */
    private var addressUiState = AddressUiState(ArrayList())
    private var suggestionUiState = SuggestionUiState(ArrayList())

    /**
     * Addresses are requested before the observers are attached. LiveData delivers its current
     * value once the view lifecycle is active, so a result that is already set still reaches its
     * handler.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        screenBinder.bind(deliveryOrdersViewModel, Screen.MY_ADDRESS_DELIVERY_METHOD)
        analyticsTracker = FirebaseAnalyticsHelper(requireContext())
        analyticsTracker?.logScreenView("Mis direcciones", "DeliveryOrdersReceive", "Principal")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_delivery_orders_my_address, container, false)
        binding.setViewModel(deliveryOrdersViewModel)
        deliveryOrdersViewModel.loadAddresses()
        binding.backButton.setOnClickListener(BackButtonClickListener(this, 10))

        // Loading turning false is what fills the list. handleScreenLoading copies
        // addressListLiveData into addressUiState.addressList, and that triggers setupAddressList.
        deliveryOrdersViewModel.loadingLiveData.observe(viewLifecycleOwner, ::handleScreenLoading)
        deliveryOrdersViewModel.storeTypeLiveData.observe(viewLifecycleOwner, ::handleStoreTypeChange)
        deliveryOrdersViewModel.canSelectAddressLiveData.observe(viewLifecycleOwner, ::handleCanSelectAddress)
        // Both loading handlers write the same progress view, so the last event decides. For
        // example, loading true followed by geolocation false hides the progress.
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
        // A successful delete reloads the list, which passes through the loading handler again and
        // rebuilds every row.
        deliveryOrdersViewModel.addressDeletedLiveData.observe(viewLifecycleOwner) { if (it) deliveryOrdersViewModel.loadAddresses() }
        myShoppingHighDemandViewModel.initialized.observe(viewLifecycleOwner, ::checkIsHighDemandAccounts)
        // Bound layout expressions only follow LiveData changes once a lifecycle owner is set.
        binding.setLifecycleOwner(viewLifecycleOwner)
        return binding.root
    }

    /**
     * The action bar is hidden on every resume. Nothing in this class shows it again.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.hide()
    }

    /**
     * Here the grandparent fragment is hard-cast. If the fragment is not nested under the bottom
     * menu, the cast throws, and coverage falls back to false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val storageData = StorageDataHelper(context = requireContext())
        try {
            // The coverage result is held by the bottom menu that hosts this fragment
            deliveryOrdersViewModel.validateCoverageLiveData.value =
                ((parentFragment?.parentFragment) as DeliveryMethodsBottomMenu).coverageResult
        } catch (e: java.lang.Exception) {
            // When the exception has no message, toString yields the text "null".
            val errorMessage = deliveryOrdersViewModel.buildErrorMessage(
                exception = e.message.toString()
            )
            // The built message is wrapped in a new Throwable so the crash report carries it
            // rather than the raw exception.
            Firebase.crashlytics.recordException(Throwable(errorMessage))
            deliveryOrdersViewModel.validateCoverageLiveData.value = false
        }
    }

    /**
     * Called from a row's edit button. selected is true only for the row holding the stored chosen
     * address.
     */
    fun navigateToEditAddress(addressToEdit: AddressItem, selected: Boolean) {
        // The fields are passed by position, so their order must match AddressModel's constructor.
        // Swapping two String fields would still compile.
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
     * Expects addressToDeleteLiveData to be set first, which the row's delete button does.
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
                    deliveryOrdersViewModel.deleteSelectedAddress()
                },
                {
                    // On cancel, the index, selection and deletion target are all cleared, so a
                    // stale target is not reused by a later delete.
                    deliveryOrdersViewModel.addressIndexLiveData.value = null
                    deliveryOrdersViewModel.selectedAddressLiveData.value = null
                    deliveryOrdersViewModel.addressToDeleteLiveData.value = null
                }
            ).show()
    }

    // profile: the screen's answers to its view model (the handlers its observers name).

    /** The addresses listed now, in the order shown (the chosen one first). */
    private var listedAddresses: List<Address> = emptyList()

    /**
     * This is a safe cast, so outside the bottom menu it returns null. Every menu()?. call then
     * does nothing.
     */
    private fun menu(): DeliveryMethodsBottomMenu? = parentFragment?.parentFragment as? DeliveryMethodsBottomMenu

    /** The progress shows while the addresses load; once loaded, the list shows them. */
    private fun handleScreenLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        // A null list becomes empty, so the rows are still cleared and the empty text shows.
        if (!loading) addressUiState.addressList.value = deliveryOrdersViewModel.addressListLiveData.value ?: ArrayList()
    }

    /** Nothing the screen shows depends on the store type. */
    private fun handleStoreTypeChange(type: Int?) {}

    private fun handleCanSelectAddress(canSelect: Boolean) {
        binding.addressContainer.isEnabled = canSelect
    }

    private fun handleGeolocationLoading(loading: Boolean?) {
        binding.progress.visibility = if (loading == true) View.VISIBLE else View.GONE
    }

    /** The address is chosen: the menu closes and its caller goes on. */
    private fun handleNavigateRequests(navigate: Boolean) {
        // Resetting to false stops the stored true from being replayed to a new observer, for
        // example after the view is recreated.
        if (navigate) {
            deliveryOrdersViewModel.navigateLiveData.value = false
            menu()?.setTitle("")
        }
    }

    private fun handleSessionUpdatedEvent(updated: Boolean?) {
        // handleAddressSaved also calls triggerNavigation directly after updateSession.
        if (updated == true) deliveryOrdersViewModel.triggerNavigation()
    }

    /** A failure while the user chooses an address is told; the list stays as it was. */
    private fun handleError(error: Boolean?) {
        // An error with no tap pending is ignored. With a tap pending, the flag is cleared and a
        // single notice is raised.
        if (error == true && hasSelectedAddress) {
            hasSelectedAddress = false
            addressUiState.addressError.value = true
        }
    }

    /** The chosen address first (not tappable, not deletable), then the others. */
    private fun setupAddressList(addresses: ArrayList<Address>) {
        // The stored address only counts as chosen when the stored delivery method type is "DO".
        // Otherwise chosen is null and the loaded list shows as it is.
        val chosen = SharedPreferenceUtils.getDeliveryMethodsModel(requireContext())?.takeIf { it.type == "DO" }?.address
        // With stored id 7 and loaded ids [3, 7, 9], shown is [7, 3, 9]. The first entry comes
        // from preferences, not from the loaded list.
        val shown = listOfNotNull(chosen) + addresses.filter { it.id != chosen?.id }
        // Kept so that a tapped index can be mapped back to its address.
        listedAddresses = shown
        // Rows are rebuilt from scratch on every update, so a reload never duplicates them.
        binding.addressContainer.removeAllViews()
        shown.forEachIndexed { index, address ->
            val row = layoutInflater.inflate(R.layout.item_delivery_address, binding.addressContainer, false)
            val isChosen = chosen != null && address.id == chosen.id
            row.findViewById<TextView>(R.id.addressName).text = address.addressName.orEmpty()
            row.findViewById<TextView>(R.id.addressText).text = address.formattedAddress.orEmpty()
            row.findViewById<View>(R.id.addressChosen).visibility = if (isChosen) View.VISIBLE else View.GONE
            // The index counts within shown, chosen row included. The chosen row gets no tap
            // listener.
            if (!isChosen) row.setOnClickListener { addressUiState.addressIndex.value = index }
            row.findViewById<View>(R.id.deleteButton).apply {
                visibility = if (isChosen) View.GONE else View.VISIBLE
                setOnClickListener {
                    // Records this row's address as the deletion target before the confirmation
                    // dialog opens.
                    deliveryOrdersViewModel.addressToDeleteLiveData.value = address
                    showDeleteConfirmation()
                }
            }
            // Edit (no first-commit line calls navigateToEditAddress; the row's layout offers it).
            row.findViewById<View>(R.id.editButton).setOnClickListener { navigateToEditAddress(AddressItem.of(address), isChosen) }
            binding.addressContainer.addView(row)
        }
        // The empty text shows only when there is neither a chosen address nor any loaded one.
        binding.emptyText.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    /** A tapped address is chosen: its coordinates (and the coverage of its city) are asked first. */
    private fun redirectToAddIndividualAddress(index: Int?) {
        // Returns when the index is null or out of range, for example 5 with three rows. The null
        // written on the next line comes back through here and stops at this check.
        val address = index?.let { listedAddresses.getOrNull(it) } ?: return
        // Clearing the index stops a recreated observer from replaying the tap.
        addressUiState.addressIndex.value = null
        hasSelectedAddress = true
        menu()?.showMessage("")
        // The outcome comes back later through addressSavedLiveData or errorLiveData, both gated
        // by hasSelectedAddress.
        deliveryOrdersViewModel.getCoordinatesAddress(address)
    }

    private fun validateAddressErrorNotification(error: Boolean?) {
        // Shown through the host menu, and dropped when the fragment has no menu.
        if (error == true) menu()?.showMessage(getString(R.string.deliverymethods_address_error))
    }

    /** No suggestions are offered on this screen. */
    private fun handleSuggestions(suggestions: ArrayList<String>) {}

    private fun handleSuggestionsVisibility(visible: Boolean) {}

    private fun handleNoConnectionEvent(noConnection: Boolean?) {
        // Only true triggers the notice; false and null do nothing.
        if (noConnection == true) menu()?.showMessage(getString(R.string.deliverymethods_no_connection))
    }

    /** The chosen address is saved as the delivery method: the session follows it and the menu closes. */
    private fun handleAddressSaved(saved: Boolean?) {
        // A save counts only after a tap here. The session is then updated and navigation
        // triggered, and the flag is cleared so a repeated save event does nothing.
        if (saved == true && hasSelectedAddress) {
            hasSelectedAddress = false
            deliveryOrdersViewModel.updateSession(true)
            deliveryOrdersViewModel.triggerNavigation()
        }
    }

    private fun handleMessageEvent(message: String?) {
        // Null and empty messages are ignored.
        if (!message.isNullOrEmpty()) menu()?.showMessage(message)
    }

    /** The high-demand check changes nothing on this screen. */
    private fun checkIsHighDemandAccounts(highDemand: Boolean) {}
}
