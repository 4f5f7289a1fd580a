/*
 * Profile screen listing the user's delivery addresses, with bottom menus to create and edit them
 * and a confirm dialog to delete one. Every view-model and adapter LiveData is observed against
 * viewLifecycleOwner. hideLoading reloads the addresses and hides the progress layout. It runs
 * when the view is created, when either bottom menu's back action fires, and after a delete is
 * reported. The bottom navigation and action bar are hidden on each resume, and the bottom
 * navigation is restored on destroy.
 */
package com.syverio.appcompania.views.profile.fragments

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.AddressModel
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersMyAddressViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import unnamed.AddressAdapter
import unnamed.AddressBottomMenu
import unnamed.AddressClickListener
import unnamed.MyAddressItem as AddressItem
import unnamed.CoordinatesObserver
import unnamed.Coroutines
import unnamed.FragmentClickListener
import unnamed.LoadingStateObserver
import unnamed.CustomSnackbar as MessageSnackbar
import unnamed.BaseFragment as MyAddressBaseFragment
import unnamed.MyAddressBinding
import unnamed.NavigationObserver
import unnamed.OptionAdapter
import unnamed.Screen
import unnamed.SelectionObserver
import unnamed.TextObserver
import unnamed.confirmDialog as createConfirmDialog

class MyAddressFragment : MyAddressBaseFragment() {

    lateinit var binding: MyAddressBinding
    val viewModel: DeliveryOrdersMyAddressViewModel by viewModels()
    val screenTracker = Coroutines()
    /**
     * Reset to false when a delete is reported; no other line shown writes it.
     */
    var addressSelected = false

    var addressAdapter = AddressAdapter(arrayListOf())
    var optionAdapter = OptionAdapter(arrayListOf())

    /**
     * Both menus are built with the fragment, before any view exists. Each gets a back callback
     * that dismisses it and reloads the list. Messages from either menu go to showSnackbar, which
     * needs binding, so they must arrive after onCreateView.
     */
    val createAddressBottomMenu = AddressBottomMenu(1, ::onBackCreate, { showSnackbar(it) })
    val editAddressBottomMenu = AddressBottomMenu(2, ::onBackEdit, { showSnackbar(it) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_my_address, container, false)
        binding.viewModel = this.viewModel

        screenTracker.track(viewModel, Screen.MY_ADDRESS_PROFILE)

        // The first call of hideLoading performs the initial address load.
        hideLoading()

        binding.header.backButton.setOnClickListener(FragmentClickListener(this, 20))
        binding.progress.button.setOnClickListener(AddressClickListener(this, 10))

        viewModel.loadingLiveData.observe(viewLifecycleOwner, LoadingStateObserver(this, 1))
        viewModel.errorLiveData.observe(viewLifecycleOwner, TextObserver(this, 2))
        viewModel.messageLiveData.observe(viewLifecycleOwner, NavigationObserver(this, 1))
        viewModel.navigateLiveData.observe(viewLifecycleOwner, SelectionObserver(this, 1))
        viewModel.canSelectAddressLiveData.observe(viewLifecycleOwner, CoordinatesObserver(this, 1))

        addressAdapter.liveData.observe(viewLifecycleOwner, TextObserver(this, 0))
        optionAdapter.liveData.observe(viewLifecycleOwner, NavigationObserver(this, 0))
        optionAdapter.items.observe(viewLifecycleOwner, SelectionObserver(this, 0))

        addressAdapter.items.observe(viewLifecycleOwner, CoordinatesObserver(this, 0))
        addressAdapter.header.observe(viewLifecycleOwner, LoadingStateObserver(this, 0))

        viewModel.storeTypeLiveData.observe(viewLifecycleOwner, TextObserver(this, 1))
        // A deleted address: the list is loaded again (nothing else answers the delete).
        viewModel.addressDeletedLiveData.observe(viewLifecycleOwner) { if (it) { addressSelected = false; hideLoading() } }

        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    /**
     * Reads binding, so it may only run after onCreateView has set it.
     */
    fun hideLoading() {
        viewModel.loadAddresses()
        binding.progress.layout.visibility = View.GONE
    }

    fun onBackCreate() {
        createAddressBottomMenu.dismiss()
        hideLoading()
    }

    fun onBackEdit() {
        editAddressBottomMenu.dismiss()
        hideLoading()
    }

    private fun deleteAddress() {
        viewModel.deleteSelectedAddress()
    }

    fun showDeleteConfirmation() {
        // Positional arguments: the dialog title, the cancel label and the delete label come from
        // string resources.
        val model = ConfirmIDialogModel(
            null, "", "", null,
            getString(R.string.deliverymethods_delete_address_title), null, null,
            getString(R.string.deliverymethods_delete_address_cancel), null, null,
            getString(R.string.deliverymethods_delete_address)
        )
        // deleteAddress is passed as the first callback and an empty lambda as the second, so
        // declining does nothing.
        requireContext().createConfirmDialog(model, ::deleteAddress, { }).show()
    }

    fun showEditAddress(address: AddressItem) {
        // The model is rebuilt field by field from the chosen item on every call, replacing the
        // previous selection.
        editAddressBottomMenu.model = AddressModel(address.id, address.fullAddress, address.zipCode, address.country, address.longitude, address.department, address.latitude, address.phone, address.receiverName, address.defaultAddress, address.neighborhood, address.city, address.complement, address.alias)
        // Showing a DialogFragment that is already added throws IllegalStateException, so a second
        // tap is ignored.
        if (!editAddressBottomMenu.isAdded) {
            editAddressBottomMenu.show(requireActivity().supportFragmentManager, "MyAddressEditAddressBottomMenu")
        }
    }

    fun showSnackbar(s: String) {
        var snackbar: MessageSnackbar? = null
        // The snackbar is declared before creation so its dismiss lambda can refer to it. The
        // padding then converts dp to pixels as densityDpi / 160 × 40; for example, 480 dpi gives
        // 120 px. System metrics are used when the fragment has no context.
        snackbar = MessageSnackbar.make(binding.LinearLayoutContainer, s, { snackbar?.dismiss() }, null)
        // 40dp bottom padding
        snackbar?.view?.setPadding(0, 0, 0, ((context?.resources?.displayMetrics?.densityDpi ?: Resources.getSystem().displayMetrics.densityDpi).toFloat() / 160 * 40f).toInt())
        snackbar?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Inside with, binding resolves to MainActivity's binding, not this fragment's. The cast
        // throws if the host is another activity.
        with(activity as MainActivity) { binding.bottomNavigation.visibility = View.VISIBLE }
    }

    override fun onResume() {
        super.onResume()
        // Re-hidden on each resume, since other screens may have shown the bottom navigation in
        // between.
        with(activity as MainActivity) { binding.bottomNavigation.visibility = View.GONE }
        val activity = (activity as AppCompatActivity)
        // LegalTermsFragment shows the action bar again on its own resume.
        activity.supportActionBar?.hide()
    }
}
